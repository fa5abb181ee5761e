package com.lorretec.mobile.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.activity.EnrolActivity;
import com.lorretec.mobile.activity.KioskModeActivity;
import com.lorretec.mobile.activity.MainActivity;
import com.lorretec.mobile.activity.SetupActivity;
import com.lorretec.mobile.util.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Controller for kiosk mode.
 */
public final class KioskModeManager {

    private static KioskModeManager instance;

    private final PackageManager packageManager =
            MdmApplication.getContext().getPackageManager();

    private KioskModeManager() {
        // empty
    }

    /**
     * Lazily created and not synchronized, so this relies on being called from one thread.
     */
    public static KioskModeManager getInstance() {
        if (instance == null) {
            instance = new KioskModeManager();
        }
        return instance;
    }

    /**
     * Enables a specified activity name and disables all others.
     *
     * @param enabledActivity The activity to enable.
     */
    public void enableActivity(String enabledActivity) {
        Context context = MdmApplication.getContext();
        Log.debug("Enabling activity %s", enabledActivity);
        // Records the requested name in crash reports even when it matches none of the four
        // activities.
        FirebaseCrashlytics.getInstance().setCustomKey("EnabledActivity",
                enabledActivity);

        // Any value other than "Setup", "Enrol", "Main" or "KioskMode" disables all four
        // activities, and a null name throws before any change.
        packageManager.setComponentEnabledSetting(
                new ComponentName(context, SetupActivity.class),
                enabledActivity.equals("Setup") ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                                                  PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        packageManager.setComponentEnabledSetting(
                new ComponentName(context, EnrolActivity.class),
                enabledActivity.equals("Enrol") ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                                                  PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        packageManager.setComponentEnabledSetting(
                new ComponentName(context, MainActivity.class),
                enabledActivity.equals("Main") ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                                                 PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        packageManager.setComponentEnabledSetting(
                new ComponentName(context, KioskModeActivity.class),
                enabledActivity.equals("KioskMode") ?
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Start lock task mode on a specified activity.
     *
     * @param activity The activity to enter lock task mode for.
     */
    @SuppressWarnings("deprecation")
    public void startLockTaskMode(Activity activity) {
        ActivityManager manager =
                (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null) {
            boolean isInLockTaskMode;

            // getLockTaskModeState only exists from API 23 (M), so older releases use the boolean
            // check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Use a deprecated method in versions before 6.0
                isInLockTaskMode = manager.isInLockTaskMode();
            } else {
                // Use the new method in 6.0 and above
                isInLockTaskMode =
                        manager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
            }

            // Start lock task mode if it's not already active
            if (!isInLockTaskMode) {
                // Only started when not already locked, so calling this twice leaves a single lock
                // task in place.
                activity.startLockTask();
            }

            // Set whenever the ActivityManager exists, even if lock task mode was already on.
            FirebaseCrashlytics.getInstance().setCustomKey("LockTaskModeEnabled", true);
        }
    }

    /**
     * Stop lock task mode on a specified activity.
     *
     * @param activity The activity to stop lock task mode for.
     */
    @SuppressWarnings("deprecation")
    public void stopLockTaskMode(Activity activity) {
        ActivityManager manager =
                (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null) {
            boolean isInLockTaskMode;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Use a deprecated method in versions before 6.0
                isInLockTaskMode = manager.isInLockTaskMode();
            } else {
                // Use the new method in 6.0 and above
                isInLockTaskMode =
                        manager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
            }

            // Stop lock task mode if it's active
            if (isInLockTaskMode) {
                // Only stopped when a lock task is active, so calling this when unlocked does
                // nothing to the task.
                activity.stopLockTask();
            }

            // Set whenever the ActivityManager exists, even if lock task mode was already off.
            FirebaseCrashlytics.getInstance().setCustomKey("LockTaskModeEnabled", false);
        }
    }

}
