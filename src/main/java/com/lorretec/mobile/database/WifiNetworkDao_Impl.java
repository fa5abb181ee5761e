/*
 * Implements the WifiNetwork queries against a RoomDatabase: an insert that replaces a conflicting
 * row, a delete that keeps one command request's rows, a full clear, and two full reads. Both
 * reads share rows(), which maps each cursor row to a WifiNetwork and turns the stored 0/1 flags
 * back into booleans. getAllNetworks() hands that mapping to a LiveData callable that reruns after
 * writes to WifiNetwork. loadAll() reads once and releases its statement.
 */
package com.lorretec.mobile.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorretec.mobile.models.WifiNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room data access for WifiNetwork rows. Each write runs between __db.beginTransaction() and __db.endTransaction(), and
 * __db.setTransactionSuccessful() is reached only when the statement did not throw.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WifiNetworkDao_Impl extends WifiNetworkDao {
  private final RoomDatabase __db;

  // Binds all eleven columns of a WifiNetwork into an INSERT OR REPLACE statement.
  private final EntityInsertionAdapter<WifiNetwork> __insertionAdapterOfWifiNetwork;

  // Removes every network that does not belong to the given command request.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByRequestId;

  // Shared statement that empties the table; deleteAll() borrows it and gives it back.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public WifiNetworkDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWifiNetwork = new EntityInsertionAdapter<WifiNetwork>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: when a new row conflicts with a stored one under a table constraint, the
        // stored row is removed and the new one goes in, so inserting the same network again
        // overwrites it rather than being skipped.
        return "INSERT OR REPLACE INTO `WifiNetwork` (`wifiProfileId`,`networkId`,`configurationId`,`commandRequestId`,`ssid`,`preSharedKey`,`hiddenSsid`,`autoJoin`,`caCertificateBody`,`privateCertificateBody`,`password`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WifiNetwork value) {
        // The four id columns come from numbers and are always bound; only the string columns can
        // bind NULL.
        stmt.bindLong(1, value.getWifiProfileId());
        stmt.bindLong(2, value.getNetworkId());
        stmt.bindLong(3, value.getConfigurationId());
        stmt.bindLong(4, value.getCommandRequestId());
        if (value.getSsid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSsid());
        }
        if (value.getPreSharedKey() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPreSharedKey());
        }
        final int _tmp;
        // SQLite has no boolean column type, so the flag is stored as 1 for true and 0 for false.
        _tmp = value.isHiddenSsid() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isAutoJoin() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        if (value.getCaCertificateBody() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCaCertificateBody());
        }
        if (value.getPrivateCertificateBody() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPrivateCertificateBody());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPassword());
        }
      }
    };
    this.__preparedStmtOfDeleteByRequestId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Uses <> rather than =, so the bound id names the rows that survive. Example: rows with
        // commandRequestId 5, 7 and 7 and an argument of 7 leave just the two rows with 7.
        final String _query = "DELETE FROM WifiNetwork WHERE commandRequestId<>?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM WifiNetwork";
        return _query;
      }
    };
  }

  @Override
  void insertNetwork(final WifiNetwork wifiNetwork) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // The finally block pairs __db.endTransaction() with __db.beginTransaction() even when the insert throws.
    try {
      __insertionAdapterOfWifiNetwork.insert(wifiNetwork);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteById(final Long commandRequestId) {
    __db.assertNotSuspendingTransaction();
    // Acquired before binding and released in finally, so the shared statement goes back even if
    // the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRequestId.acquire();
    // A null id binds NULL; commandRequestId <> NULL is never true in SQL, so nothing is deleted.
    if (commandRequestId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, commandRequestId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByRequestId.release(_stmt);
    }
  }

  @Override
  void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  LiveData<List<WifiNetwork>> getAllNetworks() {
    final String _sql = "SELECT * FROM WifiNetwork";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only writes to the WifiNetwork table make the callable run again; false runs its query
    // outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"WifiNetwork"}, false, new Callable<List<WifiNetwork>>() {
      @Override
      public List<WifiNetwork> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return rows(_cursor);
        } finally {
          _cursor.close();
        }
      }

      // call() may run many times over the LiveData's life, so _statement is kept and passed to
      // release() only when this callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  List<WifiNetwork> loadAll() {
    // A one-shot statement, released in finally after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM WifiNetwork", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return rows(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The rows of a query over the whole table.
   */
  private List<WifiNetwork> rows(Cursor _cursor) {
    // All eleven indexes are looked up by name before the loop; a missing column throws instead of
    // letting the wrong column be read.
    final int _cursorIndexOfWifiProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiProfileId");
    final int _cursorIndexOfNetworkId = CursorUtil.getColumnIndexOrThrow(_cursor, "networkId");
    final int _cursorIndexOfConfigurationId = CursorUtil.getColumnIndexOrThrow(_cursor, "configurationId");
    final int _cursorIndexOfCommandRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "commandRequestId");
    final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
    final int _cursorIndexOfPreSharedKey = CursorUtil.getColumnIndexOrThrow(_cursor, "preSharedKey");
    final int _cursorIndexOfHiddenSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "hiddenSsid");
    final int _cursorIndexOfAutoJoin = CursorUtil.getColumnIndexOrThrow(_cursor, "autoJoin");
    final int _cursorIndexOfCaCertificateBody = CursorUtil.getColumnIndexOrThrow(_cursor, "caCertificateBody");
    final int _cursorIndexOfPrivateCertificateBody = CursorUtil.getColumnIndexOrThrow(_cursor, "privateCertificateBody");
    final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
    // Presized from getCount(); an empty table yields an empty list.
    final List<WifiNetwork> _result = new ArrayList<WifiNetwork>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final WifiNetwork _item;
      _item = new WifiNetwork();
      final int _tmpWifiProfileId;
      _tmpWifiProfileId = _cursor.getInt(_cursorIndexOfWifiProfileId);
      _item.setWifiProfileId(_tmpWifiProfileId);
      final int _tmpNetworkId;
      _tmpNetworkId = _cursor.getInt(_cursorIndexOfNetworkId);
      _item.setNetworkId(_tmpNetworkId);
      final int _tmpConfigurationId;
      _tmpConfigurationId = _cursor.getInt(_cursorIndexOfConfigurationId);
      _item.setConfigurationId(_tmpConfigurationId);
      final long _tmpCommandRequestId;
      // commandRequestId is the only column read as a long, matching the long bound on insert and
      // the Long passed to deleteById().
      _tmpCommandRequestId = _cursor.getLong(_cursorIndexOfCommandRequestId);
      _item.setCommandRequestId(_tmpCommandRequestId);
      final String _tmpSsid;
      _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
      _item.setSsid(_tmpSsid);
      final String _tmpPreSharedKey;
      _tmpPreSharedKey = _cursor.getString(_cursorIndexOfPreSharedKey);
      _item.setPreSharedKey(_tmpPreSharedKey);
      final boolean _tmpHiddenSsid;
      final int _tmp;
      _tmp = _cursor.getInt(_cursorIndexOfHiddenSsid);
      // Any non-zero value counts as true: a stored 1 gives true and a stored 0 gives false.
      _tmpHiddenSsid = _tmp != 0;
      _item.setHiddenSsid(_tmpHiddenSsid);
      final boolean _tmpIsAutoJoin;
      final int _tmp_1;
      _tmp_1 = _cursor.getInt(_cursorIndexOfAutoJoin);
      _tmpIsAutoJoin = _tmp_1 != 0;
      _item.setAutoJoin(_tmpIsAutoJoin);
      final String _tmpCaCertificateBody;
      _tmpCaCertificateBody = _cursor.getString(_cursorIndexOfCaCertificateBody);
      _item.setCaCertificateBody(_tmpCaCertificateBody);
      final String _tmpPrivateCertificateBody;
      _tmpPrivateCertificateBody = _cursor.getString(_cursorIndexOfPrivateCertificateBody);
      _item.setPrivateCertificateBody(_tmpPrivateCertificateBody);
      final String _tmpPassword;
      // getString() gives null for a NULL column, so a network stored without a password comes
      // back with a null password.
      _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
      _item.setPassword(_tmpPassword);
      _result.add(_item);
    }
    return _result;
  }
}
