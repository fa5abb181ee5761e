package com.lorretec.mobile.services;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import com.lorretec.mobile.enums.JobTrigger;
import com.lorretec.mobile.holders.RefreshComplianceEvent;
import com.lorretec.mobile.manager.CommandProcessor;
import com.lorretec.mobile.manager.ComplianceNotifier;
import com.lorretec.mobile.manager.GeofenceManager;
import com.lorretec.mobile.manager.SyncManager;
import com.lorretec.mobile.util.BackgroundTask;
import com.lorretec.mobile.util.EnumUtils;
import com.lorretec.mobile.util.Log;

import org.greenrobot.eventbus.EventBus;

/**
 * Job service that runs MDM tasks, identified by their JobTrigger, on a background thread.
 */
public final class MdmJobService extends JobService {


    /**
     * Runs for ON_DEVICE_BOOT: it refreshes the compliance notification, then restores the
     * geofences.
     */
    private void handleBoot() {
        Log.debug("onBoot()");

        // update the compliance notification
        ComplianceNotifier.getInstance().showNotification();

        GeofenceManager.getInstance().restoreGeofences();
    }

    /**
     * Failed commands are retried before the RefreshComplianceEvent is passed to the event bus.
     */
    private void handleWifiConnected() {
        Log.debug("onWifiConnected()");
        new CommandProcessor().processFailedCommands();

        EventBus.getDefault().post(new RefreshComplianceEvent());
    }

    public static void scheduleJob(Context context, JobTrigger trigger) {
        scheduleJobWithExtras(context, trigger, null);
    }

    public static void scheduleJobWithExtras(Context context, JobTrigger trigger, PersistableBundle extras) {
        Log.debug(trigger.toString());

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName component = new ComponentName(context, MdmJobService.class);

        if (jobScheduler == null) {
            Log.error("jobScheduler is null: cannot schedule requested job");
            return;
        }

        // There are no network or idle constraints. With zero latency and a 500 ms deadline, the
        // job runs within half a second.
        // The job id is trigger.getValue(). Scheduling the same trigger again replaces a pending
        // or running job with that id instead of queueing a second one. Jobs are not persisted, so
        // none survive a reboot.
        JobInfo.Builder builder = new JobInfo.Builder(trigger.getValue(), component)
                .setRequiresDeviceIdle(false)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                .setPersisted(false)
                .setMinimumLatency(0L) // service shall be run as soon as possible
                .setOverrideDeadline(500L); // half a second

        // The battery and storage constraints only exist from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setRequiresBatteryNotLow(false)
                    .setRequiresStorageNotLow(false);
        }

        if (extras != null) {
            builder.setExtras(extras);
        }

        jobScheduler.schedule(builder.build());
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public boolean onStartJob(final JobParameters params) {
        // The job id is mapped back to the trigger through the same value that
        // scheduleJobWithExtras used.
        final JobTrigger trigger = EnumUtils.fromValue(JobTrigger.class, params.getJobId());
        Log.debug(trigger.toString());

        // perform the actual job on the background thread
        new BackgroundTask() {
            @Override
            protected void runInBackground() {
                switch (trigger) {
                    case DO_SYNC:
                        SyncManager.getInstance().sync();
                        break;
                    case ON_DEVICE_BOOT:
                        handleBoot();
                        break;
                    case ON_WIFI_CONNECTED:
                        handleWifiConnected();
                        break;
                    case DO_CHECK_COMPLIANCE:
                        EventBus.getDefault().post(new RefreshComplianceEvent());
                        break;
                    default:
                        // An unknown trigger throws inside the background task, so jobFinished
                        // below is never reached for it.
                        throw new IllegalArgumentException("Unrecognised service action: " + trigger);
                }

                // signal that the job is finished
                jobFinished(params, false);
            }
        }.execute();

        // Returning true tells JobScheduler that the work continues on another thread until
        // jobFinished is called.
        return true;
    }

    /**
     * The background task is not cancelled here. Returning false only means an interrupted job is
     * not rescheduled.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        // do not reschedule the job
        return false;
    }
}
