/*
 * Room queries over the Bookmark table: an insert that skips conflicting rows, a clear, and an
 * observable read of all rows.
 */
package com.lorretec.mobile.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.lorretec.mobile.models.Bookmark;

import java.util.List;

@Dao
abstract class BookmarkDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract void insert(Bookmark[] certificates);

    @Query("DELETE FROM Bookmark")
    abstract void deleteAll();

    @Query("SELECT * FROM Bookmark")
    abstract LiveData<List<Bookmark>> getAll();

}
