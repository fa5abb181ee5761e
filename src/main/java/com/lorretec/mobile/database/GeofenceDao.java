package com.lorretec.mobile.database;

import androidx.lifecycle.LiveData;

import com.lorretec.mobile.models.Geofence;

import java.util.List;

/**
 * Access to the Geofence table. There is no single-row delete, only deleteAll.
 */
abstract class GeofenceDao {
    abstract LiveData<List<Geofence>> observeAll();
    /**
     * Reads the rows now; blocks, so it runs off the main thread.
     */
    abstract List<Geofence> loadAll();
    abstract void insertAll(Geofence[] geofences);
    abstract void deleteAll();
    // <editor-fold desc="Constructor">

    GeofenceDao() {

    }
}
