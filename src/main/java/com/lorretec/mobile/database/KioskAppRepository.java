/*
 * Provides one shared access point to the kiosk-app table and reconciles it against a newly
 * received app list. The constructor gets the DAO from the app-wide database and starts a LiveData
 * view of all rows, which callers read through getAllKioskApps. updateKioskApps hands the new
 * array to a background task. That task compares the array with the stored rows, removes stored
 * entries that have no exact match, writes new ones, and posts a KioskAppList event only when
 * something changed.
 */
package com.lorretec.mobile.database;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.holders.KioskAppList;
import com.lorretec.mobile.models.KioskApp;
import com.lorretec.mobile.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KioskAppRepository {
    
    private final KioskAppDao dao;
    private final LiveData<List<KioskApp>> allKioskApps;
    private static KioskAppRepository instance;

    private KioskAppRepository() {
        dao = MdmDatabase.getInstance(MdmApplication.getContext()).kioskAppDao();
        allKioskApps = dao.observeAll();
    }

    /**
     * Creates the instance lazily on the first call; later calls return the same repository and
     * therefore the same LiveData.
     */
    public static KioskAppRepository getInstance() {
        if (instance == null)
            instance = new KioskAppRepository();
        return instance;
    }

    public LiveData<List<KioskApp>> getAllKioskApps() {
        return allKioskApps;
    }

    /**
     * Returns at once; the database work and the event post happen later on the AsyncTask's
     * background thread.
     */
    public void updateKioskApps(KioskApp apps[]) {
        new SyncKioskAppsTask(dao, apps).execute();
    }

    private static class SyncKioskAppsTask extends AsyncTask<Void, Void, Void> {
        private final KioskAppDao dao;
        private final KioskApp[] apps;

        SyncKioskAppsTask(KioskAppDao dao, KioskApp[] apps) {
            this.dao = dao;
            this.apps = apps;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // Reads a snapshot of the stored rows synchronously, which is why this work runs in
            // doInBackground.
            List<KioskApp> allApps = dao.getAll();
            List<KioskApp> appsList = new ArrayList<>();
            Collections.addAll(appsList, apps);
            List<KioskApp> appsToDelete = new ArrayList<>();
            List<KioskApp> appsToAdd = new ArrayList<>();
            boolean notifyListChange = false;
            // A stored app is kept only if the incoming list has the same packageName with the
            // same allowLaunch. Example: a stored (com.a, true) checked against an incoming
            // (com.a, false) is queued for removal.
            for (KioskApp a : allApps) {
                boolean existing = false;
                for (KioskApp b : appsList) {
                    if (a.getPackageName().equals(b.getPackageName())) {
                        if (a.getAllowLaunch() == b.getAllowLaunch()) {
                            existing = true;
                            break;
                        }
                    }
                }
                if (!existing) {
                    Log.debug("Removing kiosk app %s from the configuration", a.getPackageName());
                    appsToDelete.add(a);
                    notifyListChange = true;
                }
            }
            // Mirror pass: an incoming app with no exact match among the stored rows is queued for
            // writing, so in the example above (com.a, false) is queued here.
            for (KioskApp a : appsList) {
                boolean existing = false;
                for (KioskApp b : allApps) {
                    if (a.getPackageName().equals(b.getPackageName())) {
                        if (a.getAllowLaunch() == b.getAllowLaunch()) {
                            existing = true;
                            break;
                        }
                    }
                }
                if (!existing) {
                    Log.debug("Adding kiosk app %s to the configuration", a.getPackageName());
                    appsToAdd.add(a);
                    notifyListChange = true;
                }
            }
            if (appsToDelete.size() > 0) {
                Log.debug("Removing %d apps", appsToDelete.size());
                // insertAll deletes the given rows by packageName, so removals run before
                // additions. In the reverse order, removing (com.a, true) would also delete the
                // just-written (com.a, false), since both share a packageName.
                dao.insertAll(appsToDelete);
            }
            if (appsToAdd.size() > 0) {
                Log.debug("Adding %d apps", appsToAdd.size());
                dao.updateAll(appsToAdd);
            }
            // The event carries the full incoming array, not just the differences. If neither pass
            // finds a change, no event is posted.
            if (notifyListChange) {
                EventBus.getDefault().post(new KioskAppList(apps));
            }
            return null;
        }
    }
}
