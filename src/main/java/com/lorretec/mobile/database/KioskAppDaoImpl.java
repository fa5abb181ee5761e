/*
 * Implements the kiosk-app DAO over the KioskApp table, with rows matched by packageName, using
 * Room's adapters and queries. The constructor builds one insert-or-replace adapter and one
 * delete-by-packageName adapter on the same database. insertAll runs the delete adapter and
 * updateAll runs the insert adapter, each inside its own transaction. getAll reads every row once
 * on the calling thread, while observeAll wraps the same query in LiveData that the invalidation
 * tracker re-runs whenever the KioskApp table changes. Both readers map allowLaunch from an
 * integer, reading any non-zero value as true.
 */
package com.lorretec.mobile.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorretec.mobile.models.KioskApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class KioskAppDaoImpl extends KioskAppDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<KioskApp> __insertionAdapterOfKioskApp;

  private final EntityDeletionOrUpdateAdapter<KioskApp> __deletionAdapterOfKioskApp;

  public KioskAppDaoImpl(RoomDatabase __db) {
    super();
    this.__db = __db;
    // With INSERT OR REPLACE, a write that conflicts with an existing row's unique key replaces
    // that row instead of failing.
    this.__insertionAdapterOfKioskApp = new EntityInsertionAdapter<KioskApp>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `KioskApp` (`packageName`,`allowLaunch`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KioskApp value) {
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false; getAll
        // and observeAll turn it back into a boolean.
        _tmp = value.getAllowLaunch() ? 1 : 0;
        stmt.bindLong(2, _tmp);
      }
    };
    // Binds only packageName, so a delete matches rows by package name alone, whatever their
    // allowLaunch value.
    this.__deletionAdapterOfKioskApp = new EntityDeletionOrUpdateAdapter<KioskApp>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `KioskApp` WHERE `packageName` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KioskApp value) {
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
      }
    };
  }

  @Override
  void insertAll(List<KioskApp> allApps) {
    // Rejects calls made while a suspending transaction is active on this database, since this
    // method blocks the calling thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each listed app by packageName. All deletions commit together, and if one throws
      // before setTransactionSuccessful, endTransaction rolls back the whole batch.
      __deletionAdapterOfKioskApp.handleMultiple(allApps);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void updateAll(List<KioskApp> removedApps) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Writes each listed app with insert-or-replace in one transaction; endTransaction in the
      // finally block rolls back if the insert throws.
      __insertionAdapterOfKioskApp.insert(removedApps);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  List<KioskApp> getAll() {
    final String _sql = "SELECT * FROM KioskApp";
    // Takes zero bind arguments. The acquired query object is pooled and must be released, which
    // the finally block does after closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfAllowLaunch = CursorUtil.getColumnIndexOrThrow(_cursor, "allowLaunch");
      // Sized to the cursor's row count so the list never has to grow; an empty table yields an
      // empty list, not null.
      final List<KioskApp> _result = new ArrayList<KioskApp>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final KioskApp _item;
        _item = new KioskApp();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final boolean _tmpAllowLaunch;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAllowLaunch);
        // Example: a stored 1 becomes true and a stored 0 becomes false.
        _tmpAllowLaunch = _tmp != 0;
        _item.setAllowLaunch(_tmpAllowLaunch);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  LiveData<List<KioskApp>> observeAll() {
    final String _sql = "SELECT * FROM KioskApp";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Whenever the KioskApp table is invalidated while the LiveData has observers, the tracker
    // runs call() again on Room's query executor. The false argument means each re-run does not
    // open a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"KioskApp"}, false, new Callable<List<KioskApp>>() {
      @Override
      public List<KioskApp> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
          final int _cursorIndexOfAllowLaunch = CursorUtil.getColumnIndexOrThrow(_cursor, "allowLaunch");
          final List<KioskApp> _result = new ArrayList<KioskApp>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final KioskApp _item;
            _item = new KioskApp();
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            _item.setPackageName(_tmpPackageName);
            final boolean _tmpAllowLaunch;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAllowLaunch);
            _tmpAllowLaunch = _tmp != 0;
            _item.setAllowLaunch(_tmpAllowLaunch);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object must outlive every re-run, so it is released only when this callable is
      // garbage-collected rather than after each call.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
