/*
 * Hosts the screen after enrolment: a bottom navigation bar bound to the nav host, and EventBus
 * subscribers that turn posted requests into activity actions. These cover compliance fixes,
 * permissions, sync and leaving for kiosk mode. When no managed Google account exists, it gets a
 * token from the server and adds a work account, and quits the app if either step fails. Each
 * resume leaves lock task, requests the core permissions and asks for a compliance refresh.
 * Settings screens opened for a fix return under REQUEST_SETTINGS, and a cancelled return shows a
 * notice.
 */
package com.lorretec.mobile.activity;

import android.Manifest;
import android.accounts.Account;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.R;
import com.lorretec.mobile.databinding.MainActivityBinding;
import com.lorretec.mobile.enums.ComplianceFlag;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.enums.ServerCommand;
import com.lorretec.mobile.holders.FixLocationServicesEvent;
import com.lorretec.mobile.holders.SyncRequestedEvent;
import com.lorretec.mobile.holders.EnableKioskModeEvent;
import com.lorretec.mobile.holders.CheckManagedGoogleAccountEvent;
import com.lorretec.mobile.holders.FixComplianceEvent;
import com.lorretec.mobile.holders.FixPasswordEvent;
import com.lorretec.mobile.holders.RefreshComplianceEvent;
import com.lorretec.mobile.holders.FixLocationPermissionEvent;
import com.lorretec.mobile.holders.StoragePermissionNeededEvent;
import com.lorretec.mobile.settings.Settings;
import com.lorretec.mobile.manager.ComplianceManager;
import com.lorretec.mobile.manager.DeviceAdminManager;
import com.lorretec.mobile.manager.KioskModeManager;
import com.lorretec.mobile.manager.PermissionHelper;
import com.lorretec.mobile.manager.SyncManager;
import com.lorretec.mobile.pinning.Messaging;
import com.lorretec.mobile.pinning.RequestResult;
import com.lorretec.mobile.util.EnumUtils;
import com.lorretec.mobile.util.Log;
import com.lorretec.mobile.util.StringUtils;
import com.lorretec.mobile.messages.BaseRequestMessage;
import com.lorretec.mobile.receivers.MdmAdminReceiver;
import com.google.android.apps.work.dpcsupport.AndroidForWorkAccountSupport;
import com.google.android.apps.work.dpcsupport.WorkAccountCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class MainActivity extends AppCompatActivity
{
    /**
     * Shared by the password and location settings launches; onActivityResult routes it to
     * handleSettingsResult.
     */
    private static final int REQUEST_SETTINGS = 2;

    /**
     * Only RESULT_CANCELED shows the notice; any other result code is ignored.
     */
    private void handleSettingsResult(int result)
    {
        if (result == RESULT_CANCELED)
        {
            new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(getString(R.string.settings_unavailable_title)).setMessage(
                StringUtils.getHtmlText(this,
                    R.string.settings_unavailable_caption)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            }).setCancelable(false).show();
        }
    }

    /**
     * Runs on every onCreate and on CheckManagedGoogleAccountEvent, and does nothing when a
     * managed account already exists. The server's reply text is the hint for adding the work
     * account. A new account's name is stored under MANAGED_GOOGLE_ACCOUNT_NAME. A failed request
     * and a failed account add both quit the app with their own message.
     */
    private void requestAuthToken()
    {
        Log.debug("requestAuthenticationToken starting...");

        if (!DeviceAdminManager.getInstance().hasManagedGoogleAccount())
        {
            BaseRequestMessage message = new BaseRequestMessage();

            Messaging.send(ServerCommand.GENERATE_AUTHENTICATION_TOKEN, message, new Messaging.RequestCallback()
            {
                @Override
                public void requestComplete(@NonNull RequestResult result)
                {
                    Context context = MdmApplication.getContext();
                    String deviceHint = result.getContentAsString();
                    // The application context is used here rather than the activity.
                    AndroidForWorkAccountSupport workAccount = new AndroidForWorkAccountSupport(context,
                        MdmAdminReceiver.getComponentName(context));

                    //This will create an Android Work account
                    workAccount.addAndroidForWorkAccount(deviceHint, new WorkAccountCallback()
                    {

                        @Override
                        public void onAccountAdded(@Nullable Account account, @Nullable String accessToken)
                        {
                            Log.debug("addAndroidForWorkAccount SUCCEEDED: account.name = %s, deviceHint = %s", account.name, accessToken);

                            Settings.putString(PreferenceKey.MANAGED_GOOGLE_ACCOUNT_NAME, account.name);
                        }

                        @Override
                        public void onError(@NonNull WorkAccountCallback.AddAccountError error)
                        {
                            Log.error("addAndroidForWorkAccount FAILED");

                            MdmApplication.quitWithResource(MainActivity.this, R.string.error_message_could_not_provision_user_account);
                        }
                    });
                }

                @Override
                public void requestFailed(@NonNull RequestResult result)
                {
                    Log.error("%s request failed", ServerCommand.GENERATE_AUTHENTICATION_TOKEN);

                    MdmApplication.quitWithResource(MainActivity.this, R.string.error_message_could_not_get_auth_token);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        if (requestCode == REQUEST_SETTINGS)
        {
            handleSettingsResult(resultCode);
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe
    public void onCheckManagedGoogleAccount(@NonNull CheckManagedGoogleAccountEvent event)
    {
        requestAuthToken();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(StringUtils.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        MainActivityBinding binding = MainActivityBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        requestAuthToken();

        NavController controller = Navigation.findNavController(this, R.id.nav_host_fragment);

        NavigationUI.setupWithNavController(binding.bottomNav, controller);
    }

    @Subscribe
    public void onEnableKioskMode(@NonNull EnableKioskModeEvent event)
    {
        // Only finishes this activity.
        finish();
    }

    /**
     * A tapped compliance item: the provider of its flag shows its fix.
     */
    @Subscribe
    public void onFixCompliance(@NonNull FixComplianceEvent event)
    {
        // The event carries the flag's value, which EnumUtils turns back into a ComplianceFlag.
        ComplianceManager.getInstance().fixCompliance(this, EnumUtils.fromValue(ComplianceFlag.class, event.complianceFlag));
    }

    /**
     * The password fix opens the screen that sets a new password.
     */
    @Subscribe
    public void onFixPassword(@NonNull FixPasswordEvent event)
    {
        startActivityForResult(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD), REQUEST_SETTINGS);
    }

    /**
     * The location permission fix asks for the permission, as one of the core permissions.
     */
    @Subscribe
    public void onFixLocationPermission(@NonNull FixLocationPermissionEvent event)
    {
        // The answer comes back through onRequestPermissionsResult under request code 1.
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    /**
     * The location services fix opens the location settings.
     */
    @Subscribe
    public void onFixLocationServices(@NonNull FixLocationServicesEvent event)
    {
        startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_SETTINGS);
    }

    /**
     * File logging needs the storage permission.
     */
    @Subscribe
    public void onStoragePermissionNeeded(@NonNull StoragePermissionNeededEvent event)
    {
        PermissionHelper.requestStoragePermission(this);
    }

    /**
     * Five taps on the server address ask for a sync.
     */
    @Subscribe
    public void onSyncRequested(@NonNull SyncRequestedEvent event)
    {
        SyncManager.getInstance().sync();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Only an intent with the "fix" extra navigates; it opens the home fragment. Other new
        // intents change nothing here.
        if (intent.hasExtra("fix"))
        {
            NavController controller = Navigation.findNavController(this, R.id.nav_host_fragment);

            controller.navigate(R.id.homeFragment);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        PermissionHelper.onPermissionsResult(requestCode, grantResults);
    }

    /**
     * Every resume leaves lock task, requests the core permissions again and posts RefreshComplianceEvent.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Lock task is left on each resume, while the enrol and kiosk screens enter it on theirs.
        KioskModeManager.getInstance().stopLockTaskMode(this);

        PermissionHelper.requestCorePermissions(this);

        // Posted on every resume, so returning from a settings screen opened for a fix triggers a
        // refresh.
        EventBus.getDefault().post(new RefreshComplianceEvent());
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Registered only while started, so non-sticky events posted while stopped are not
        // delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }
}
