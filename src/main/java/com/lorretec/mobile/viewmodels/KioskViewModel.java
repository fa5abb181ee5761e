/*
 * Exposes the repository's kiosk app list and builds, on demand, the launchable subset of
 * installed kiosk apps with their labels and icons. loadLaunchApps reads install states from
 * KioskManager, refreshes the installed-package list and publishes the sorted launch list;
 * onLaunchApp turns a chosen entry into a LaunchKioskAppEvent.
 */
package com.lorretec.mobile.viewmodels;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.database.KioskAppRepository;
import com.lorretec.mobile.holders.LaunchKioskAppEvent;
import com.lorretec.mobile.manager.KioskManager;
import com.lorretec.mobile.models.KioskApp;
import com.lorretec.mobile.models.KioskLaunchApp;
import com.lorretec.mobile.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * View model for the kiosk apps and the ones that may be launched.
 */
public class KioskViewModel extends ViewModel {

    private final LiveData<List<KioskApp>> kioskApps;

    @SuppressWarnings("FieldCanBeLocal")
    private MutableLiveData<List<KioskLaunchApp>> kioskLaunchApps = new MutableLiveData<>();
    /**
     * Replaced with a new list on every loadLaunchApps, so a reference taken earlier keeps the old
     * contents.
     */
    private ArrayList<String> installedPackages = new ArrayList<>();

    public KioskViewModel() {
        kioskApps = KioskAppRepository.getInstance().getAllKioskApps();
    }

    /**
     * Returns how many kiosk apps allow launch whether installed or not, so it can exceed the
     * published list: three launch-enabled apps with one missing return 3 with at most two
     * entries.
     */
    public int loadLaunchApps(PackageManager pm) {
        installedPackages = new ArrayList<>();
        ArrayList<KioskLaunchApp> launchApps = new ArrayList<>();
        // The app's own package always heads the installed list, ahead of any kiosk package.
        installedPackages.add(MdmApplication.getContext().getPackageName());
        int launchableCount = 0;
        Map<KioskApp, Boolean> packageMap = KioskManager.getInstance().getKioskAppInstallStates();
        for (Map.Entry<KioskApp, Boolean> app : packageMap.entrySet()) {
            if (app.getKey().getAllowLaunch()) {
                launchableCount++;
            }
            String packageName = app.getKey().getPackageName();
            if (app.getValue()) {
                Log.debug("Added %s to the list of installed packages", packageName);
                installedPackages.add(packageName);
                if (app.getKey().getAllowLaunch()) {
                    Log.debug("Added %s to the list of launch enabled packages", packageName);
                    try {
                        // A package missing from the PackageManager despite its installed flag is
                        // logged and left out of the launch list.
                        ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
                        launchApps.add(new KioskLaunchApp(packageName, applicationInfo.loadLabel(pm), applicationInfo.loadIcon(pm)));
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.warning("Fail to retrieve application info for package %s", packageName);
                    }
                }
            } else {
                Log.debug("Skipped %s", packageName);
            }
        }

        // Sorts by KioskLaunchApp's own ordering before publishing through setLaunchApps, which
        // uses setValue and so needs the main thread.
        Collections.sort(launchApps);
        setLaunchApps(launchApps);

        return launchableCount;
    }

    public LiveData<List<KioskApp>> getKioskApps() {
        return kioskApps;
    }

    public ArrayList<String> getInstalledPackages() {
        return installedPackages;
    }

    public MutableLiveData<List<KioskLaunchApp>> getLaunchApps() {
        return kioskLaunchApps;
    }

    public void onLaunchApp(KioskLaunchApp app) {
        // A null selection posts nothing.
        if (app != null) {
            EventBus.getDefault().post(new LaunchKioskAppEvent(app.getPackageName()));
        }
    }

    public void setLaunchApps(List<KioskLaunchApp> apps) {
        kioskLaunchApps.setValue(apps);
    }
}
