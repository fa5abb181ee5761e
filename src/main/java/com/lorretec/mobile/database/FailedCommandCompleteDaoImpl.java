/*
 * Stores and reads failed-command-complete rows through Room with four operations: an insert that
 * skips conflicting rows, a delete by command id, a live read of the whole table and a blocking
 * read of the whole table. Dates are kept as long millisecond timestamps via DateConverter, and a
 * null date travels as SQL NULL both ways. The insert and the delete each run in their own
 * transaction, and both reads map rows through rows.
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

import com.lorretec.mobile.models.FailedCommandComplete;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public final class FailedCommandCompleteDaoImpl extends FailedCommandCompleteDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<FailedCommandComplete> insertAdapter;

  private final SharedSQLiteStatement deleteStatement;

  public FailedCommandCompleteDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<FailedCommandComplete>(database) {
      @Override
      public String createQuery() {
        // OR IGNORE means inserting a row that conflicts with one already stored leaves the stored
        // row as it was and reports no error.
        return "INSERT OR IGNORE INTO `FailedCommandComplete` (`commandId`,`dateCompleted`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FailedCommandComplete entity) {
        statement.bindLong(1, entity.getCommandId());
        final Long _tmp;
        // A null date becomes a null Long, which has to be bound with bindNull because bindLong
        // takes a primitive and unboxing null would throw.
        _tmp = DateConverter.toTimestamp(entity.getDateCompleted());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
      }
    };
    // Compiled once and shared; each delete acquires it, binds the id and hands it back.
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FailedCommandComplete WHERE commandId=?";
        return _query;
      }
    };
  }

  @Override
  LiveData<List<FailedCommandComplete>> observeAll() {
    final String _sql = "SELECT * FROM FailedCommandComplete";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Reruns the query each time the table is invalidated while observed; the insert and the
    // delete here both cause that.
    return this.database.getInvalidationTracker().createLiveData(new String[] {"FailedCommandComplete"}, false, new Callable<List<FailedCommandComplete>>() {
      @Override
      public List<FailedCommandComplete> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          return rows(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement outlives single runs of call, so it is released only when this callable is
        // garbage-collected.
        _statement.release();
      }
    });
  }

  @Override
  void insert(FailedCommandComplete failedCommandComplete) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.insertAdapter.insert(failedCommandComplete);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  void deleteByCommandId(long commandId) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteStatement.acquire();
    int _argIndex = 1;
    // The id is bound before the transaction opens; deleting an id with no row changes nothing and
    // raises no error.
    _stmt.bindLong(_argIndex, commandId);
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // Runs after endTransaction, so the statement goes back even when the delete throws.
      this.deleteStatement.release(_stmt);
    }
  }

  @Override
  List<FailedCommandComplete> loadAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM FailedCommandComplete", 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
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
  private List<FailedCommandComplete> rows(Cursor _cursor) {
    final int _cursorIndexOfCommandId = CursorUtil.getColumnIndexOrThrow(_cursor, "commandId");
    final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateCompleted");
    final List<FailedCommandComplete> _result = new ArrayList<FailedCommandComplete>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final FailedCommandComplete _item;
      _item = new FailedCommandComplete();
      final long _tmpCommandId;
      _tmpCommandId = _cursor.getLong(_cursorIndexOfCommandId);
      _item.setCommandId(_tmpCommandId);
      final Date _tmpDateCompleted;
      final Long _tmp;
      // Checked first because getLong returns a primitive and cannot give null; a NULL column thus
      // yields a null Date.
      if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
        _tmp = null;
      } else {
        _tmp = _cursor.getLong(_cursorIndexOfDateCompleted);
      }
      _tmpDateCompleted = DateConverter.toDate(_tmp);
      _item.setDateCompleted(_tmpDateCompleted);
      _result.add(_item);
    }
    return _result;
  }
}
