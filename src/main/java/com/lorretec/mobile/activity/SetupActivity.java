/*
 * Prepares the device for enrolment or starts work profile provisioning, depending on whether the
 * app is already device or profile owner. In the owner case, onCreate starts the dpcsupport
 * environment check. Its callbacks feed progress to the view model, quit on error, or set
 * environmentReady and post a sticky PushTokenUpdatedEvent. Each such event calls
 * openEnrolIfReady, which moves on to EnrolActivity once a push token is also present. In the
 * other case, a sticky StartProvisioningEvent checks support, registers a completion receiver and
 * launches the provisioning intent with request code 3. EventBus delivery is only active between
 * onStart and onStop.
 */
package com.lorretec.mobile.activity;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.R;
import com.lorretec.mobile.databinding.AbstractSetupBinding;
import com.lorretec.mobile.databinding.SetupProgressBinding;
import com.lorretec.mobile.holders.PushTokenUpdatedEvent;
import com.lorretec.mobile.holders.StartProvisioningEvent;
import com.lorretec.mobile.manager.DevicePolicy;
import com.lorretec.mobile.manager.KioskModeManager;
import com.lorretec.mobile.util.DeviceInfo;
import com.lorretec.mobile.util.DeviceOwnerUtils;
import com.lorretec.mobile.util.Log;
import com.lorretec.mobile.util.StringUtils;
import com.lorretec.mobile.viewmodels.SetupViewModel;
import com.lorretec.mobile.receivers.MdmAdminReceiver;
import com.google.android.apps.work.dpcsupport.AndroidForWorkAccountSupport;
import com.google.android.apps.work.dpcsupport.EnvironmentCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Entry screen for setup. As device or profile owner it shows progress while the working
 * environment is prepared and then hands over to enrolment. Otherwise it shows the start screen
 * and launches work profile provisioning when a StartProvisioningEvent arrives.
 */
public final class SetupActivity extends AppCompatActivity
{
    /**
     * Created in onCreate and bound to whichever layout is shown; the environment check's
     * onProgress writes into it.
     */
    private SetupViewModel viewModel;
    /**
     * Set only by the environment check's onReady callback and read by openEnrolIfReady. A new
     * activity instance starts at false, and onCreate reruns the check in the owner case.
     */
    private boolean environmentReady;

    /**
     * Returns true only when the device reports FEATURE_MANAGED_USERS and some activity resolves
     * the provisioning intent. The resolve check is skipped once the feature check has failed.
     */
    private boolean isWorkProfileSupported()
    {
        boolean isSupported = true;
        Context context = MdmApplication.getContext();

        if (isSupported && ! context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MANAGED_USERS))
        {
            Log.debug("Device doesn't support PackageManager.FEATURE_MANAGED_USERS");
            isSupported = false;
        }

        if (isSupported)
        {
            // The intent tested here is built the same way as the one onStartActivityForResult
            // launches, so resolving it shows whether that launch can find a handler.
            Intent provisioningIntent = createProvisioningIntent();
            ComponentName info = provisioningIntent.resolveActivity(context.getPackageManager());
            if (info == null)
            {
                Log.debug("Device doesn't support PackageManager.FEATURE_MANAGED_USERS");
                isSupported = false;
            }
        }

        Log.debug("Work Profiles are %s on this device", isSupported ? "supported" : "not supported");
        return isSupported;
    }

    private Intent createProvisioningIntent()
    {
        Application app = getApplication();

        Intent intent;
        // From API 23, an unprovisioned device gets full device provisioning. Every other case,
        // including all devices below API 23, gets managed profile provisioning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && DeviceOwnerUtils.isUnprovisioned(app))
        {
            intent = new Intent(DevicePolicyManager.ACTION_PROVISION_MANAGED_DEVICE);
        }
        else
        {
            intent = new Intent(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE);
        }

        // From API 23 the admin is named by its receiver component; before that only the package
        // name is passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            ComponentName admin = MdmAdminReceiver.getComponentName(app);
            intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME, admin);
        }
        else
        {
            intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_NAME, app.getPackageName());
        }

        // From API 24 the provisioning screens also get the accent colour and the app icon as
        // logo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            final Resources resources = app.getResources();

            Uri imageUri = Uri.parse(String.format("%s://%s/%s/%s",
                    ContentResolver.SCHEME_ANDROID_RESOURCE,
                    resources.getResourcePackageName(R.mipmap.icon_app),
                    resources.getResourceTypeName(R.mipmap.icon_app),
                    resources.getResourceEntryName(R.mipmap.icon_app)));

            intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_MAIN_COLOR, app.getColor(R.color.lorretec_accent));
            intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_LOGO_URI, imageUri);
        }
        return intent;
    }

    /**
     * Runs on every PushTokenUpdatedEvent and does nothing until both conditions hold. An event
     * that arrives before the environment is ready is therefore ignored, not queued.
     */
    private void openEnrolIfReady()
    {
        Log.debug("Checking to see if we can open the enrol activity");
        // An empty push token means none has arrived yet, so the call does nothing. onReady sets
        // the flag before posting its event, so at least one check runs after the flag turns true.
        if (this.environmentReady && ! DeviceInfo.getPushToken().isEmpty())
        {
            Log.debug("Opening the enrol activity");
            KioskModeManager.getInstance().enableActivity("Enrol");
            // Only a device owner had lock task mode started by onWindowFocusChanged, so only then
            // are the allowed packages cleared and lock task stopped before leaving.
            if (DeviceOwnerUtils.isDeviceOwner())
            {
                DevicePolicy.getInstance().clearLockTaskPackages();
                KioskModeManager.getInstance().stopLockTaskMode(this);
            }

            Intent enrolIntent = new Intent(this, EnrolActivity.class);
            // finish() right after the start removes the setup screen, so back does not return to
            // it.
            enrolIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(enrolIntent);
            finish();
        }
    }

    private void registerProvisionedReceiver()
    {
        // On the completion broadcast, the receiver unregisters itself, disables this app's
        // package in the current user and finishes this activity.
        BroadcastReceiver provisioningCompleteReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Context appContext = MdmApplication.getContext();
                // Heard once; released before the package is disabled.
                appContext.unregisterReceiver(this);
                Log.debug("Disabling Lorretec for Mobile outside the Work Profile");
                // Flags 0 means no extra behaviour is requested, so there is no DONT_KILL_APP.
                appContext.getPackageManager().setApplicationEnabledSetting(appContext.getPackageName(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

                FirebaseCrashlytics.getInstance().setCustomKey("WorkProfileProvisioned", true);
                finish();
            }
        };

        IntentFilter intentFilter;
        // The completion broadcast is MANAGED_PROFILE_PROVISIONED from API 26 and
        // MANAGED_PROFILE_ADDED before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            intentFilter = new IntentFilter("android.app.action.MANAGED_PROFILE_PROVISIONED");
        }
        else
        {
            intentFilter = new IntentFilter("android.intent.action.MANAGED_PROFILE_ADDED");
        }
        // The receiver is registered on the application context rather than the activity, and
        // stays registered until its own onReceive runs. Each call registers a separate receiver.
        MdmApplication.getContext().registerReceiver(provisioningCompleteReceiver, intentFilter);
    }

    /**
     * Runs the dpcsupport environment check for this app's admin component. The callback drives
     * the progress view, quits on error, or marks the environment ready.
     */
    public void updateAndroidForWorkSystemEnvironment()
    {
        Log.debug("updateAndroidForWorkSystemEnvironment starting...");
        Application app = getApplication();
        ComponentName admin = MdmAdminReceiver.getComponentName(app);

        new AndroidForWorkAccountSupport(app, admin).ensureWorkingEnvironment(
                new EnvironmentCallback()
                {
                    @Override
                    public void onProgress(float progress)
                    {
                        viewModel.updateProgress(progress);
                    }

                    @Override
                    public void onError(EnvironmentError error)
                    {
                        // Both outdated cases share one message; any other error gets the general
                        // Google Play message.
                        switch (error)
                        {
                            case PLAY_STORE_OUTDATED:
                            case PLAY_SERVICES_OUTDATED:
                                MdmApplication.quitWithResource(SetupActivity.this, R.string.error_message_google_play_outdated);
                                break;
                            default:
                                MdmApplication.quitWithResource(SetupActivity.this, R.string.error_message_google_play_exception);
                        }
                    }

                    @Override
                    public void onReady()
                    {
                        Log.debug("ensureWorkingEnvironment SUCCEEDED");
                        // This must come before the post. With EventBus's default posting thread
                        // mode, a registered subscriber runs openEnrolIfReady inside postSticky
                        // and would otherwise still see false.
                        environmentReady = true;

                        Log.debug("Posting PushTokenUpdatedEvent event");
                        // Because the event is sticky and never removed here, it is also delivered
                        // when the activity registers again in a later onStart.
                        EventBus.getDefault().postSticky(new PushTokenUpdatedEvent());
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Code 3 is the request code onStartActivityForResult uses. The result is only recorded
        // for crash reports; the registered receiver is what finishes the activity.
        switch (requestCode)
        {
            // Result of the work profile provisioning request
            case 3:
                if (resultCode == RESULT_OK)
                {
                    Log.info("Returned from PROVISION_WORK_PROFILE : Success");
                    FirebaseCrashlytics.getInstance().setCustomKey("WorkProfileProvisioned", true);
                }
                else
                {
                    Log.error("Returned from PROVISION_WORK_PROFILE : Failed");
                    FirebaseCrashlytics.getInstance().setCustomKey("WorkProfileProvisioned", false);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Device owner and profile owner both count here. This flag picks the progress layout and
        // the environment check over the start screen.
        boolean isWorkProfile = DeviceOwnerUtils.isDeviceOrProfileOwner();
        // Tablets follow the sensor; all other devices are held in portrait.
        setRequestedOrientation(StringUtils.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // ViewModelProvider returns the same SetupViewModel across configuration changes, so
        // progress survives recreation.
        this.viewModel = new ViewModelProvider(this).get(SetupViewModel.class);

        ViewDataBinding binding;

        if (isWorkProfile)
        {
            SetupProgressBinding setupProgressBinding = DataBindingUtil.setContentView(this, R.layout.setup_progress_view);
            setupProgressBinding.setViewModel(viewModel);
            binding = setupProgressBinding;
        }
        else
        {
            AbstractSetupBinding abstractSetupBinding = DataBindingUtil.setContentView(this, R.layout.setup_start_view);
            abstractSetupBinding.setViewModel(viewModel);
            binding = abstractSetupBinding;
        }

        // The lifecycle owner is needed for the bound layouts to observe LiveData in the view
        // model.
        binding.setLifecycleOwner(this);

        if (isWorkProfile)
        {
            Log.debug("Running in the Work Profile");
            FirebaseCrashlytics.getInstance().setCustomKey("CurrentScreen", "SETUP_PROGRESS");
            FirebaseCrashlytics.getInstance().setCustomKey("WorkProfileProvisioned", true);

            // Only the owner path starts the check. On the start screen environmentReady stays
            // false, so openEnrolIfReady never proceeds there.
            updateAndroidForWorkSystemEnvironment();
        }
        else
        {
            Log.debug("Running outside the Work Profile");
            FirebaseCrashlytics.getInstance().setCustomKey("CurrentScreen", "SETUP_START");
            FirebaseCrashlytics.getInstance().setCustomKey("WorkProfileProvisioned", false);
        }
    }

    /**
     * As a sticky subscriber, this also receives the last PushTokenUpdatedEvent posted before
     * register() ran.
     */
    @Subscribe(sticky = true)
    public void onPushTokenUpdated(PushTokenUpdatedEvent event)
    {
        Log.debug("Got PushTokenUpdatedEvent event");
        openEnrolIfReady();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.debug("SetupActivity registering for events");
        // Paired with unregister in onStop. Sticky events posted while the activity is stopped are
        // delivered on the next onStart.
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true)
    public void onStartActivityForResult(StartProvisioningEvent event)
    {
        // Removing the sticky event stops it being redelivered on a later onStart, which would
        // launch provisioning a second time.
        EventBus.getDefault().removeStickyEvent(event);

        if (isWorkProfileSupported())
        {
            registerProvisionedReceiver();
            // The receiver is registered before the launch so the completion broadcast cannot be
            // missed.
            startActivityForResult(createProvisioningIntent(), 3);
        }
        else
        {
            MdmApplication.quitWithResource(this, R.string.error_message_device_does_not_support_work_profile);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.debug("SetupActivity unregistering for events");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Ownership is rechecked on each focus change, so the CurrentScreen key follows the
        // current status rather than the one seen in onCreate.
        if (DeviceOwnerUtils.isDeviceOrProfileOwner())
        {
            FirebaseCrashlytics.getInstance().setCustomKey("CurrentScreen", "SETUP_PROGRESS");
        }
        else
        {
            FirebaseCrashlytics.getInstance().setCustomKey("CurrentScreen", "SETUP_START");
        }

        // Only on gaining focus as device owner: this package is allowed for lock task and lock
        // task is started. openEnrolIfReady undoes both before leaving.
        if (hasFocus && DeviceOwnerUtils.isDeviceOwner())
        {
            DevicePolicy.getInstance().setLockTaskPackages(getPackageName());
            KioskModeManager.getInstance().startLockTaskMode(this);
        }

        super.onWindowFocusChanged(hasFocus);
    }
}
