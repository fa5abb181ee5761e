/*
 * Runs device enrolment as a two-step screen and shows the layout that matches the view model's
 * enrolment status. Enrolment results arrive as sticky EnrolmentState events.
 * handleEnrolmentResult then either moves on to MainActivity or shows the failure and rebuilds the
 * screen. Enrolment can also start from a scanned QR code, or from stored Enrolment values when
 * the stored status is QR_CONFIGURATION. Permission requests, grants, scan requests and the camera
 * rationale reach the activity as EventBus events between onCreate and onDestroy. While the app is
 * device owner, every resume pins the app in lock task, and launchMainScreen clears that pinning
 * before leaving.
 */
package com.lorretec.mobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.lorretec.mobile.R;
import com.lorretec.mobile.databinding.EnrolFragmentBinding;
import com.lorretec.mobile.databinding.FormFragmentBinding;
import com.lorretec.mobile.enums.EnrolmentError;
import com.lorretec.mobile.enums.EnrolmentStatus;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.enums.ServerResult;
import com.lorretec.mobile.holders.RequestPhoneStatePermissionEvent;
import com.lorretec.mobile.holders.StartQrScanEvent;
import com.lorretec.mobile.holders.EnrolmentState;
import com.lorretec.mobile.holders.PhoneStatePermissionGrantedEvent;
import com.lorretec.mobile.holders.ShowCameraPermissionRationaleEvent;
import com.lorretec.mobile.settings.Settings;
import com.lorretec.mobile.manager.DevicePolicy;
import com.lorretec.mobile.manager.KioskModeManager;
import com.lorretec.mobile.manager.PermissionHelper;
import com.lorretec.mobile.util.DeviceOwnerUtils;
import com.lorretec.mobile.util.Log;
import com.lorretec.mobile.util.StringUtils;
import com.lorretec.mobile.viewmodels.EnrolViewModel;
import com.lorretec.mobile.models.Enrolment;
import com.lorretec.mobile.models.MassEnrolQrCode;
import com.lorretec.mobile.receivers.MdmAdminReceiver;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import eu.livotov.zxscan.ZXScanHelper;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class EnrolActivity extends AppCompatActivity
{
    /**
     * onActivityResult uses this code to pick out the scanner's result; any other code goes to the
     * superclass.
     */
    private static final int SCAN_REQUEST_CODE = 1;

    private EnrolViewModel viewModel;

    /**
     * As device owner, with a DevicePolicyManager available, it empties the lock task allow list
     * so the pinning from onResume no longer holds, and records that in Crashlytics. It then
     * enables "Main", starts MainActivity in a new task and finishes this activity so it does not
     * stay on the stack.
     */
    private void launchMainScreen()
    {
        if (DeviceOwnerUtils.isDeviceOwner())
        {
            DevicePolicyManager dpm = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);

            if (dpm != null)
            {
                ComponentName component = MdmAdminReceiver.getComponentName(this);

                dpm.setLockTaskPackages(component, new String[0]);

                FirebaseCrashlytics.getInstance().setCustomKey("LockTaskModeEnabled", false);
            }
        }

        KioskModeManager.getInstance().enableActivity("Main");

        Intent intent = new Intent(this, MainActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);

        finish();
    }

    /**
     * Success needs both NO_ERROR and SUCCESS. SERVER_NOT_READY shows its dialog whatever the
     * error is. With SERVER_ERROR, a locked enrolment or an expired password gets a dialog, and
     * any other result gets a toast. Any other error shows nothing but still rebuilds the screen.
     */
    private void handleEnrolmentResult(@NonNull EnrolmentStatus status, @NonNull EnrolmentError error,
        @NonNull ServerResult result)
    {
        if (error == EnrolmentError.NO_ERROR && result == ServerResult.SUCCESS)
        {
            launchMainScreen();
        }
        else
        {
            if (result == ServerResult.SERVER_NOT_READY)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(R.string.enrol_error_server_not_ready_title).setMessage(R.string.enrol_error_server_not_ready_message);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        updateEnrolmentView();
                    }
                };

                builder.setPositiveButton(android.R.string.ok, listener).setCancelable(false).show();
            }
            else if (error == EnrolmentError.SERVER_ERROR)
            {
                if (result == ServerResult.ENROLMENT_LOCKED)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(R.string.enrol_error_locked_title).setMessage(
                        getString(R.string.enrol_error_locked_message));

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            updateEnrolmentView();
                        }
                    };

                    builder.setPositiveButton(android.R.string.ok, listener).setCancelable(false).show();
                }
                else if (result == ServerResult.PASSWORD_EXPIRED)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(R.string.enrol_error_password_expired_title).setMessage(
                        R.string.enrol_error_password_expired_message);

                    DialogInterface.OnClickListener listener = (dialog, which) ->
                    {
                        updateEnrolmentView();
                    };

                    builder.setPositiveButton(android.R.string.ok, listener).setCancelable(false).show();
                }
                else
                {
                    // The error gives the default message, but ACCESS_DENIED overrides it by
                    // phase. In phase two (status PHASE_ONE_COMPLETE) it means a wrong password.
                    // Before that it means the user is not registered.
                    int id = error.getMessageId();

                    if (result == ServerResult.ACCESS_DENIED)
                    {
                        id = (status == EnrolmentStatus.PHASE_ONE_COMPLETE) ? R.string.enrol_error_incorrect_password : R.string.enrol_error_user_not_registered;
                    }

                    Toast.makeText(this, getString(id), Toast.LENGTH_LONG).show();
                }
            }

            // Runs on every failure, even right after a dialog is shown, so submit is re-enabled
            // at once; the dialog's OK rebuilds the screen once more.
            updateEnrolmentView();
        }
    }

    /**
     * Nothing happens, with no message, unless the device reports a landscape screen and a back or
     * front camera.
     */
    @SuppressLint("UnsupportedChromeOsCameraSystemFeature")
    private void startQrScan()
    {
        PackageManager manager = getPackageManager();

        if (manager.hasSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE) &&
                (manager.hasSystemFeature(PackageManager.FEATURE_CAMERA) || manager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)))
        {
            // Without permission it asks for it. onStartQrScan calls back into this
            // method.
            if (PermissionHelper.hasCameraPermission())
            {
                // Sound and layout are set before each scan; the result returns to
                // onActivityResult under SCAN_REQUEST_CODE.
                ZXScanHelper.setPlaySoundOnRead(false);
                ZXScanHelper.setCustomScanLayout(R.layout.qr_scanner);
                ZXScanHelper.scan(this, SCAN_REQUEST_CODE);
            }
            else
            {
                PermissionHelper.requestCameraPermission(this);
            }
        }
    }

    /**
     * Yes goes back through startQrScan, so permission is checked again. The shown flag is stored
     * as soon as the dialog appears, before any answer.
     */
    private void showCameraRationale()
    {
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(R.string.permission_rationale_camera_title).setMessage(
                R.string.permission_rationale_camera_caption).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                startQrScan();

                dialog.dismiss();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).setCancelable(false).show();

        Settings.putBoolean(PreferenceKey.CAMERA_RATIONALE_SHOWN, true);
    }

    /**
     * PHASE_ONE_COMPLETE shows the phase two form, and every other status shows phase one.
     * setContentView replaces the whole view, so each call creates and binds a new binding. The
     * lifecycle owner lets the view model's LiveData update the layout.
     */
    private void updateEnrolmentView()
    {
        Log.debug("Updating view");

        if (viewModel.getEnrolmentStatus() == EnrolmentStatus.PHASE_ONE_COMPLETE)
        {
            FormFragmentBinding formBinding = DataBindingUtil.setContentView(this, R.layout.enrol_phase_2);

            formBinding.setViewModel(viewModel);
            formBinding.setLifecycleOwner(this);

            FirebaseCrashlytics.getInstance().setCustomKey("CurrentScreen", "ENROL_PHASE_TWO");
        }
        else
        {
            EnrolFragmentBinding enrolBinding = DataBindingUtil.setContentView(this, R.layout.enrol_phase_1);

            enrolBinding.setViewModel(viewModel);
            enrolBinding.setLifecycleOwner(this);

            FirebaseCrashlytics.getInstance().setCustomKey("CurrentScreen", "ENROL_PHASE_ONE");
        }

        // Every rebuild re-enables submit, so a failure that rebuilds the view lets the user try
        // again.
        viewModel.setSubmitEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        if (requestCode == SCAN_REQUEST_CODE)
        {
            if (resultCode == RESULT_OK)
            {
                String text = ZXScanHelper.getScannedCode(data);

                // A code that does not parse, and an enrolment error after a good parse, both show
                // the QR failure toast.
                try
                {
                    MassEnrolQrCode qrCode = MassEnrolQrCode.fromJsonString(text);

                    EnrolmentError error = viewModel.enrolFromQrCode(qrCode);

                    if (error != EnrolmentError.NO_ERROR)
                    {
                        Toast.makeText(this, R.string.enrol_error_failed_reading_qr_code,
                            Toast.LENGTH_LONG).show();
                    }
                }
                catch(IOException ex)
                {
                    Log.error(ex);
                    Toast.makeText(this, R.string.enrol_error_failed_reading_qr_code, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                // A cancelled or failed scan shows the same toast as an unreadable code.
                Toast.makeText(this, R.string.enrol_error_failed_reading_qr_code, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * In phase two, back returns to phase one by resetting the status to UNENROLLED. In phase one
     * it offers a wipe instead. The wording says reset device for a device owner and remove
     * profile otherwise, and both go to wipeDevice. The dialog cannot be cancelled, and back never
     * closes this activity.
     */
    @Override
    public void onBackPressed()
    {
        if (viewModel.getEnrolmentStatus() == EnrolmentStatus.PHASE_ONE_COMPLETE)
        {
            viewModel.setEnrolmentStatus(EnrolmentStatus.UNENROLLED);

            updateEnrolmentView();
        }
        else
        {
            final boolean wipeDevice = DeviceOwnerUtils.isDeviceOwner();

            new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(R.string.app_name_short).setMessage(
                wipeDevice ? R.string.wipe_device_prompt_device_owner :
                        R.string.wipe_device_prompt_profile_owner).setPositiveButton((wipeDevice ?
                    R.string.reset_device :
                    R.string.remove_profile),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        DevicePolicy.getInstance().wipeDevice();

                        dialog.dismiss();
                    }
                }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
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
     * Sticky, so a grant posted while this activity was not registered is still delivered when it
     * registers. It is removed once handled, so a later enrol screen does not scan by itself.
     */
    @Subscribe(sticky = true)
    public void onStartQrScan(@NonNull StartQrScanEvent event)
    {
        EventBus.getDefault().removeStickyEvent(event);
        startQrScan();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The view model and view are created before registering, because sticky events are
        // delivered during register and their handlers use both. With a stored QR_CONFIGURATION
        // status, enrolment starts at once from the stored email, server and password.
        Log.debug("Creating EnrolActivity");

        super.onCreate(savedInstanceState);

        // Tablets follow the sensor; other devices are held in portrait.
        setRequestedOrientation(StringUtils.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        viewModel = new ViewModelProvider(this).get(EnrolViewModel.class);

        updateEnrolmentView();

        EventBus.getDefault().register(this);

        if (Enrolment.getEnrolmentStatus() == EnrolmentStatus.QR_CONFIGURATION)
        {
            MassEnrolQrCode qrCode = new MassEnrolQrCode();

            qrCode.setEmailAddress(Enrolment.getEmailAddress());
            qrCode.setServerName(Enrolment.getServer());
            qrCode.setPassword(Enrolment.getPassword());

            // Submit stays off during the attempt. A synchronous error turns it back on here;
            // otherwise the next view rebuild does.
            viewModel.setSubmitEnabled(false);

            EnrolmentError error = viewModel.enrolFromQrCode(qrCode);

            if (error != EnrolmentError.NO_ERROR)
            {
                // PERMISSION_NEEDED shows no toast; a later phone state grant repeats this attempt
                // while the stored status is still QR_CONFIGURATION.
                if (error != EnrolmentError.PERMISSION_NEEDED)
                {
                    Toast.makeText(this, R.string.enrol_error_failed_reading_qr_code,
                        Toast.LENGTH_LONG).show();
                }

                viewModel.setSubmitEnabled(true);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Registration lasts from onCreate to onDestroy, so events also reach this activity while
        // it is stopped.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The sticky event is not removed, so each new registration handles the last posted state
     * again.
     */
    @Subscribe(sticky = true)
    public void onEnrolmentUpdate(@NonNull EnrolmentState state)
    {
        handleEnrolmentResult(state.status, state.error, state.result);
    }

    /**
     * With a stored QR_CONFIGURATION status, the grant retries the mass enrol from stored values,
     * and here any failure, PERMISSION_NEEDED included, shows the toast. Otherwise the grant moves
     * the view model on to phase two.
     */
    @Subscribe
    public void onPhoneStatePermissionGranted(@NonNull PhoneStatePermissionGrantedEvent event)
    {
        Log.debug("Phone state permission granted");

        if (Enrolment.getEnrolmentStatus() == EnrolmentStatus.QR_CONFIGURATION)
        {
            Log.debug("Attempting mass enrol");

            MassEnrolQrCode qrCode = new MassEnrolQrCode();

            qrCode.setEmailAddress(Enrolment.getEmailAddress());
            qrCode.setServerName(Enrolment.getServer());
            qrCode.setPassword(Enrolment.getPassword());

            viewModel.setSubmitEnabled(false);

            EnrolmentError error = viewModel.enrolFromQrCode(qrCode);

            if (error != EnrolmentError.NO_ERROR)
            {
                Log.debug("Mass enrol failed - code %1$d", error.getValue());

                Toast.makeText(this, R.string.enrol_error_failed_reading_qr_code,
                    Toast.LENGTH_LONG).show();

                viewModel.setSubmitEnabled(true);
            }
        }
        else
        {
            viewModel.startPhaseTwo();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Only the request code and grant results are passed on; the permission names are not
        // used.
        PermissionHelper.onPermissionsResult(requestCode, grantResults);
    }

    @Subscribe
    public void onRequestPhoneStatePermission(@NonNull RequestPhoneStatePermissionEvent event)
    {
        // PermissionHelper asks with this activity, and the answer returns through
        // onRequestPermissionsResult.
        PermissionHelper.requestPhoneStatePermission(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Each return to the foreground allows only this package in lock task and enters it again.
        if (DeviceOwnerUtils.isDeviceOwner())
        {
            DevicePolicy.getInstance().setLockTaskPackages(new String[] { getPackageName() });

            KioskModeManager.getInstance().startLockTaskMode(this);
        }
    }

    /**
     * The sticky event is never removed, so the rationale shows again each time this activity
     * registers after it was posted.
     */
    @Subscribe(sticky = true)
    public void onShowCameraPermissionRationale(@NonNull ShowCameraPermissionRationaleEvent event)
    {
        showCameraRationale();
    }
}
