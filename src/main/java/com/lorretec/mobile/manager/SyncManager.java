/*
 * Sends sync requests to the server and applies the settings each reply carries. sync checks that
 * the device is enrolled and has a push token, sends the request with the singleton as its
 * callback, records the send time and posts UpdateUiEvent. requestComplete parses the reply and
 * updates the location-sync flag, the sync interval and certificate pinning. It then posts
 * SyncReplyEvent and runs the reply's command through a new CommandProcessor.
 */
package com.lorretec.mobile.manager;

import com.lorretec.mobile.enums.EnrolmentStatus;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.enums.ServerCommand;
import com.lorretec.mobile.holders.SyncReplyEvent;
import com.lorretec.mobile.holders.UpdateUiEvent;
import com.lorretec.mobile.holders.RefreshComplianceEvent;
import com.lorretec.mobile.messages.SyncRequestMessage;
import com.lorretec.mobile.messages.SyncResultMessage;
import com.lorretec.mobile.models.Enrolment;
import com.lorretec.mobile.pinning.CertificatePinning;
import com.lorretec.mobile.pinning.Messaging;
import com.lorretec.mobile.pinning.RequestResult;
import com.lorretec.mobile.settings.Settings;
import com.lorretec.mobile.util.DeviceInfo;
import com.lorretec.mobile.util.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;

public final class SyncManager implements Messaging.RequestCallback {

    private static SyncManager instance;
    private SyncManager() {}

    public static SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    /**
     * Both guards return with only a debug log: nothing is recorded and no event is posted.
     */
    public void sync() {
        if (Enrolment.getEnrolmentStatus() != EnrolmentStatus.ENROLLED) {
            Log.debug("Not ready to sync yet: unenrolled or still enrolling.");
            return;
        }
        if (DeviceInfo.getPushToken().isEmpty()) {
            Log.debug("Can't sync yet: We have no push token to allow the server to contact us.");
            return;
        }
        SyncRequestMessage message = new SyncRequestMessage();
        Log.info("Sending sync request");
        // Passes the static instance as the callback, so replies reach the singleton.
        Messaging.send(ServerCommand.SYNC, message, instance);
        // Stores the time the request was sent, formatted for the default locale; it is written
        // even if the request later fails.
        String now = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
        Settings.putString(PreferenceKey.LAST_SYNC_TIME, now);
        FirebaseCrashlytics.getInstance().setCustomKey("LastSyncTime", now);
        // Posted at once, so ComplianceNotifier redraws without waiting for the reply.
        EventBus.getDefault().post(new UpdateUiEvent());
    }

    @Override
    public void requestComplete(RequestResult result) {
        try {
            // Parsing comes first, so a reply that fails with an IOException changes no setting
            // and runs no command.
            SyncResultMessage message = SyncResultMessage.fromJsonBytes(result.getContent());

            boolean newValue = message.getSyncDeviceLocation();
            // RefreshComplianceEvent is posted only when the location-sync setting actually changes.
            if (newValue != Enrolment.getSyncDeviceLocation()) {
                Enrolment.setSyncDeviceLocation(newValue);
                EventBus.getDefault().post(new RefreshComplianceEvent());
            }
            int interval = message.getNextSyncTime();
            // Written only when it differs from the stored interval.
            if (interval != Settings.getInt(PreferenceKey.SYNC_INTERVAL))
                Settings.putInt(PreferenceKey.SYNC_INTERVAL, interval);
            CertificatePinning.setPinningEnabled(message.getEnableCertificatePinning());
            EventBus.getDefault().post(new SyncReplyEvent());
            // The command runs last, after every setting from this reply is applied and
            // SyncReplyEvent is posted.
            new CommandProcessor().runCommand(message.getCommand());
        } catch (IOException exception) {
            Log.error("Parsing response JSON failed with error: " + exception.getMessage());
        }
    }

    @Override
    public void requestFailed(RequestResult result) {
        // Only logs; LAST_SYNC_TIME was already set when the request was sent.
        Log.error("Failed to sync.");
    }
}
