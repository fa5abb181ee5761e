/*
 * Process-wide holder of the geofence LiveData, built once when the instance is first requested.
 * Writes are passed to AsyncTasks, so deleteAll and insert return before the table changes.
 * Observers of getGeofences see each change once its task finishes.
 */
package com.lorretec.mobile.database;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.models.Geofence;

import java.util.List;

public class GeofenceRepository {

    private static GeofenceRepository instance;

    private final GeofenceDao dao;

    private final LiveData<List<Geofence>> geofences;

    private GeofenceRepository() {
        dao = MdmDatabase.getInstance(MdmApplication.getContext()).geofenceDao();
        geofences = dao.observeAll();
    }

    public static GeofenceRepository getInstance() {
        if (instance == null) {
            instance = new GeofenceRepository();
        }
        return instance;
    }

    public void deleteAll() {
        // Called with no arguments; the task takes none and clears the whole table.
        new DeleteGeofencesTask(dao).execute();
    }

    public LiveData<List<Geofence>> getGeofences() {
        return geofences;
    }

    /**
     * Reads the rows now; blocks, so it runs off the main thread.
     */
    public List<Geofence> loadGeofences() {
        return dao.loadAll();
    }

    public void insert(Geofence[] geofences) {
        // A delete followed by this insert runs as two separate tasks, each in its own
        // transaction, so observers may see an empty list between them.
        new InsertGeofencesTask(dao).execute(geofences);
    }

    private static class DeleteGeofencesTask extends AsyncTask<Void, Void, Void> {

        private final GeofenceDao dao;

        DeleteGeofencesTask(GeofenceDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dao.deleteAll();
            return null;
        }
    }

    private static class InsertGeofencesTask extends AsyncTask<Geofence[], Void, Void> {

        private final GeofenceDao dao;

        InsertGeofencesTask(GeofenceDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Geofence[]... geofences) {
            // Element 0 is the array passed to execute.
            dao.insertAll(geofences[0]);
            return null;
        }
    }
}
