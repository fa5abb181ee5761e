/*
 * Exercises the main screen of an enrolled device-owner app. It covers the home summary, hidden
 * tap gestures on the header and server address, the about, bookmarks and device status tabs,
 * compliance fixes and the managed Google account. Most tests start from openMain, then reach tabs
 * with open and send gestures with tap. Asynchronous results are awaited either by polling with
 * Await or by idling the main looper, so posted UI updates run before views are read.
 */
package com.lorretec.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.work.dpcsupport.PlayHost;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorretec.mobile.AppState;
import com.lorretec.mobile.Await;
import com.lorretec.mobile.R;
import com.lorretec.mobile.StandIn;
import com.lorretec.mobile.Views;
import com.lorretec.mobile.database.BookmarkRepository;
import com.lorretec.mobile.database.ComplianceRepository;
import com.lorretec.mobile.database.WifiNetworkRepository;
import com.lorretec.mobile.enums.ComplianceFlag;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.models.Bookmark;
import com.lorretec.mobile.models.Enrolment;
import com.lorretec.mobile.models.WifiNetwork;
import com.lorretec.mobile.receivers.GooglePlayAccountAuthReceiver;
import com.lorretec.mobile.settings.Settings;
import com.lorretec.mobile.util.DeviceInfo;
import com.lorretec.mobile.util.Log;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * For every test, account classes in com.google.android.gms.auth.account are instrumented so the
 * PlayHost shadow can replace their behaviour.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayHost.class, instrumentedPackages = "com.google.android.gms.auth.account")
public class MainActivityTest
{
    @Rule
    public final AppState appState = new AppState();
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Resource strings in the assertions are resolved from this application, so they match what
     * the activity shows.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** An enrolled device owned by the app, with its managed Google account in place, on the main screen. */
    private MainActivity openMain()
    {
        // Device ownership, enrolment, display name and managed account are all in place before
        // the activity is built. The first setup pass of MainActivity therefore already sees them.
        com.lorretec.mobile.Host.deviceOwner();
        standIn.enrol("jo@example.com", "2468");
        Enrolment.setUserDisplayName("Jo Example");
        com.lorretec.mobile.Host.managedGoogleAccount();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static View screen(MainActivity activity)
    {
        // The nav host holds only the current tab's fragment, so texts read from it cover only the
        // visible tab.
        return activity.findViewById(R.id.nav_host_fragment);
    }

    private static void open(MainActivity activity, int tab)
    {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_nav)).setSelectedItemId(tab);
        // Idling runs the fragment transaction the tab switch posts, so the new tab's views exist
        // on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view the given number of times, a tenth of a second apart (the gestures read the wall clock). */
    private static void tap(View view, int times)
    {
        for (int i = 0; i < times; i++)
        {
            try
            {
                // The sleep comes before every tap, including the first, so taps land 100 ms apart
                // on the real clock. Robolectric's paused looper clock would not advance here.
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                // An interrupted sleep fails the test instead of sending the taps too close
                // together.
                throw new AssertionError(e);
            }
            view.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void homeShowsTheUserTheServerTheTimesAndTheComplianceState()
    {
        MainActivity activity = openMain();

        // Before any sync or inventory, both times show the "never" text inside their labels.
        assertTrue(Views.texts(screen(activity)).containsAll(java.util.Arrays.asList("Jo Example", "jo@example.com", standIn.name(),
                context.getString(R.string.last_sync_time, context.getString(R.string.never)),
                context.getString(R.string.last_inventory_time, context.getString(R.string.never)))));
        // The device has no password: once the first check is stored, the title says so.
        Await.value(ComplianceRepository.getInstance().observeCompliances(), list -> list != null && list.size() == 4);
        // The title is read only after four compliance entries are stored and the looper has run
        // the observer's update.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.compliance_title_not_compliant),
                ((TextView) activity.findViewById(R.id.subtitle_text)).getText().toString());
    }

    @Test
    public void theComplianceSummaryTogglesItsDetails()
    {
        MainActivity activity = openMain();
        View details = activity.findViewById(R.id.content_layout);
        // The details start hidden and each click on the summary flips them.
        assertEquals(View.GONE, details.getVisibility());

        activity.findViewById(R.id.root_layout).performClick();
        // Advancing the looper clock by a second runs work the click posted with a delay before
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(context.getString(R.string.tap_to_close), ((TextView) activity.findViewById(R.id.detail_text)).getText().toString());

        activity.findViewById(R.id.root_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, details.getVisibility());
    }

    @Test
    public void fiveTapsOnTheHeaderSwitchFileLoggingOn()
    {
        // The permission is granted before opening, so the taps below switch logging on directly
        // instead of asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = openMain();
        View header = (View) activity.findViewById(R.id.enrolment_icon).getParent();

        // Five taps only count down: the toast says one tap is left, and the sixth tap switches
        // logging on.
        tap(header, 5);
        assertEquals(context.getString(R.string.tap_to_log_enable, 1), ShadowToast.getTextOfLatestToast());
        tap(header, 1);

        assertTrue(Log.isFileLoggingEnabled());
        assertEquals(context.getString(R.string.logging_enabled), ShadowToast.getTextOfLatestToast());
        // Besides the toast, the header's background turns to the logging colour as a lasting
        // sign.
        assertEquals(context.getColor(R.color.logging_enabled), ((ColorDrawable) header.getBackground()).getColor());
    }

    @Test
    public void withoutTheStoragePermissionFileLoggingAsksForIt()
    {
        MainActivity activity = openMain();

        // The same six taps without the storage permission end in a permission request rather than
        // enabled logging.
        tap((View) activity.findViewById(R.id.enrolment_icon).getParent(), 6);

        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void fiveTapsOnTheServerAddressSync()
    {
        MainActivity activity = openMain();

        // Six taps on the server address text start a sync. The request reaches the server
        // asynchronously, so it is awaited.
        tap(Views.withText(screen(activity), standIn.name()), 6);
        Await.until(() -> !standIn.server.received("Sync").isEmpty());

        // The sync request identifies the device by its install id.
        assertEquals(DeviceInfo.getInstallId(), standIn.server.received("Sync").get(0).get("agentAppInstallId").asText());
        // A completed sync replaces the "never" text for the last sync time.
        assertFalse(context.getString(R.string.never).equals(Enrolment.getLastSync()));
    }

    @Test
    public void aboutShowsTheVersion()
    {
        MainActivity activity = openMain();

        open(activity, R.id.aboutFragment);

        // The version line is the first text on the about tab.
        assertEquals(context.getString(R.string.about_version_prefix, "1.0"), Views.texts(screen(activity)).get(0));
    }

    @Test
    public void bookmarksListTheConfiguredBookmarksWithTheirIcons()
    {
        MainActivity activity = openMain();
        open(activity, R.id.bookmarksFragment);
        // With no bookmarks stored, the tab shows its empty-state text.
        assertTrue(Views.withText(screen(activity), context.getString(R.string.no_items_text)).isShown());

        Bookmark bookmark = new Bookmark();
        bookmark.setBookmarkId(1);
        bookmark.setTitle("Intranet");
        bookmark.setUrl("https://intranet.example.com");
        // The bookmark is inserted after the tab is open, so the list must react to the repository
        // change.
        BookmarkRepository.getInstance().insert(new Bookmark[] {bookmark});
        ListView list = activity.findViewById(R.id.list_view);
        Await.until(() -> {
            list.layout(0, 0, 480, 800);
            return list.getChildCount() == 1;
        });
        // Showing the row triggers an icon request to the server, after the row itself appears.
        Await.until(() -> !standIn.server.received("GetBookmarkIcon").isEmpty());
        Await.until(() -> {
            list.layout(0, 0, 480, 800);
            BitmapDrawable icon = (BitmapDrawable) Views.all(list.getChildAt(0), ImageView.class).get(0).getDrawable();
            // Each poll lays the list out again so the rebound row is read. A bitmap 32 pixels
            // wide is the icon returned for the request.
            return icon.getBitmap().getWidth() == 32;
        });

        assertEquals(java.util.Arrays.asList("Intranet", "https://intranet.example.com"), Views.texts(list.getChildAt(0)));
        assertFalse(activity.findViewById(R.id.no_items).isShown());
        // The icon request carries the bookmark id, 1 here.
        assertEquals("1", standIn.server.received("GetBookmarkIcon").get(0).get("id").asText());
    }

    @Test
    public void deviceStatusShowsThePoliciesAndTheLists()
    {
        // The manager is taken first so policies can be set after the screen exists. The status
        // tab reads them only when opened.
        DevicePolicyManager dpm = com.lorretec.mobile.Host.deviceOwner();
        MainActivity activity = openMain();
        dpm.setPasswordQuality(com.lorretec.mobile.receivers.MdmAdminReceiver.getComponentName(context), DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
        dpm.setCameraDisabled(com.lorretec.mobile.receivers.MdmAdminReceiver.getComponentName(context), true);
        // Marks restrictions as enforced, which the status tab reads along with the policies set
        // above.
        Settings.putBoolean(PreferenceKey.RESTRICTIONS_ENFORCED, true);

        open(activity, R.id.configFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Each label is followed in the text list by its value, so values are read at the label's
        // index plus one. For example, the text after the camera label must be the "yes" string.
        java.util.List<String> texts = Views.texts(screen(activity));
        assertTrue(texts.contains(context.getString(R.string.config_min_letters)));
        assertFalse(texts.contains(context.getString(R.string.config_install_window)));
        int camera = texts.indexOf(context.getString(R.string.config_camera_disabled));
        assertEquals(context.getString(R.string.yes), texts.get(camera + 1));
        int quality = texts.indexOf(context.getString(R.string.config_password_quality));
        assertEquals(context.getString(R.string.password_quality_numeric), texts.get(quality + 1));
        int wifi = texts.indexOf(context.getString(R.string.config_wifi_networks));
        assertEquals(context.getString(R.string.config_none_installed), texts.get(wifi + 1));
        int certificates = texts.indexOf(context.getString(R.string.config_certificates));
        assertEquals(context.getString(R.string.config_none_installed), texts.get(certificates + 1));
    }

    @Test
    public void aTappedPasswordItemOpensThePasswordScreenAndAFixIntentReturnsHome()
    {
        MainActivity activity = openMain();
        // Waits until a password compliance entry exists; the device has no password, so that
        // entry is not compliant.
        Await.value(ComplianceRepository.getInstance().observeCompliances(),
                list -> ComplianceRepository.getInstance().findByFlag(ComplianceFlag.PASSWORD) != null);
        assertFalse(ComplianceRepository.getInstance().findByFlag(ComplianceFlag.PASSWORD).getCompliant());
        // Switching to about first means the fix intent has to bring the compliance items back on
        // screen.
        open(activity, R.id.aboutFragment);

        // The "fix" extra brings the home screen back, where the compliance items can be found.
        activity.onNewIntent(new Intent(context, MainActivity.class).putExtra("fix", true));
        shadowOf(Looper.getMainLooper()).idle();
        View item = Views.withText(screen(activity), context.getString(R.string.compliance_title_password_policy));
        ((View) item.getParent()).performClick();

        // The password screen is started for a result, so it is read from the for-result queue.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, started.getAction());
    }

    @Test
    public void theWifiItemsFixInstallsTheMissingWorkNetwork()
    {
        WifiManager wifi = context.getSystemService(WifiManager.class);
        // Wifi is switched on and the network stored before opening, so the first compliance check
        // finds the work network missing.
        wifi.setWifiEnabled(true);
        WifiNetwork network = new WifiNetwork();
        network.setWifiProfileId(1);
        network.setSsid("Office");
        // The network is stored with an empty CA certificate body.
        network.setCaCertificateBody("");
        WifiNetworkRepository.getInstance().insert(network);
        MainActivity activity = openMain();
        Await.value(ComplianceRepository.getInstance().observeCompliances(), list -> ComplianceRepository.getInstance().findByFlag(ComplianceFlag.WIFI) != null
                && !ComplianceRepository.getInstance().findByFlag(ComplianceFlag.WIFI).getCompliant());
        shadowOf(Looper.getMainLooper()).idle();

        View item = Views.withText(screen(activity), context.getString(R.string.compliance_title_wifi_networks));
        ((View) item.getParent()).performClick();
        // Confirming the dialog is what installs the network.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Android stores SSIDs wrapped in double quotes, hence the quoted "Office".
        Await.until(() -> wifi.getConfiguredNetworks().stream().anyMatch(configuration -> "\"Office\"".equals(configuration.SSID)));
    }

    @Test
    public void thePlayAccountBroadcastChecksTheManagedGoogleAccountAgain()
    {
        openMain();
        // Accounts are removed after opening, so the broadcast below finds no managed account.
        shadowOf(AccountManager.get(context)).removeAllAccounts();
        // No token has been requested yet, so a request that arrives later comes from the
        // broadcast.
        assertTrue(standIn.server.received("GenerateAuthenticationToken").isEmpty());

        // The broadcast names the receiver's component explicitly, so no intent filter is needed
        // to deliver it.
        context.sendBroadcast(new Intent().setComponent(new ComponentName(context, GooglePlayAccountAuthReceiver.class)));

        Await.until(() -> !standIn.server.received("GenerateAuthenticationToken").isEmpty());
    }

    @Test
    public void theManagedGoogleAccountIsAddedWithTheServersToken()
    {
        // openMain is not used here: without a managed account in place, the activity has to add
        // one itself.
        PlayHost.upToDate();
        // Registering the work account authenticator lets the account be added under its type.
        shadowOf(AccountManager.get(context)).addAuthenticator(PlayHost.WORK_ACCOUNT_TYPE);
        standIn.enrol("jo@example.com", "2468");

        Robolectric.buildActivity(MainActivity.class).setup();
        // The stored account name starts empty and is set once the account has been added.
        Await.until(() -> !Settings.getString(PreferenceKey.MANAGED_GOOGLE_ACCOUNT_NAME).isEmpty());

        // The server's device record, keyed by install id, holds the token it issued.
        String token = standIn.server.devices().get(DeviceInfo.getInstallId()).get("authenticationToken").asText();
        Account[] accounts = AccountManager.get(context).getAccountsByType(PlayHost.WORK_ACCOUNT_TYPE);
        assertEquals(accounts[0].name, Settings.getString(PreferenceKey.MANAGED_GOOGLE_ACCOUNT_NAME));
        // The added account's name is the one saved in settings and includes the server's token.
        assertTrue(accounts[0].name.contains(token));
    }
}
