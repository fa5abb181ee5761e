/*
 * Reacts to Firebase Cloud Messaging callbacks. Any incoming message, whatever its payload, runs a
 * sync through SyncManager directly within the callback. A new token is stored in DeviceInfo and
 * announced as a sticky PushTokenUpdatedEvent. If the device is already enrolled, the token is
 * also sent on by scheduling a DO_SYNC job.
 */
package com.lorretec.mobile.services;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.enums.EnrolmentStatus;
import com.lorretec.mobile.enums.JobTrigger;
import com.lorretec.mobile.holders.PushTokenUpdatedEvent;
import com.lorretec.mobile.manager.SyncManager;
import com.lorretec.mobile.models.Enrolment;
import com.lorretec.mobile.util.DeviceInfo;
import com.lorretec.mobile.util.Log;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * Handle messages received from Firebase Cloud Messaging
 */
public final class FcmMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.info("onMessageReceived()");
        // We received a push message from Firebase; perform a sync
        SyncManager.getInstance().sync();
    }

    @Override
    public void onNewToken(String token) {
        Log.info("onNewToken()");
        DeviceInfo.setPushToken(token);
        super.onNewToken(token);

        // The event is posted sticky so that subscribers registering later still receive the
        // latest token event.
        EventBus.getDefault().postSticky(new PushTokenUpdatedEvent());

        // Notify server of push credentials update
        if (Enrolment.getEnrolmentStatus() == EnrolmentStatus.ENROLLED) {
            MdmJobService.scheduleJob(MdmApplication.getContext(), JobTrigger.DO_SYNC);
        }
    }
}
