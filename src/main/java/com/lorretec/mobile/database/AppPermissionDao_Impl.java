/*
 * Implements the AppPermission queries against a RoomDatabase. Writes go through an insertion
 * adapter and a shared DELETE statement. Reads go through rows(), which turns a cursor into
 * AppPermission objects and serves both the LiveData query and the blocking loadAll(). The
 * LiveData query reruns its callable whenever the invalidation tracker reports a change to the
 * AppPermission table.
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

import com.lorretec.mobile.models.AppPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room data access for AppPermission rows. Writes run between __db.beginTransaction() and __db.endTransaction(), and __db.setTransactionSuccessful()
 * is reached only on success.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppPermissionDao_Impl extends AppPermissionDao {
  private final RoomDatabase __db;

  // Binds one AppPermission per row into the INSERT OR IGNORE statement; insert() hands it the
  // whole array.
  private final EntityInsertionAdapter<AppPermission> __insertionAdapterOfAppPermission;

  // Shared DELETE statement; each deleteAll() call borrows it with acquire() and gives it back
  // with release().
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AppPermissionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppPermission = new EntityInsertionAdapter<AppPermission>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE: a row that breaks a table constraint is skipped without error and the rest of
        // the array still goes in.
        return "INSERT OR IGNORE INTO `AppPermission` (`packageName`,`permissionId`,`grantState`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppPermission value) {
        // Columns 1 and 2 bind NULL when their getter returns null; column 3 comes from an int and
        // always binds as a long, so it is never NULL.
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
        if (value.getPermissionId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPermissionId());
        }
        stmt.bindLong(3, value.getGrantState());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AppPermission";
        return _query;
      }
    };
  }

  @Override
  void insert(final AppPermission[] perms) {
    // Room check made before blocking work on __db; every method here runs it except getAll(),
    // whose query runs later inside the LiveData callable.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in within one beginTransaction()/endTransaction() pair. A failure part way still reaches endTransaction() through
      // finally.
      __insertionAdapterOfAppPermission.insert(perms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction opens and released in finally after it ends, so the shared
    // statement is returned for reuse even if the delete throws.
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
  LiveData<List<AppPermission>> getAll() {
    final String _sql = "SELECT * FROM AppPermission";
    // Zero bind arguments, since the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false argument runs the callable's query outside a transaction; the table-name array
    // limits reruns to writes on AppPermission.
    return __db.getInvalidationTracker().createLiveData(new String[]{"AppPermission"}, false, new Callable<List<AppPermission>>() {
      @Override
      public List<AppPermission> call() {
        // The cursor covers every row and is closed in finally whether or not rows() throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return rows(_cursor);
        } finally {
          _cursor.close();
        }
      }

      // _statement is kept across repeated call() runs and passed to release() only on finalize.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  List<AppPermission> loadAll() {
    // A fresh statement for each call, released in finally once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM AppPermission", 0);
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
  private List<AppPermission> rows(Cursor _cursor) {
    // Column indexes are looked up by name once; getColumnIndexOrThrow() fails if the cursor lacks
    // a column, so a schema mismatch surfaces here rather than as misread data.
    final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
    final int _cursorIndexOfPermissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "permissionId");
    final int _cursorIndexOfGrantState = CursorUtil.getColumnIndexOrThrow(_cursor, "grantState");
    // Presized from getCount(): a 12-row table gives capacity 12, so the list never grows while
    // filling.
    final List<AppPermission> _result = new ArrayList<AppPermission>(_cursor.getCount());
    // The cursor starts before the first row, so each row is read exactly once; an empty table
    // yields an empty list, never null.
    while(_cursor.moveToNext()) {
      final AppPermission _item;
      _item = new AppPermission();
      final String _tmpPackageName;
      // getString() returns null for a NULL column, matching the null binding on insert.
      _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
      _item.setPackageName(_tmpPackageName);
      final String _tmpPermissionId;
      _tmpPermissionId = _cursor.getString(_cursorIndexOfPermissionId);
      _item.setPermissionId(_tmpPermissionId);
      final int _tmpGrantState;
      _tmpGrantState = _cursor.getInt(_cursorIndexOfGrantState);
      _item.setGrantState(_tmpGrantState);
      _result.add(_item);
    }
    return _result;
  }
}
