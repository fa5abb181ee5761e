package com.lorretec.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.admin.DevicePolicyManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.receivers.MdmAdminReceiver;
import com.lorretec.mobile.services.MdmJobService;
import com.lorretec.mobile.settings.Settings;

import org.robolectric.Robolectric;

/** The device's part, as the tests play it. */
public final class Host
{
    private Host()
    {
    }

    /** Makes the app's admin receiver the active admin and the device owner. */
    public static DevicePolicyManager deviceOwner()
    {
        Context context = MdmApplication.getContext();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = MdmAdminReceiver.getComponentName(context);
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setDeviceOwner(admin);
        return dpm;
    }

    /** Puts the managed Google account on the device and stores its name, as the app does once it has added it. */
    public static void managedGoogleAccount()
    {
        Account account = new Account("jo@managed.example", "com.google.work");
        shadowOf(AccountManager.get(MdmApplication.getContext())).addAccount(account);
        Settings.putString(PreferenceKey.MANAGED_GOOGLE_ACCOUNT_NAME, account.name);
    }

    /** Installs an app with a launcher activity, PACKAGE.Main. */
    public static void installApp(String packageName, String label)
    {
        PackageManager packageManager = MdmApplication.getContext().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(packageManager).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(packageManager).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addIntentFilterForActivity(main, launcher);
    }

    /** Starts the jobs that the app has scheduled, as the system's job scheduler does. */
    public static void runScheduledJobs()
    {
        JobScheduler scheduler = MdmApplication.getContext().getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs())
        {
            scheduler.cancel(job.getId());
            Robolectric.buildService(MdmJobService.class).create().get().onStartJob(new JobParameters(null, null, job.getId(),
                    job.getExtras(), null, null, 0, false, false, false, null, null, null));
        }
    }
}
