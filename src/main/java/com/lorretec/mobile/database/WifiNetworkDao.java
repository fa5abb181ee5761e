package com.lorretec.mobile.database;

import androidx.lifecycle.LiveData;

import com.lorretec.mobile.models.WifiNetwork;

import java.util.List;

abstract class WifiNetworkDao {
    abstract LiveData<List<WifiNetwork>> getAllNetworks();

    /**
     * Reads the rows now; blocks, so it runs off the main thread.
     */
    abstract List<WifiNetwork> loadAll();

    abstract void insertNetwork(WifiNetwork network);

    abstract void deleteAll();

    /**
     * Takes a boxed Long, so a null id can be passed.
     */
    abstract void deleteById(Long uid);
}
