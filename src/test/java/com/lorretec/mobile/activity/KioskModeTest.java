/*
 * Sends the kiosk app list to an enrolled, device-owner app as a server command and checks how
 * kiosk mode starts and stops. Each test calls configureKioskApps and waits in awaitStarted for
 * the activity the app opens in response. It then checks the lock task packages, the persistent
 * preferred home activity and whether MainActivity is enabled. The @Before method runs before
 * every test, so each one starts enrolled with Notes and Maps installed.
 */
package com.lorretec.mobile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.lorretec.mobile.AppState;
import com.lorretec.mobile.Await;
import com.lorretec.mobile.Host;
import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.R;
import com.lorretec.mobile.StandIn;
import com.lorretec.mobile.Views;
import com.lorretec.mobile.receivers.MdmAdminReceiver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The configuration's kiosk apps turn kiosk mode on, and an empty list turns it off. */
@RunWith(RobolectricTestRunner.class)
public class KioskModeTest
{
    @Rule
    public final AppState appState = new AppState();
    @Rule
    public final StandIn standIn = new StandIn();

    private final Context context = MdmApplication.getContext();
    private final PackageManager packageManager = context.getPackageManager();
    private DevicePolicyManager dpm;

    @Before
    public void enrolledDeviceOwnerWithTwoApps()
    {
        dpm = Host.deviceOwner();
        // configureKioskApps sends its command to the account enrolled here, so enrolment must
        // come first.
        standIn.enrol("jo@example.com", "2468");
        Host.installApp("com.example.notes", "Notes");
        Host.installApp("com.example.maps", "Maps");
    }

    private void configureKioskApps(String... packageNames) throws IOException
    {
        StringBuilder apps = new StringBuilder();
        for (String packageName : packageNames)
        {
            // Joins one object per package with commas and no leading comma. For ("a", "b") it
            // yields
            // {"packageName":"a","allowLaunch":true},{"packageName":"b","allowLaunch":true}. With
            // no arguments the array stays empty, which is how noKioskAppsTurnKioskModeOff clears
            // the list.
            apps.append(apps.length() == 0 ? "" : ",").append("{\"packageName\":\"").append(packageName).append("\",\"allowLaunch\":true}");
        }
        // Only kioskApps changes between calls; the configuration id and the empty bookmark list
        // are the same each time.
        standIn.runCommand("jo@example.com", "{\"commandType\":5,\"commandData\":{\"configurationId\":9,\"bookmarks\":[],\"kioskApps\":[" + apps + "]}}");
    }

    /** Waits until the app has started the activity, and opens it as the system would. */
    private <T extends Activity> T awaitStarted(Class<T> activity)
    {
        List<Intent> started = new ArrayList<>();
        Await.until(() -> {
            // Each poll pops one intent from the application's started-activity queue. Intents for
            // other activities are taken off and dropped, so the queue is drained up to the wanted
            // one.
            Intent next = shadowOf((android.app.Application) MdmApplication.getContext()).getNextStartedActivity();
            if (next != null && activity.getName().equals(next.getComponent().getClassName()))
            {
                started.add(next);
            }
            return !started.isEmpty();
        });
        // A queued intent creates no activity under Robolectric, so the matched intent is replayed
        // into a built activity and taken through setup.
        return Robolectric.buildActivity(activity, started.get(0)).setup().get();
    }

    private ComponentName launcherOf(String packageName)
    {
        // The component the tests expect an app's launch to target: the package name plus ".Main".
        return new ComponentName(packageName, packageName + ".Main");
    }

    @Test
    public void twoKioskAppsAreListedPinnedAndOpenedWhenTapped() throws IOException
    {
        configureKioskApps("com.example.notes", "com.example.maps");
        KioskModeActivity kiosk = awaitStarted(KioskModeActivity.class);
        ListView list = kiosk.findViewById(R.id.kiosk_list_view);
        Await.until(() -> {
            // The ListView creates child views only when laid out, so layout is forced on every
            // poll; 480 by 800 leaves room for both rows.
            list.layout(0, 0, 480, 800);
            return list.getChildCount() == 2;
        });

        // Rows are sorted by label, Maps before Notes, although they were configured in the other
        // order.
        assertEquals(Arrays.asList("Maps", "Notes"), Views.texts(list));
        // The app's own package comes first, then the kiosk apps in the same label order as the
        // list.
        assertArrayEquals(new String[] {"com.lorretec.mobile", "com.example.maps", "com.example.notes"},
                dpm.getLockTaskPackages(MdmAdminReceiver.getComponentName(context)));
        List<ComponentName> homes = new ArrayList<>();
        // Collects the home activities this package has set as persistent preferred; kiosk mode
        // must make KioskModeActivity the only one.
        shadowOf(packageManager).getPersistentPreferredActivities(new ArrayList<>(), homes, context.getPackageName());
        assertEquals(Arrays.asList(new ComponentName(context, KioskModeActivity.class)), homes);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                packageManager.getComponentEnabledSetting(new ComponentName(context, MainActivity.class)));

        // Given the sorted order checked above, the second row is Notes.
        list.getChildAt(1).performClick();
        // Runs the click handler's posted work before reading the started activity.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(launcherOf("com.example.notes"), shadowOf(kiosk).getNextStartedActivity().getComponent());
    }

    @Test
    public void aSingleKioskAppIsOpenedAtOnce() throws IOException
    {
        configureKioskApps("com.example.maps");
        KioskModeActivity kiosk = awaitStarted(KioskModeActivity.class);

        Await.until(() -> {
            // Peek leaves the intent queued. With a single kiosk app, its launcher is expected to
            // start without any tap.
            Intent next = shadowOf(kiosk).peekNextStartedActivity();
            return next != null && launcherOf("com.example.maps").equals(next.getComponent());
        });
    }

    @Test
    public void noKioskAppsTurnKioskModeOff() throws IOException
    {
        configureKioskApps("com.example.notes", "com.example.maps");
        KioskModeActivity kiosk = awaitStarted(KioskModeActivity.class);

        configureKioskApps();
        // Waiting for MainActivity to start shows that kiosk mode has been left before the checks
        // run.
        awaitStarted(MainActivity.class);

        assertTrue(kiosk.isFinishing());
        // Only the example apps must be gone from lock task; other entries, such as the app's own
        // package, are not checked.
        assertTrue(Arrays.asList(dpm.getLockTaskPackages(MdmAdminReceiver.getComponentName(context))).stream()
                .noneMatch(name -> name.startsWith("com.example")));
        List<ComponentName> homes = new ArrayList<>();
        shadowOf(packageManager).getPersistentPreferredActivities(new ArrayList<>(), homes, context.getPackageName());
        assertTrue(homes.isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                packageManager.getComponentEnabledSetting(new ComponentName(context, MainActivity.class)));
    }
}
