package com.lorretec.mobile.database;

import androidx.lifecycle.LiveData;

import com.lorretec.mobile.models.Geofence;

import java.util.List;

/**
 * Access to the Geofence table. There is no single-row delete, only deleteAll.
 */
abstract class GeofenceDao {
    abstract LiveData<List<Geofence>> observeAll();
    abstract void insertAll(Geofence[] geofences);
    abstract void deleteAll();
    // <editor-fold desc="Constructor">

    GeofenceDao() {

    }
}
