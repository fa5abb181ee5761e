/*
 * Switches the device between normal and kiosk launcher mode whenever a sticky KioskAppList event
 * arrives on the EventBus, and reports which stored kiosk apps are installed. The constructor
 * registers with the bus, so the latest sticky list is applied as soon as getInstance first runs.
 * An empty list tears kiosk mode down and a non-empty one pins KioskModeActivity as the home
 * screen. The kiosk app list itself is kept in KioskAppRepository and read here through LiveData.
 */
package com.lorretec.mobile.manager;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.lifecycle.LiveData;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.activity.KioskModeActivity;
import com.lorretec.mobile.activity.MainActivity;
import com.lorretec.mobile.database.KioskAppRepository;
import com.lorretec.mobile.holders.DisableKioskModeEvent;
import com.lorretec.mobile.holders.KioskAppList;
import com.lorretec.mobile.holders.EnableKioskModeEvent;
import com.lorretec.mobile.models.KioskApp;
import com.lorretec.mobile.receivers.MdmAdminReceiver;
import com.lorretec.mobile.util.Log;

import java.util.List;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class KioskManager {

    private static KioskManager instance;

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;
    /**
     * LiveData from the repository; its value can be null until loaded, which
     * getKioskAppInstallStates treats as no apps.
     */
    private final LiveData<List<KioskApp>> kioskApps;
    private final PackageManager packageManager;

    private KioskManager() {
        Context context = MdmApplication.getContext();
        adminComponent = MdmAdminReceiver.getComponentName(context);
        packageManager = context.getPackageManager();
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        kioskApps = KioskAppRepository.getInstance().getAllKioskApps();
        // Registering last means every field is set before a sticky event can reach
        // onKioskAppsChanged.
        EventBus.getDefault().register(this);
    }

    private void applyKioskMode(KioskApp[] kioskApps) {
        Context context = MdmApplication.getContext();
        Intent intent;
        // An empty list turns kiosk mode off: the home preference set by this admin is cleared,
        // the Main activity is enabled, lock-task packages are emptied and MainActivity is
        // started.
        if (kioskApps.length == 0) {
            Log.debug("Sending DisableKioskMode event");
            EventBus.getDefault().post(new DisableKioskModeEvent());
            Log.debug("Clearing the persistent activity");
            devicePolicyManager.clearPackagePersistentPreferredActivities(adminComponent, context.getPackageName());
            Log.debug("Setting KioskModeActivity state to disabled");
            KioskModeManager.getInstance().enableActivity("Main");
            Log.debug("Clearing lock task packages");
            DevicePolicy.getInstance().clearLockTaskPackages();
            intent = new Intent(context, MainActivity.class);
        } else {
            Log.debug("Sending EnableKioskMode event");
            EventBus.getDefault().post(new EnableKioskModeEvent());
            Log.debug("Setting custom launcher to be the persistent activity");
            IntentFilter launcherIntentFilter = new IntentFilter(Intent.ACTION_MAIN);
            launcherIntentFilter.addCategory(Intent.CATEGORY_HOME);
            launcherIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ComponentName kioskModeComponentName = new ComponentName(context, KioskModeActivity.class);
            // Making KioskModeActivity the persistent preferred handler for the MAIN, HOME and
            // DEFAULT filter keeps it as the launcher, so pressing Home returns to it.
            devicePolicyManager.addPersistentPreferredActivity(adminComponent, launcherIntentFilter, kioskModeComponentName);
            Log.debug("Setting KioskModeActivity state to enabled");
            KioskModeManager.getInstance().enableActivity("KioskMode");
            intent = new Intent(context, KioskModeActivity.class);
        }
        // Needed because the activity is started from the application context, which has no task
        // of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static KioskManager getInstance() {
        if (instance == null) {
            instance = new KioskManager();
        }
        return instance;
    }

    public TreeMap<KioskApp, Boolean> getKioskAppInstallStates() {
        // TreeMap keeps the apps sorted by KioskApp's own ordering; an app counts as installed
        // when getPackageInfo finds it, and NameNotFoundException marks it false.
        TreeMap<KioskApp, Boolean> apps = new TreeMap<>();
        if (kioskApps.getValue() != null) {
            for (KioskApp kioskApp : kioskApps.getValue()) {
                boolean installed;
                try {
                    packageManager.getPackageInfo(kioskApp.getPackageName(), PackageManager.GET_ACTIVITIES);
                    installed = true;
                } catch (PackageManager.NameNotFoundException ex) {
                    installed = false;
                }
                Log.debug("Package %s found", kioskApp.getPackageName());
                apps.put(kioskApp, installed);
            }
        } else {
            Log.debug("No packages found in database");
        }
        return apps;
    }

    /**
     * Only writes to the repository and does not apply kiosk mode itself; that happens only in
     * onKioskAppsChanged.
     */
    public synchronized void saveKioskApps(KioskApp[] kioskApps) {
        KioskAppRepository.getInstance().updateKioskApps(kioskApps);
    }

    /**
     * Sticky delivery means a list posted before registration is still applied, and the main
     * thread mode runs the activity changes on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onKioskAppsChanged(KioskAppList kioskAppList) {
        applyKioskMode(kioskAppList.kioskApps);
    }
}
