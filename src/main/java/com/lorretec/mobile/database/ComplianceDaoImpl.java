/*
 * Backs the Compliance table with Room through three operations: an insert that replaces a
 * conflicting row, a live read of the whole table and a blocking read of the whole table. Both
 * reads turn cursors into objects through rows, so a new column needs mapping there once. The live
 * read keeps its compiled query for reruns, while the blocking read releases it as soon as the
 * rows are built.
 */
package com.lorretec.mobile.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorretec.mobile.models.Compliance;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ComplianceDaoImpl extends ComplianceDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Compliance> insertAdapter;

  public ComplianceDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<Compliance>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Compliance` (`complianceFlagId`,`compliant`,`reasonCode`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Compliance entity) {
        statement.bindLong(1, entity.getComplianceFlagId());
        final int _tmp;
        // The flag is stored as an integer, 1 for true and 0 for false; rows reads any nonzero
        // value back as true.
        _tmp = entity.getCompliant() ? 1 : 0;
        statement.bindLong(2, _tmp);
        statement.bindLong(3, entity.getReasonCode());
      }
    };
  }

  @Override
  LiveData<List<Compliance>> getAllLive() {
    final String _sql = "SELECT * FROM Compliance";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable runs again each time the Compliance table is invalidated while the LiveData has
    // observers, so a write through insert leads to a fresh list.
    return this.database.getInvalidationTracker().createLiveData(new String[] {"Compliance"}, false, new Callable<List<Compliance>>() {
      @Override
      public List<Compliance> call() {
        // Not released here: the same pooled query runs again on each invalidation, and finalize
        // releases it once the callable is collected.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          return rows(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  void insert(Compliance compliance) {
    this.database.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    this.database.beginTransaction();
    try {
      this.insertAdapter.insert(compliance);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  List<Compliance> loadAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Compliance", 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      return rows(_cursor);
    } finally {
      _cursor.close();
      // Released after the cursor is closed, since this query runs only once.
      _statement.release();
    }
  }

  /**
   * The rows of a query over the whole table.
   */
  private List<Compliance> rows(Cursor _cursor) {
    // Indexes are looked up by name once per query and throw if a column is missing, so a renamed
    // column fails here instead of filling the wrong field.
    final int _cursorIndexOfComplianceFlagId = CursorUtil.getColumnIndexOrThrow(_cursor, "complianceFlagId");
    final int _cursorIndexOfCompliant = CursorUtil.getColumnIndexOrThrow(_cursor, "compliant");
    final int _cursorIndexOfReasonCode = CursorUtil.getColumnIndexOrThrow(_cursor, "reasonCode");
    final List<Compliance> _result = new ArrayList<Compliance>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final Compliance _item;
      _item = new Compliance();
      final int _tmpComplianceFlagId;
      _tmpComplianceFlagId = _cursor.getInt(_cursorIndexOfComplianceFlagId);
      _item.setComplianceFlagId(_tmpComplianceFlagId);
      final boolean _tmpCompliant;
      final int _tmp;
      _tmp = _cursor.getInt(_cursorIndexOfCompliant);
      _tmpCompliant = _tmp != 0;
      _item.setCompliant(_tmpCompliant);
      final int _tmpReasonCode;
      _tmpReasonCode = _cursor.getInt(_cursorIndexOfReasonCode);
      _item.setReasonCode(_tmpReasonCode);
      _result.add(_item);
    }
    return _result;
  }
}
