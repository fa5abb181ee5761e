/*
 * Room queries over the Certificate table: a blocking read and a LiveData read of all rows, an
 * insert that skips conflicting rows, and a delete that matches rows by primary key.
 */
package com.lorretec.mobile.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.lorretec.mobile.models.Certificate;

import java.util.List;

@Dao
abstract class CertificateDao {
  @Insert(onConflict = OnConflictStrategy.IGNORE)
  abstract void insert(List<Certificate> certificates);

  @Delete
  abstract void delete(List<Certificate> certificates);

  @Query("SELECT * FROM Certificate")
  abstract List<Certificate> getAll();

  @Query("SELECT * FROM Certificate")
  abstract LiveData<List<Certificate>> getAllLive();
}
