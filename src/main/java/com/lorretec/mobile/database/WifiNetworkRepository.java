/*
 * Shares one WifiNetworkDao and its LiveData of all networks. The writes insert(), deleteAll() and
 * deleteByRequestId() run on AsyncTask threads and return before the row changes land. The reads
 * loadNetworks() and getNetworkByProfileId() query the table on the caller's thread and block
 * until the rows are in.
 */
package com.lorretec.mobile.database;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.models.WifiNetwork;

import java.util.List;

public class WifiNetworkRepository {
  private static WifiNetworkRepository instance;

  private final WifiNetworkDao dao;
  private final LiveData<List<WifiNetwork>> allWifiNetworks;

  private WifiNetworkRepository() {
    dao = MdmDatabase.getInstance(MdmApplication.getContext()).wifiNetworkDao();
    allWifiNetworks = dao.getAllNetworks();
  }

  /**
   * Created on the first call and reused after that.
   */
  public static WifiNetworkRepository getInstance() {
    if (instance == null) {
      instance = new WifiNetworkRepository();
    }
    return instance;
  }

  public void deleteAll() {
    new DeleteAllTask(dao).execute();
  }

  // Keeps only the networks of the given command request.
  public void deleteByRequestId(long requestId) {
    // requestId is boxed to a Long and read back as requestIds[0].
    new DeleteByRequestTask(dao).execute(requestId);
  }

  /**
   * Returns the first stored network whose wifiProfileId matches, or null when nothing matches.
   * Reads the database, so it runs off the main thread.
   */
  public WifiNetwork getNetworkByProfileId(int wifiProfileId) {
    // Loads every row on each call and scans in cursor order, so if two rows share an id, the one
    // the cursor gives first wins; the cost grows with the table size.
    for (WifiNetwork network : dao.loadAll()) {
      if (network.getWifiProfileId() == wifiProfileId) {
        return network;
      }
    }

    return null;
  }

  public LiveData<List<WifiNetwork>> getAllNetworks() {
    return allWifiNetworks;
  }

  /** Reads the rows now; blocks, so it runs off the main thread. */
  public List<WifiNetwork> loadNetworks() {
    return dao.loadAll();
  }

  public void insert(WifiNetwork network) {
    // Returns before the row is written; observers of getAllNetworks() see it once the insert
    // commits.
    new InsertWifiNetworkTask(dao).execute(network);
  }

  private static class DeleteByRequestTask extends AsyncTask<Long, Void, Void> {
    private final WifiNetworkDao dao;

    DeleteByRequestTask(WifiNetworkDao dao) {
      this.dao = dao;
    }
    @Override
    protected Void doInBackground(Long... requestIds) {
      dao.deleteById(requestIds[0]);
      return null;
    }
  }

  private static class DeleteAllTask extends AsyncTask<Void, Void, Void> {
    private final WifiNetworkDao dao;

    DeleteAllTask(WifiNetworkDao dao) {
      this.dao = dao;
    }
    @Override
    protected Void doInBackground(Void... v) {
      dao.deleteAll();
      return null;
    }
  }

  private static class InsertWifiNetworkTask extends AsyncTask<WifiNetwork, Void, Void> {
    private final WifiNetworkDao dao;

    InsertWifiNetworkTask(WifiNetworkDao dao) {
      this.dao = dao;
    }

    @Override
    protected Void doInBackground(WifiNetwork... wifiNetworks) {
      // Only the first network passed to execute() is written, and insert() always passes exactly
      // one.
      dao.insertNetwork(wifiNetworks[0]);
      return null;
    }
  }
}
