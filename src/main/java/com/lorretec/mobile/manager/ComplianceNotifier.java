/*
 * Collects the compliance issues reported through updateIssue and turns them, together with the
 * enrolment status, into one ongoing notification with id 1. Construction creates the notification
 * channel and then registers with the EventBus, so each UpdateUiEvent reaches onUpdateUI, which
 * calls showNotification on a background thread. showNotification reads the enrolment status and
 * ComplianceManager's overall result. If the device is enrolled and compliant it cancels the app's
 * notifications; otherwise it builds a notification listing the stored issues. The previous result
 * is kept between calls, so the ticker and vibration fire only on the change from compliant to
 * non-compliant.
 */
package com.lorretec.mobile.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.R;
import com.lorretec.mobile.activity.MainActivity;
import com.lorretec.mobile.enums.ComplianceFlag;
import com.lorretec.mobile.enums.EnrolmentStatus;
import com.lorretec.mobile.holders.UpdateUiEvent;
import com.lorretec.mobile.models.Compliance;
import com.lorretec.mobile.models.Enrolment;
import com.lorretec.mobile.util.DeviceOwnerUtils;
import com.lorretec.mobile.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Singleton that keeps the current compliance issues and shows them in one ongoing notification.
 * It redraws on every UpdateUiEvent posted to the EventBus.
 */
public final class ComplianceNotifier {

    /**
     * Created by the first getInstance call and reused afterwards, so the EventBus registration in
     * the constructor is done once.
     */
    private static ComplianceNotifier instance;
    /**
     * Vibration timings in milliseconds: a 0 ms delay, then three 200 ms pulses separated by 200
     * ms pauses.
     */
    private static final long[] vibrationPattern = new long[] { 0, 200, 200, 200, 200, 200 };

    /**
     * Detail text for each flag that is currently failing. updateIssue removes a flag once it is
     * compliant, and showNotification empties the map whenever the device is not enrolled.
     */
    private final Map<ComplianceFlag, String> complianceIssues = new HashMap<>();
    /**
     * Result of the previous showNotification call. It starts false, so the first call can never
     * count as a change to non-compliant and neither vibrates nor shows the ticker.
     */
    private boolean wasCompliant;
    /**
     * Incremented for each PendingIntent. Both intents target MainActivity and differ only in an
     * extra, which PendingIntent matching ignores. With one shared code, FLAG_UPDATE_CURRENT would
     * turn the content tap and the fix action into the same intent.
     */
    private int requestCode;

    private ComplianceNotifier() {
        // On API 26+ a notification needs its channel to exist, so the channel is created before
        // the EventBus registration can trigger showNotification.
        createNotificationChannel();
        EventBus.getDefault().register(this);
    }

    private void createNotificationChannel() {

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            @SuppressWarnings("SuspiciousNameCombination") String name = MdmApplication.getContext().getString(R.string.channel_name);
            String description = MdmApplication.getContext().getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // This id must match the one given to NotificationCompat.Builder in showNotification,
            // or notifications are posted to a channel that was never created.
            NotificationChannel channel = new NotificationChannel("Lorretec notification channel", name, importance);
            channel.setDescription(description);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = Objects.requireNonNull(MdmApplication.getContext().
                    getSystemService(NotificationManager.class));
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static ComplianceNotifier getInstance() {
        if (instance == null) {
            instance = new ComplianceNotifier();
        }

        return instance;
    }

    /**
     * Records one provider's result without redrawing; the change appears only on a later
     * showNotification call. For a failing flag, the new text replaces any text stored earlier.
     */
    void updateIssue(Compliance compliance) {
        ComplianceFlag reason = compliance.getComplianceFlag();
        if (compliance.getCompliant()) {
            complianceIssues.remove(reason);
        } else {
            complianceIssues.put(reason, ComplianceManager.getInstance().getDetails(reason, compliance));
        }
    }

    public void showNotification() {
        // Returns without touching any notification when the app is neither device nor profile
        // owner, so wasCompliant is not updated either.
        if (!DeviceOwnerUtils.isDeviceOrProfileOwner())
            return;

        Context context = MdmApplication.getContext();
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Log.error("notificationManager is null");
            return;
        }
        EnrolmentStatus enrolmentStatus = Enrolment.getEnrolmentStatus();
        boolean compliant = ComplianceManager.getInstance().isCompliant();
        // Example: wasCompliant true and compliant false gives true; false followed by false, or
        // any change to compliant, gives false.
        boolean justBecameNonCompliant = (wasCompliant && !compliant);
        // Updated before the early return below, so an enrolled, compliant pass still primes the
        // next call.
        wasCompliant = compliant;

        // If the device is enrolled and compliant, we can clear the notification and put the icon back in the background
        if (enrolmentStatus == EnrolmentStatus.ENROLLED && compliant) {
            // cancelAll removes every notification this app has posted, not only id 1.
            notificationManager.cancelAll();
            return;
        }

        // Enrolled devices that reach this point are non-compliant and get the open-lock icon and
        // a fixed caption. Other statuses get the unlocked icon and the status's own message.
        int iconId = R.drawable.icon_lock_open_light;
        if (enrolmentStatus != EnrolmentStatus.ENROLLED)
            iconId = R.drawable.icon_lock_unlocked_light;
        int statusResId;
        if (enrolmentStatus == EnrolmentStatus.ENROLLED)
            statusResId = R.string.notification_caption_enrolled_non_compliant;
        else {
            statusResId = enrolmentStatus.getMessageId();
            // Issues are dropped while the device is not enrolled, so the expanded list below is
            // skipped. Entries come back only through new updateIssue calls.
            complianceIssues.clear();
        }
        String contentTitle = context.getString(R.string.app_name_short);
        String contentText = context.getString(statusResId);
        Intent intent = new Intent(context, MainActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Set as ongoing and not auto-cancelled, so the notification stays until cancelAll runs or
        // a later notify with id 1 replaces it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "Lorretec notification channel")
                .setSmallIcon(iconId)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setAutoCancel(false);

        if (!complianceIssues.isEmpty()) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(contentTitle);
            inboxStyle.addLine(context.getString(R.string.notification_expanded_caption_non_compliant));

            boolean fixable = false;
            // Walking the enum values instead of the HashMap gives the lines a stable order, the
            // enum's declaration order.
            for (ComplianceFlag reason : ComplianceFlag.values()) {
                String non_compliant = complianceIssues.get(reason);
                if (non_compliant != null) {
                    inboxStyle.addLine(" – " + non_compliant);
                    // The fix action is added if at least one listed flag requires a permission;
                    // the loop goes on so that every issue gets its line.
                    fixable = fixable || reason.isRequiresPermission();
                }
            }
            mBuilder.setStyle(inboxStyle);
            if (fixable) {
                Intent fix_intent = new Intent(context, MainActivity.class);
                // This extra is the only difference from the content intent.
                fix_intent.putExtra("fix", true);
                PendingIntent fixIntent = PendingIntent.getActivity(context, requestCode++, fix_intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.addAction(R.drawable.icon_fix_light, context.getString(R.string.fix_issues), fixIntent);
            }
        }
        // Ticker and vibration come only with the compliant-to-non-compliant change, and never in
        // the unenrolled or phase-one-complete states.
        if (justBecameNonCompliant
                && enrolmentStatus != EnrolmentStatus.UNENROLLED
                && enrolmentStatus != EnrolmentStatus.PHASE_ONE_COMPLETE) {
            mBuilder.setTicker(context.getString(R.string.notification_ticker_text_not_compliant));
            mBuilder.setVibrate(vibrationPattern);
        }
        // The fixed id 1 makes each call replace the previous notification instead of adding
        // another.
        notificationManager.notify(1, mBuilder.build());
    }

    /**
     * BACKGROUND thread mode: the notification reads the stored compliance, which the main thread
     * may not query.
     */
    @Subscribe (threadMode = ThreadMode.BACKGROUND)
    public void onUpdateUI(UpdateUiEvent event) {
        showNotification();
    }
}
