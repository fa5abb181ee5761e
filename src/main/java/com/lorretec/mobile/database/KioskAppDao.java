/*
 * Declares package-private kiosk app operations: batch insert and update over lists, a read of all
 * rows, and an observable read.
 */
package com.lorretec.mobile.database;

import androidx.lifecycle.LiveData;

import com.lorretec.mobile.models.KioskApp;

import java.util.List;

abstract class KioskAppDao {
    abstract void insertAll(List<KioskApp> kioskApps);
    abstract void updateAll(List<KioskApp> kioskApps);
    abstract List<KioskApp> getAll();
    abstract LiveData<List<KioskApp>> observeAll();
    // <editor-fold desc="Constructor">

    KioskAppDao() {

    }
}
