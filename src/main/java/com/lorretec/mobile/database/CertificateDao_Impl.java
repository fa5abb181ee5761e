/*
 * Implements the Certificate queries against a RoomDatabase. Inserts go through an INSERT OR
 * IGNORE adapter and deletes through an adapter that matches on certificateBody, each taking a
 * whole list. getAll() reads the table once and releases its statement. getAllLive() wraps the
 * same row mapping in a LiveData callable that reruns after writes to Certificate.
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

import com.lorretec.mobile.models.Certificate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room data access for Certificate rows. Writes sit between __db.beginTransaction() and __db.endTransaction(), and reach
 * __db.setTransactionSuccessful() only when nothing threw.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CertificateDao_Impl extends CertificateDao {
  private final RoomDatabase __db;

  // Binds certificateBody and subject for each list element; either one binds NULL when its getter
  // returns null.
  private final EntityInsertionAdapter<Certificate> __insertionAdapterOfCertificate;

  // Finds rows by certificateBody alone; subject plays no part in the match.
  private final EntityDeletionOrUpdateAdapter<Certificate> __deletionAdapterOfCertificate;

  public CertificateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCertificate = new EntityInsertionAdapter<Certificate>(__db) {
      @Override
      public String createQuery() {
        // A row that breaks a table constraint is skipped, and the rest of the list still goes in.
        return "INSERT OR IGNORE INTO `Certificate` (`certificateBody`,`subject`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Certificate value) {
        if (value.getCertificateBody() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCertificateBody());
        }
        if (value.getSubject() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSubject());
        }
      }
    };
    this.__deletionAdapterOfCertificate = new EntityDeletionOrUpdateAdapter<Certificate>(__db) {
      @Override
      public String createQuery() {
        // Two certificates with the same body but different subjects remove the same row; a body
        // with no stored row deletes nothing and raises no error.
        return "DELETE FROM `Certificate` WHERE `certificateBody` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Certificate value) {
        // A null body binds NULL, and SQL equality with NULL matches no row, so such a certificate
        // deletes nothing.
        if (value.getCertificateBody() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCertificateBody());
        }
      }
    };
  }

  @Override
  void insert(final List<Certificate> certificates) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written inside one transaction; an empty list just opens and commits it.
      __insertionAdapterOfCertificate.insert(certificates);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void delete(final List<Certificate> certificates) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every certificate in the list is deleted within one beginTransaction()/endTransaction() pair.
      __deletionAdapterOfCertificate.handleMultiple(certificates);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  List<Certificate> getAll() {
    final String _sql = "SELECT * FROM Certificate";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This is a one-shot query, so _statement is released right after the cursor closes, unlike
    // the LiveData query, which keeps it.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are found by name once before the loop; a missing column throws.
      final int _cursorIndexOfCertificateBody = CursorUtil.getColumnIndexOrThrow(_cursor, "certificateBody");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      // Presized from getCount(); an empty table gives an empty list, never null.
      final List<Certificate> _result = new ArrayList<Certificate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Certificate _item;
        _item = new Certificate();
        final String _tmpCertificateBody;
        // getString() yields null for a NULL column, so a row stored with a null body comes back
        // with a null body.
        _tmpCertificateBody = _cursor.getString(_cursorIndexOfCertificateBody);
        _item.setCertificateBody(_tmpCertificateBody);
        final String _tmpSubject;
        _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
        _item.setSubject(_tmpSubject);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  LiveData<List<Certificate>> getAllLive() {
    final String _sql = "SELECT * FROM Certificate";
    // Reused by every run of the callable below; finalize() is where it is released.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches only the Certificate table, so an insert or delete through this DAO makes the
    // callable run again and post a new list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Certificate"}, false, new Callable<List<Certificate>>() {
      @Override
      public List<Certificate> call() {
        // Closed in finally, so each rerun gives its cursor back even if the mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCertificateBody = CursorUtil.getColumnIndexOrThrow(_cursor, "certificateBody");
          final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
          final List<Certificate> _result = new ArrayList<Certificate>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Certificate _item;
            _item = new Certificate();
            final String _tmpCertificateBody;
            _tmpCertificateBody = _cursor.getString(_cursorIndexOfCertificateBody);
            _item.setCertificateBody(_tmpCertificateBody);
            final String _tmpSubject;
            _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
            _item.setSubject(_tmpSubject);
            _result.add(_item);
          }
          return _result;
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
}
