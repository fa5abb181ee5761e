/*
 * Room queries over the AppPermission table, plus replaceAll(), which clears the table and then
 * writes a new set of rows.
 */
package com.lorretec.mobile.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.lorretec.mobile.models.AppPermission;

import java.util.List;

@Dao
abstract class AppPermissionDao {
  @Insert(onConflict = OnConflictStrategy.IGNORE)
  abstract void insert(AppPermission[] perms);

  @Query("DELETE FROM AppPermission")
  abstract void deleteAll();

  @Query("SELECT * FROM AppPermission")
  abstract LiveData<List<AppPermission>> getAll();

  /**
   * Reads the rows now; blocks, so it runs off the main thread.
   */
  @Query("SELECT * FROM AppPermission")
  abstract List<AppPermission> loadAll();

  /**
   * Clearing first means the IGNORE insert can only skip rows that conflict within perms itself,
   * not rows left from before.
   */
  void replaceAll(AppPermission[] perms) {
    deleteAll();
    insert(perms);
  }
}
