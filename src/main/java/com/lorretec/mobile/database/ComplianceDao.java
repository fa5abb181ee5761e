package com.lorretec.mobile.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.lorretec.mobile.models.Compliance;

import java.util.List;

@Dao
abstract class ComplianceDao {
  @Query("SELECT * FROM Compliance")
  abstract LiveData<List<Compliance>> getAllLive();

  /**
   * Reads the rows now; blocks, so it runs off the main thread.
   */
  @Query("SELECT * FROM Compliance")
  abstract List<Compliance> loadAll();

  /**
   * REPLACE overwrites a stored row that clashes on a unique key instead of failing or skipping.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract void insert(Compliance c);
}
