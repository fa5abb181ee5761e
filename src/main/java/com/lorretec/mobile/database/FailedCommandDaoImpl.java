/*
 * Persists failed commands through Room and lets callers read them back live or at once. A command
 * is matched by its commandId for batch delete and batch update, while deleteByType removes every
 * row of one numeric type, and inserts skip rows that conflict with one already stored. Dates go
 * through DateConverter as nullable millisecond timestamps, and a null json is stored as NULL.
 * Every write runs in its own transaction, and both reads map the cursor through rows.
 */
package com.lorretec.mobile.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorretec.mobile.models.FailedCommand;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public final class FailedCommandDaoImpl extends FailedCommandDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<FailedCommand> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<FailedCommand> deleteByIdAdapter;

  private final EntityDeletionOrUpdateAdapter<FailedCommand> updateAdapter;

  private final SharedSQLiteStatement deleteByTypeStatement;

  public FailedCommandDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<FailedCommand>(database) {
      @Override
      public String createQuery() {
        // Six placeholders are filled by bind in this column order; a conflicting row is skipped,
        // so insert never overwrites a stored command, while updateAll rewrites stored ones.
        return "INSERT OR IGNORE INTO `FailedCommand` (`commandId`,`commandType`,`dateAdded`,`dateLastAttempted`,`attempts`,`json`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FailedCommand entity) {
        statement.bindLong(1, entity.getCommandId());
        statement.bindLong(2, entity.getCommandType());
        final Long _tmp;
        // Dates become nullable Longs; a null one goes through bindNull, since unboxing a null
        // Long for bindLong would throw.
        _tmp = DateConverter.toTimestamp(entity.getDateAdded());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.toTimestamp(entity.getDateLastAttempted());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp_1);
        }
        statement.bindLong(5, entity.getAttempts());
        // A missing json is bound as SQL NULL and comes back as null from rows.
        if (entity.getJson() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getJson());
        }
      }
    };
    // Only commandId is bound, so deleting an object removes the row that carries its id, whatever
    // its other fields hold.
    this.deleteByIdAdapter = new EntityDeletionOrUpdateAdapter<FailedCommand>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `FailedCommand` WHERE `commandId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FailedCommand entity) {
        statement.bindLong(1, entity.getCommandId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<FailedCommand>(database) {
      @Override
      public String createQuery() {
        // Seven placeholders: the first six set every column and the seventh selects the row, both
        // from the same commandId, so the id itself never changes. A command with no stored row is
        // not inserted, and OR IGNORE skips a row whose update would break a constraint.
        return "UPDATE OR IGNORE `FailedCommand` SET `commandId` = ?,`commandType` = ?,`dateAdded` = ?,`dateLastAttempted` = ?,`attempts` = ?,`json` = ? WHERE `commandId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FailedCommand entity) {
        statement.bindLong(1, entity.getCommandId());
        statement.bindLong(2, entity.getCommandType());
        final Long _tmp;
        _tmp = DateConverter.toTimestamp(entity.getDateAdded());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.toTimestamp(entity.getDateLastAttempted());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp_1);
        }
        statement.bindLong(5, entity.getAttempts());
        if (entity.getJson() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getJson());
        }
        statement.bindLong(7, entity.getCommandId());
      }
    };
    this.deleteByTypeStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Removes every row of the given type in one statement; the type is the plain int value,
        // matched exactly.
        final String _query = "DELETE FROM FailedCommand WHERE commandType=?";
        return _query;
      }
    };
  }

  @Override
  void deleteAll(FailedCommand[] failedCommands) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // handleMultiple runs the bound delete once for each array element inside this one
      // transaction, so either all the deletions stay or, if one throws, none do; an empty array
      // deletes nothing.
      this.deleteByIdAdapter.handleMultiple(failedCommands);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  void deleteByType(int commandType) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteByTypeStatement.acquire();
    int _argIndex = 1;
    // Bound before the transaction starts; the statement is handed back in the finally block even
    // when the delete throws.
    _stmt.bindLong(_argIndex, commandType);
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteByTypeStatement.release(_stmt);
    }
  }

  @Override
  LiveData<List<FailedCommand>> observeAll() {
    final String _sql = "SELECT * FROM FailedCommand";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Reruns on every invalidation of the table while observed, so each of the writes here pushes
    // a fresh list to observers.
    return this.database.getInvalidationTracker().createLiveData(new String[] {"FailedCommand"}, false, new Callable<List<FailedCommand>>() {
      @Override
      public List<FailedCommand> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          return rows(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the callable is collected, because each rerun reuses this query.
        _statement.release();
      }
    });
  }

  @Override
  void insert(FailedCommand failedCommand) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.insertAdapter.insert(failedCommand);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  void updateAll(FailedCommand[] failedCommands) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Applies one update per element inside a single transaction; a failure partway also rolls
      // back the earlier updates.
      this.updateAdapter.handleMultiple(failedCommands);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  List<FailedCommand> loadAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM FailedCommand", 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      return rows(_cursor);
    } finally {
      _cursor.close();
      // Released here, after the cursor, because this query runs once.
      _statement.release();
    }
  }

  /**
   * The rows of a query over the whole table.
   */
  private List<FailedCommand> rows(Cursor _cursor) {
    final int _cursorIndexOfCommandId = CursorUtil.getColumnIndexOrThrow(_cursor, "commandId");
    final int _cursorIndexOfCommandType = CursorUtil.getColumnIndexOrThrow(_cursor, "commandType");
    final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
    final int _cursorIndexOfDateLastAttempted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateLastAttempted");
    final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
    final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
    // An empty table yields an empty list; if any of the six columns is missing,
    // getColumnIndexOrThrow above throws instead.
    final List<FailedCommand> _result = new ArrayList<FailedCommand>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final FailedCommand _item;
      _item = new FailedCommand();
      final long _tmpCommandId;
      _tmpCommandId = _cursor.getLong(_cursorIndexOfCommandId);
      _item.setCommandId(_tmpCommandId);
      final int _tmpCommandType;
      _tmpCommandType = _cursor.getInt(_cursorIndexOfCommandType);
      _item.setCommandType(_tmpCommandType);
      final Date _tmpDateAdded;
      final Long _tmp;
      // NULL is checked before getLong, which returns a primitive, so a missing date reaches
      // DateConverter as null and the item gets a null Date.
      if (_cursor.isNull(_cursorIndexOfDateAdded)) {
        _tmp = null;
      } else {
        _tmp = _cursor.getLong(_cursorIndexOfDateAdded);
      }
      _tmpDateAdded = DateConverter.toDate(_tmp);
      _item.setDateAdded(_tmpDateAdded);
      final Date _tmpDateLastAttempted;
      final Long _tmp_1;
      if (_cursor.isNull(_cursorIndexOfDateLastAttempted)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = _cursor.getLong(_cursorIndexOfDateLastAttempted);
      }
      _tmpDateLastAttempted = DateConverter.toDate(_tmp_1);
      _item.setDateLastAttempted(_tmpDateLastAttempted);
      final int _tmpAttempts;
      _tmpAttempts = _cursor.getInt(_cursorIndexOfAttempts);
      _item.setAttempts(_tmpAttempts);
      final String _tmpJson;
      _tmpJson = _cursor.getString(_cursorIndexOfJson);
      _item.setJson(_tmpJson);
      _result.add(_item);
    }
    return _result;
  }
}
