/*
 * Keeps the stored geofences through Room with four operations: a batch insert that overwrites any
 * conflicting row, a delete of the whole table, a live read of all rows and a blocking read of all
 * rows. Coordinates are stored as doubles and the radius is read back as a float, and both reads
 * build objects through rows. Each write runs in one transaction, so a batch insert either lands
 * fully or not at all.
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

import com.lorretec.mobile.models.Geofence;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class GeofenceDaoImpl extends GeofenceDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Geofence> insertAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public GeofenceDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<Geofence>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE lets a geofence that conflicts with a stored one replace it instead of
        // failing the batch.
        return "INSERT OR REPLACE INTO `Geofence` (`geofenceId`,`latitude`,`longitude`,`radius`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Geofence entity) {
        statement.bindLong(1, entity.getGeofenceId());
        statement.bindDouble(2, entity.getLatitude());
        statement.bindDouble(3, entity.getLongitude());
        statement.bindDouble(4, entity.getRadius());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // No WHERE clause: every geofence row is removed, and no argument is bound.
        final String _query = "DELETE FROM Geofence";
        return _query;
      }
    };
  }

  @Override
  LiveData<List<Geofence>> observeAll() {
    final String _sql = "SELECT * FROM Geofence";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Reruns on each invalidation while observed, so both insertAll and deleteAll push a fresh
    // list; after deleteAll the list is empty, not null.
    return this.database.getInvalidationTracker().createLiveData(new String[] {"Geofence"}, false, new Callable<List<Geofence>>() {
      @Override
      public List<Geofence> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          return rows(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released when the callable is collected, since every rerun reuses this query.
        _statement.release();
      }
    });
  }

  @Override
  void insertAll(Geofence[] geofences) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Inserts each array element with the one compiled statement; an empty array writes nothing
      // but still commits.
      this.insertAdapter.insert(geofences);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  void deleteAll() {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // Handed back after the transaction ends, whether the delete succeeded or threw.
      this.deleteAllStatement.release(_stmt);
    }
  }

  @Override
  List<Geofence> loadAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Geofence", 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      return rows(_cursor);
    } finally {
      _cursor.close();
      // One-shot query, so it is released right after its cursor closes.
      _statement.release();
    }
  }

  /**
   * The rows of a query over the whole table.
   */
  private List<Geofence> rows(Cursor _cursor) {
    final int _cursorIndexOfGeofenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "geofenceId");
    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
    final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
    // Sized to the row count; an empty table gives an empty list.
    final List<Geofence> _result = new ArrayList<Geofence>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final Geofence _item;
      _item = new Geofence();
      final int _tmpGeofenceId;
      _tmpGeofenceId = _cursor.getInt(_cursorIndexOfGeofenceId);
      _item.setGeofenceId(_tmpGeofenceId);
      final double _tmpLatitude;
      _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
      _item.setLatitude(_tmpLatitude);
      final double _tmpLongitude;
      _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
      _item.setLongitude(_tmpLongitude);
      final float _tmpRadius;
      // The radius column is read with getFloat, so it comes back at float precision whatever was
      // bound.
      _tmpRadius = _cursor.getFloat(_cursorIndexOfRadius);
      _item.setRadius(_tmpRadius);
      _result.add(_item);
    }
    return _result;
  }
}
