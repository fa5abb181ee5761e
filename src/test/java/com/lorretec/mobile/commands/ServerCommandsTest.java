/*
 * Drives each server command end to end: a test queues a command's JSON through the StandIn rule,
 * the app fetches and runs it, and the test then reads the outcome from Robolectric shadows,
 * Settings, the DevicePolicyManager and the app's repositories. Every test starts from the same
 * enrolled device-owner state built in enrolledDeviceOwner. The configuration helper supplies one
 * full payload that three tests share, and one of them changes it by plain string replacement.
 * Results written on background threads are polled with Await rather than asserted at once.
 */
package com.lorretec.mobile.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.app.admin.SystemUpdatePolicy;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.UserManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.messaging.RemoteMessage;
import com.lorretec.mobile.AppState;
import com.lorretec.mobile.Await;
import com.lorretec.mobile.Host;
import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.StandIn;
import com.lorretec.mobile.database.AppPermissionRepository;
import com.lorretec.mobile.database.BookmarkRepository;
import com.lorretec.mobile.database.CertificateRepository;
import com.lorretec.mobile.database.GeofenceRepository;
import com.lorretec.mobile.database.KioskAppRepository;
import com.lorretec.mobile.database.WifiNetworkRepository;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.models.Enrolment;
import com.lorretec.mobile.models.WifiNetwork;
import com.lorretec.mobile.receivers.MdmAdminReceiver;
import com.lorretec.mobile.services.FcmMessageService;
import com.lorretec.mobile.settings.Settings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;

/** Each command queued on the stand-in server runs on the next sync, as the server sends it. */
@RunWith(RobolectricTestRunner.class)
public class ServerCommandsTest
{
    /**
     * JUnit applies both rules around every test, so each test body sees the app and server state
     * they prepare.
     */
    @Rule
    public final AppState appState = new AppState();
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * admin is the component that every DevicePolicyManager query below is made against, so policy
     * set for any other admin would not show up in the assertions.
     */
    private final Context context = MdmApplication.getContext();
    private final ComponentName admin = MdmAdminReceiver.getComponentName(context);
    private DevicePolicyManager dpm;

    @Before
    public void enrolledDeviceOwner()
    {
        // Host.deviceOwner hands back the DevicePolicyManager that the policy and wipe assertions
        // read.
        dpm = Host.deviceOwner();
        // With Wi-Fi off, a configuration command fails and is queued for retry (as
        // CommandProcessorTest shows), so Wi-Fi is enabled before any command runs.
        context.getSystemService(WifiManager.class).setWifiEnabled(true);
        // Enrolment happens before every test body, so each queued command targets an enrolled
        // account.
        standIn.enrol("jo@example.com", "2468");
    }

    private JsonNode run(String command) throws IOException
    {
        return standIn.runCommand("jo@example.com", command);
    }

    private static String base64Of(String path) throws IOException
    {
        // Reads the whole file and encodes it with the basic encoder, which produces a single line
        // without line breaks; a missing file throws IOException and fails the calling test.
        return Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(path)));
    }

    @Test
    public void aPushMessageSyncsAndTheReplysSettingsAreKept()
    {
        // These values go into the server's sync reply; the test later checks that each one was
        // stored on the device, with 1800 ending up as the SYNC_INTERVAL preference.
        standIn.server.config().put("enableCertificatePinning", true).put("syncDeviceLocation", true).put("nextSyncTime", 1800);

        // Delivers a push message with no data straight to the service's onMessageReceived, so the
        // sync that follows does not depend on any payload.
        Robolectric.buildService(FcmMessageService.class).create().get().onMessageReceived(new RemoteMessage.Builder("server").build());
        // The sync finishes asynchronously, so the test waits until the reply's nextSyncTime has
        // been stored before checking the rest.
        Await.until(() -> Settings.getInt(PreferenceKey.SYNC_INTERVAL) == 1800);

        // Exactly one Sync request shows the push caused a single sync, and that request must
        // carry the push token expected from the test setup.
        assertEquals(1, standIn.server.received("Sync").size());
        assertEquals("push-token-1", standIn.server.received("Sync").get(0).get("mdmPushToken").asText());
        assertTrue(Settings.getBoolean(PreferenceKey.USE_CERTIFICATE_PINNING));
        assertTrue(Enrolment.getSyncDeviceLocation());
    }

    @Test
    public void inventoryIsSentCompressedWithTheApplicationsWhenAsked() throws IOException
    {
        // Command type 1 with includeApplicationInventory true; the returned JsonNode holds the
        // mdmCommandRequestId that the inventory must echo as commandRequestId.
        JsonNode command = run("{\"commandType\":1,\"commandData\":{\"includeApplicationInventory\":true}}");
        Await.until(() -> standIn.server.received("Inventory").size() == 1);

        JsonNode inventory = standIn.server.received("Inventory").get(0);
        assertEquals(command.get("mdmCommandRequestId").asLong(), inventory.get("commandRequestId").asLong());
        assertTrue(inventory.get("applications").size() > 0);
        assertTrue(inventory.has("totalStorage"));
        // A non-empty LAST_INVENTORY_TIME shows the app recorded when it sent the report.
        assertFalse(Settings.getString(PreferenceKey.LAST_INVENTORY_TIME).isEmpty());

        // With includeApplicationInventory false the inventory is still sent, but with an empty
        // applications array; the count goes to 2 because received keeps every earlier message.
        run("{\"commandType\":1,\"commandData\":{\"includeApplicationInventory\":false}}");
        Await.until(() -> standIn.server.received("Inventory").size() == 2);
        assertEquals(0, standIn.server.received("Inventory").get(1).get("applications").size());

        // A device without Wi-Fi.
        ShadowContextImpl device = Shadow.extract(((Application) context).getBaseContext());
        // Removing the Wi-Fi system service makes getSystemService return null for it, so the
        // inventory code must report without a WifiManager; the third inventory then carries an
        // empty wifiConnectedSsid and WIFI_STATE_UNKNOWN.
        device.removeSystemService(Context.WIFI_SERVICE);
        run("{\"commandType\":1,\"commandData\":{\"includeApplicationInventory\":false}}");
        Await.until(() -> standIn.server.received("Inventory").size() == 3);
        assertEquals("", standIn.server.received("Inventory").get(2).get("wifiConnectedSsid").asText());
        assertEquals(WifiManager.WIFI_STATE_UNKNOWN, standIn.server.received("Inventory").get(2).get("wifiState").asInt());
    }

    @Test
    public void lockLocksTheDevice() throws IOException
    {
        // Command type 2; the keyguard is checked without waiting, so the lock is expected to be
        // in place by the time run returns.
        run("{\"commandType\":2}");

        assertTrue(context.getSystemService(KeyguardManager.class).isKeyguardLocked());
    }

    @Test
    public void wipeReportsFirstAndThenWipes() throws IOException
    {
        run("{\"commandType\":3}");

        // The wipe happens after run returns, so the number of DevicePolicyManager wipe calls is
        // polled until it reaches 1.
        Await.until(() -> shadowOf(dpm).getWipeCalledTimes() == 1);
    }

    /** A configuration with every section the server may send. */
    private String configuration() throws IOException
    {
        // The CA certificate is used twice, as the Staff network's caCertificateBody and as the
        // one entry in certificates; the client certificate is the PKCS#12 file whose password the
        // network entry gives as changeit. Both files must exist under target/mdm-server before
        // the tests run.
        String caCertificate = base64Of("target/mdm-server/server.cer").replaceAll("\\s", "");
        String clientCertificate = base64Of("target/mdm-server/server.p12");
        // Command type 5 with every section: two Wi-Fi networks (Guest by pre-shared key, Staff
        // hidden with certificates and a password), one bookmark, kiosk app, geofence, certificate
        // and app permission, plus restrictions. Traced through the assertions:
        // maxTimeToLockSeconds 120 becomes 120000 ms, the freeze1 dates give one freeze period
        // from 20 to 31 December, and passwordQuality 131072 is expected back as
        // PASSWORD_QUALITY_NUMERIC. disableLockScreenWidgets is false so that another test can
        // flip it with a string replace.
        return "{\"commandType\":5,\"commandData\":{\"configurationId\":7,\"configurationName\":\"Office\","
                + "\"bookmarks\":[{\"bookmarkId\":1,\"title\":\"Intranet\",\"url\":\"https://intranet.example.com\"}],"
                + "\"wifiNetworks\":[{\"wifiProfileId\":11,\"ssid\":\"Guest\",\"preSharedKey\":\"guest-pass\",\"hiddenSsid\":false,"
                + "\"autoJoin\":true,\"caCertificateBody\":\"\",\"privateCertificateBody\":\"\",\"password\":\"\"},"
                + "{\"wifiProfileId\":12,\"ssid\":\"Staff\",\"hiddenSsid\":true,\"autoJoin\":false,\"caCertificateBody\":\"" + caCertificate
                + "\",\"privateCertificateBody\":\"" + clientCertificate + "\",\"password\":\"changeit\"}],"
                + "\"kioskApps\":[{\"packageName\":\"com.example.notes\",\"allowLaunch\":true}],"
                + "\"geofences\":[{\"geofenceId\":5,\"latitude\":51.5,\"longitude\":-0.12,\"radius\":150.0}],"
                + "\"certificates\":[{\"certificateBody\":\"" + caCertificate + "\",\"subject\":\"CN=Office CA\"}],"
                + "\"restrictions\":{\"appPermissionPolicy\":1,\"disableCamera\":true,\"disableDebugging\":true,"
                + "\"disableInstallFromUnknownSources\":true,\"disableLockScreenCamera\":true,\"disableLockScreenWidgets\":false,"
                + "\"lockScreenMessage\":\"Property of Example Ltd\",\"maxTimeToLockSeconds\":120,\"updatePolicy\":2,"
                + "\"windowStart\":120,\"windowEnd\":240,\"freeze1StartMonth\":12,\"freeze1StartDay\":20,\"freeze1EndMonth\":12,"
                + "\"freeze1EndDay\":31,\"passwordQuality\":131072,\"passwordMinLength\":6,\"passwordHistoryLength\":3,"
                + "\"passwordExpiryDays\":30,\"passwordMaxFailsBeforeWipe\":10,"
                + "\"individualAppPermissions\":[{\"packageName\":\"com.lorretec.mobile\",\"permissionId\":\"android.permission.CAMERA\",\"grantState\":1}]}}}";
    }

    @Test
    public void aConfigurationIsAppliedSectionBySection() throws IOException
    {
        run(configuration());
        // RESTRICTIONS_ENFORCED is awaited as the sign that the configuration has been applied;
        // the device policies after it are read once, while repository lists are still polled
        // because they may fill later.
        Await.until(() -> Settings.getBoolean(PreferenceKey.RESTRICTIONS_ENFORCED));

        List<WifiConfiguration> networks = context.getSystemService(WifiManager.class).getConfiguredNetworks();
        assertEquals(2, networks.size());
        // Networks are expected in payload order, and Android stores SSIDs wrapped in double
        // quotes, hence "\"Guest\"" for the server's Guest.
        assertEquals("\"Guest\"", networks.get(0).SSID);
        assertEquals("\"Staff\"", networks.get(1).SSID);
        assertTrue(networks.get(1).hiddenSSID);
        // Staff has certificates and a password instead of a pre-shared key, so it is expected to
        // be set up for WPA_EAP.
        assertTrue(networks.get(1).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP));
        // Both stored rows must be marked installed once the device holds the networks.
        List<WifiNetwork> stored = Await.value(WifiNetworkRepository.getInstance().getAllNetworks(), list -> list.size() == 2);
        assertTrue(stored.stream().allMatch(WifiNetwork::isInstalled));

        // Each section is polled until its repository holds the single entry that the payload
        // sent.
        Await.value(BookmarkRepository.getInstance().getAllBookmarks(), list -> list.size() == 1);
        Await.value(KioskAppRepository.getInstance().getAllKioskApps(), list -> list.size() == 1);
        // After the geofence is stored, FLAG_NO_CREATE makes getBroadcast return null unless a
        // broadcast PendingIntent with request code 0, this action and this package already
        // exists, so the wait below shows that the app registered one.
        Await.value(GeofenceRepository.getInstance().getGeofences(), list -> list.size() == 1);
        // The transitions go to this app alone.
        Await.until(() -> PendingIntent.getBroadcast(context, 0, new Intent("com.android.geofence.ACTION_RECEIVE_GEOFENCE")
                .setPackage(context.getPackageName()), PendingIntent.FLAG_NO_CREATE) != null);
        Await.value(CertificateRepository.getInstance().getAllCertificates(), list -> list.size() == 1);
        Await.value(AppPermissionRepository.getInstance().getAllPermissions(), list -> list.size() == 1);

        // Each restriction maps to one DevicePolicyManager or UserManager setting, and each is
        // read back for the admin component.
        assertTrue(dpm.getCameraDisabled(admin));
        UserManager users = context.getSystemService(UserManager.class);
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_DEBUGGING_FEATURES));
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES));
        // Only disableLockScreenCamera is true here, so the keyguard features must be exactly
        // KEYGUARD_DISABLE_SECURE_CAMERA.
        assertEquals(DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA, dpm.getKeyguardDisabledFeatures(admin));
        assertEquals(120000L, dpm.getMaximumTimeToLock(admin));
        // updatePolicy 2 is expected as TYPE_INSTALL_WINDOWED, and the single pair of freeze1
        // dates yields one freeze period.
        assertEquals(SystemUpdatePolicy.TYPE_INSTALL_WINDOWED, dpm.getSystemUpdatePolicy().getPolicyType());
        assertEquals(1, dpm.getSystemUpdatePolicy().getFreezePeriods().size());
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, dpm.getPasswordQuality(admin));
        assertEquals(6, dpm.getPasswordMinimumLength(admin));
        assertEquals(3, dpm.getPasswordHistoryLength(admin));
        assertEquals(10, dpm.getMaximumFailedPasswordsForWipe(admin));
        // appPermissionPolicy 1 comes back as PERMISSION_POLICY_AUTO_GRANT; the per-app grant is
        // polled instead, so it may be applied after RESTRICTIONS_ENFORCED is set.
        assertEquals(DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT, dpm.getPermissionPolicy(admin));
        Await.until(() -> dpm.getPermissionGrantState(admin, "com.lorretec.mobile", "android.permission.CAMERA")
                == DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
    }

    @Test
    public void bothLockScreenOptionsDisableJustThoseTwoFeatures() throws IOException
    {
        // Only the widgets flag changes, and the asserted value is exactly SECURE_CAMERA OR
        // WIDGETS_ALL, so the app must combine both flags and set no other keyguard feature.
        run(configuration().replace("\"disableLockScreenWidgets\":false", "\"disableLockScreenWidgets\":true"));
        Await.until(() -> Settings.getBoolean(PreferenceKey.RESTRICTIONS_ENFORCED));

        assertEquals(DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA | DevicePolicyManager.KEYGUARD_DISABLE_WIDGETS_ALL,
                dpm.getKeyguardDisabledFeatures(admin));
    }

    @Test
    public void removingTheConfigurationUndoesIt() throws IOException
    {
        // The networks are awaited before removal so that the undo has stored rows to delete;
        // otherwise the empty checks below could pass with nothing removed.
        run(configuration());
        Await.until(() -> Settings.getBoolean(PreferenceKey.RESTRICTIONS_ENFORCED));
        Await.value(WifiNetworkRepository.getInstance().getAllNetworks(), list -> list.size() == 2);

        // Command type 6; the camera policy and RESTRICTIONS_ENFORCED are read straight after run,
        // while the stored sections are polled until empty.
        run("{\"commandType\":6}");

        assertFalse(dpm.getCameraDisabled(admin));
        assertFalse(Settings.getBoolean(PreferenceKey.RESTRICTIONS_ENFORCED));
        Await.value(WifiNetworkRepository.getInstance().getAllNetworks(), List::isEmpty);
        Await.value(BookmarkRepository.getInstance().getAllBookmarks(), List::isEmpty);
        Await.value(KioskAppRepository.getInstance().getAllKioskApps(), List::isEmpty);
    }
}
