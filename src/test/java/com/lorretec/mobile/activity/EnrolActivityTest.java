/*
 * Drives EnrolActivity through enrolment against the MDM server that the StandIn rule runs, while
 * AppState clears static state after each test. The helpers read the form as a user would: the
 * EditTexts in layout order, the button as the form's last child and the title of the latest
 * dialog. Permission prompts are answered by granting on the application shadow and then calling
 * onRequestPermissionsResult by hand. Scanner results come back through receiveResult. Each test
 * checks the screen, the enrolment status and the requests the server recorded under their message
 * names.
 */
package com.lorretec.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PersistableBundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lorretec.mobile.AppState;
import com.lorretec.mobile.Await;
import com.lorretec.mobile.Host;
import com.lorretec.mobile.R;
import com.lorretec.mobile.StandIn;
import com.lorretec.mobile.Views;
import com.lorretec.mobile.enums.EnrolmentStatus;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.models.Enrolment;
import com.lorretec.mobile.receivers.MdmAdminReceiver;
import com.lorretec.mobile.services.FcmMessageService;
import com.lorretec.mobile.settings.Settings;
import com.lorretec.mobile.util.DeviceInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import eu.livotov.zxscan.ScanActivity;
import eu.livotov.zxscan.ZXScanHelper;

@RunWith(RobolectricTestRunner.class)
public class EnrolActivityTest
{
    @Rule
    public final AppState appState = new AppState();
    @Rule
    public final StandIn standIn = new StandIn();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test so the install has a push token; the phase-two test reads this value
     * back from the server's device record.
     */
    @Before
    public void pushTokenArrives()
    {
        Robolectric.buildService(FcmMessageService.class).create().get().onNewToken("push-token-1");
    }

    private static EnrolActivity open()
    {
        // setup() brings the activity to resumed, so the form matches the enrolment status stored
        // before the call, as toPhaseTwo relies on.
        return Robolectric.buildActivity(EnrolActivity.class).setup().get();
    }

    /**
     * Phase one shows two fields, the email address at index 0 and the server name at 1; phase two
     * shows one, the pass code. The list is re-read on each call because the fields change between
     * phases.
     */
    private static List<EditText> fields(Activity activity)
    {
        return Views.all(activity.findViewById(android.R.id.content), EditText.class);
    }

    private static Button button(Activity activity)
    {
        ViewGroup form = activity.findViewById(R.id.container);
        // Depends on the button being the last view in the container; a view added after it would
        // make this cast fail or return the wrong view.
        return (Button) form.getChildAt(form.getChildCount() - 1);
    }

    private void grant(String permission)
    {
        // Only marks the permission as held; it does not answer a request already made, so tests
        // also call onRequestPermissionsResult.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    private static void toPhaseTwo(String emailAddress, StandIn standIn)
    {
        // Stores what phase one would leave behind without sending EnrolPhaseOne, so the test
        // starts at the pass-code step.
        standIn.pointAppAt(emailAddress);
        Enrolment.setEnrolmentStatus(EnrolmentStatus.PHASE_ONE_COMPLETE);
    }

    private static String latestDialogTitle()
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown since the last reset, so a waiting
        // title.equals check stays false instead of throwing.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    /** Waits until the activity has started the main screen (past the permission and scan screens it started). */
    private void awaitMainScreen(Activity activity)
    {
        ComponentName main = new ComponentName(context, MainActivity.class);
        Await.until(() -> {
            // Each call takes the next started intent off the queue, so intents for permission or
            // scan screens are passed over until the main screen appears or Await.until times out.
            Intent started = shadowOf(activity).getNextStartedActivity();
            return started != null && main.equals(started.getComponent());
        });
        assertEquals(EnrolmentStatus.ENROLLED, Enrolment.getEnrolmentStatus());
    }

    private static void press(int button)
    {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs whatever the click posted to the main looper before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void phaseOneWithARegisteredUserShowsPhaseTwo()
    {
        EnrolActivity activity = open();
        fields(activity).get(0).setText("alex@example.com");
        fields(activity).get(1).setText(standIn.name());

        button(activity).performClick();
        // There are two waits because the new status alone does not show that the form has already
        // switched to the single pass-code field.
        Await.until(() -> Enrolment.getEnrolmentStatus() == EnrolmentStatus.PHASE_ONE_COMPLETE);
        Await.until(() -> fields(activity).size() == 1);

        assertEquals(context.getString(R.string.enrol_pass_code_hint), fields(activity).get(0).getHint().toString());
        assertEquals("alex@example.com", standIn.server.received("EnrolPhaseOne").get(0).get("emailAddress").asText());
        assertEquals(standIn.name(), Enrolment.getServer());
    }

    @Test
    public void phaseOneShowsWhatWentWrong()
    {
        EnrolActivity activity = open();

        fields(activity).get(1).setText(standIn.name());
        button(activity).performClick();
        // An empty field is reported without any request, so the toast is asserted at once, with
        // no wait.
        assertEquals(context.getString(R.string.enrol_error_email_address_empty), ShadowToast.getTextOfLatestToast());

        fields(activity).get(0).setText("nobody@example.com");
        fields(activity).get(1).setText("");
        button(activity).performClick();
        assertEquals(context.getString(R.string.enrol_error_server_name_empty), ShadowToast.getTextOfLatestToast());

        fields(activity).get(1).setText(standIn.name());
        button(activity).performClick();
        Await.until(() -> context.getString(R.string.enrol_error_user_not_registered).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(EnrolmentStatus.UNENROLLED, Enrolment.getEnrolmentStatus());

        fields(activity).get(0).setText("alex@example.com");
        // No MDM server answers on loopback port 1, so the request fails; afterwards the button
        // must be usable again.
        fields(activity).get(1).setText("127.0.0.1:1");
        button(activity).performClick();
        Await.until(() -> context.getString(R.string.enrol_error_server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(button(activity).isEnabled());
    }

    @Test
    public void phaseTwoAsksForThePhoneStateThenEnrolsAndOpensTheMainScreen()
    {
        toPhaseTwo("alex@example.com", standIn);
        EnrolActivity activity = open();
        fields(activity).get(0).setText("4711");

        button(activity).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        assertTrue(standIn.server.received("EnrolPhaseTwo").isEmpty());

        grant(Manifest.permission.READ_PHONE_STATE);
        // Delivering the grant by hand is what lets the held-back phase-two request go out.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        awaitMainScreen(activity);

        // The display name is not typed by the user, so it comes from the server's phase-two
        // reply. The device record is keyed by the install id.
        assertEquals("Alex Example", Enrolment.getUserDisplayName());
        assertFalse(Enrolment.getSyncDeviceLocation());
        assertFalse(Settings.getBoolean(PreferenceKey.USE_CERTIFICATE_PINNING));
        assertEquals("push-token-1", standIn.server.devices().get(DeviceInfo.getInstallId()).get("mdmPushToken").asText());
    }

    @Test
    public void theServersRefusalsShowTheirDialogs()
    {
        grant(Manifest.permission.READ_PHONE_STATE);
        // Each row holds the user's email, the pass code and the string id of the dialog title the
        // refusal should show.
        Object[][] cases = {
            {"sam@example.com", "1357", R.string.enrol_error_password_expired_title},
            {"kim@example.com", "8642", R.string.enrol_error_locked_title},
            {"alex@example.com", "4711", R.string.enrol_error_server_not_ready_title},
        };
        for (Object[] refusal : cases)
        {
            // Only the last row is meant to meet a server that is not ready; the first two rows
            // need it ready so that their own refusal is returned.
            standIn.server.config().put("ready", refusal[0] != "alex@example.com");
            // Clears sticky events left on the shared bus by the previous row, so the activity
            // opened next starts without them.
            EventBus.getDefault().removeAllStickyEvents();
            toPhaseTwo((String) refusal[0], standIn);
            EnrolActivity activity = open();
            fields(activity).get(0).setText((String) refusal[1]);

            button(activity).performClick();
            String title = context.getString((Integer) refusal[2]);
            Await.until(() -> title.equals(latestDialogTitle()));

            press(DialogInterface.BUTTON_POSITIVE);
            assertTrue(Enrolment.getEnrolmentStatus() != EnrolmentStatus.ENROLLED);
        }
    }

    @Test
    public void aLongPressAsksForTheCameraAndAScannedCodeEnrols()
    {
        grant(Manifest.permission.READ_PHONE_STATE);
        // The scan path is tested on a device that reports a landscape screen and a camera.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        EnrolActivity activity = open();

        // A long press, unlike a click, starts the scan path, which first asks for CAMERA.
        button(activity).performLongClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        grant(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(new ComponentName(context, ScanActivity.class), scan.intent.getComponent());
        // The scanned text is JSON carrying the address, the server name and a password; the app
        // sends these as a MassEnrol request.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(ZXScanHelper.RESULT_SCANNED_CODE,
                "{\"emailAddress\":\"fleet@example.com\",\"serverName\":\"" + standIn.name() + "\",\"password\":\"fleet-2026\"}"));
        awaitMainScreen(activity);

        assertEquals("fleet@example.com", standIn.server.received("MassEnrol").get(0).get("emailAddress").asText());
        assertEquals(standIn.name(), Enrolment.getServer());
    }

    @Test
    public void theCameraRationaleIsShownOnceAndABadCodeIsReported()
    {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        EnrolActivity activity = open();
        // Set so the first long press shows the rationale dialog before any permission request.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);

        button(activity).performLongClick();
        assertEquals(context.getString(R.string.permission_rationale_camera_title), latestDialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Clears the recorded dialogs, so the null check below proves the second long press shows
        // no rationale.
        ShadowAlertDialog.reset();

        grant(Manifest.permission.CAMERA);
        button(activity).performLongClick();
        assertEquals(null, latestDialogTitle());
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(ZXScanHelper.RESULT_SCANNED_CODE, "WIFI:S:Guest;;"));

        assertEquals(context.getString(R.string.enrol_error_failed_reading_qr_code), ShadowToast.getTextOfLatestToast());
        assertTrue(standIn.server.received("MassEnrol").isEmpty());
        EnrolActivity second = open();
        // Drains every for-result start made by a newly opened activity and checks that none is
        // the scanner, so a failed scan does not reopen it.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(second).getNextStartedActivityForResult()) != null; )
        {
            assertFalse(new ComponentName(context, ScanActivity.class).equals(started.intent.getComponent()));
        }
    }

    @Test
    public void theProvisioningExtrasEnrolAtOnce()
    {
        grant(Manifest.permission.READ_PHONE_STATE);
        PersistableBundle extras = new PersistableBundle();
        extras.putString("emailAddress", "fleet@example.com");
        extras.putString("serverName", standIn.name());
        extras.putString("password", "fleet-2026");

        // Sends the provisioning-complete broadcast the system would send, with the enrolment
        // details in the admin extras bundle; the receiver answers by starting SetupActivity.
        new MdmAdminReceiver().onReceive(context, new Intent(DeviceAdminReceiver.ACTION_PROFILE_PROVISIONING_COMPLETE)
                .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras));
        assertEquals(new ComponentName(context, SetupActivity.class),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());

        // Opening the enrol screen afterwards completes enrolment through MassEnrol with no typed
        // input.
        awaitMainScreen(open());
        assertEquals("fleet@example.com", standIn.server.received("MassEnrol").get(0).get("emailAddress").asText());
    }

    @Test
    public void backReturnsToPhaseOneAndThenOffersToResetTheDevice()
    {
        // The app is made device owner first so the reset offered at the end can wipe the device;
        // the shadow counts the wipe calls.
        DevicePolicyManager dpm = Host.deviceOwner();
        toPhaseTwo("alex@example.com", standIn);
        EnrolActivity activity = open();

        // The first back leaves phase two for the two-field phase-one form and sets the status to
        // UNENROLLED; only a back in phase one offers the reset.
        activity.onBackPressed();
        assertEquals(2, fields(activity).size());
        assertEquals(EnrolmentStatus.UNENROLLED, Enrolment.getEnrolmentStatus());

        activity.onBackPressed();
        assertEquals(context.getString(R.string.reset_device),
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
    }
}
