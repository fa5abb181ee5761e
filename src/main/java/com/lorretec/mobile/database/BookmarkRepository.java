/*
 * Holds one shared BookmarkDao and its LiveData of all bookmarks. Writes are pushed onto AsyncTask
 * background threads so main-thread callers don't block, which means insert() and deleteAll()
 * return before the write is done.
 */
package com.lorretec.mobile.database;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.models.Bookmark;

import java.util.List;

public class BookmarkRepository {
  private static BookmarkRepository instance;

  private final BookmarkDao dao;
  private final LiveData<List<Bookmark>> allBookmarks;

  private BookmarkRepository() {
    dao = MdmDatabase.getInstance(MdmApplication.getContext()).bookmarkDao();
    allBookmarks = dao.getAll();
  }

  /**
   * Created on the first call and reused after that.
   */
  public static BookmarkRepository getInstance() {
    if (instance == null) {
      instance = new BookmarkRepository();
    }
    return instance;
  }

  public void deleteAll() {
    new DeleteAllTask(this.dao).execute();
  }

  public LiveData<List<Bookmark>> getAllBookmarks() {
    return allBookmarks;
  }

  public void insert(Bookmark[] certificate) {
    // The array becomes a single varargs element, so doInBackground() finds it whole at certs[0].
    new InsertBookmarkTask(this.dao).execute(certificate);
  }

  private static class InsertBookmarkTask extends AsyncTask<Bookmark[], Void, Void> {
    private final BookmarkDao dao;

    InsertBookmarkTask(BookmarkDao dao) {
      this.dao = dao;
    }
    @Override
    protected Void doInBackground(Bookmark[]... certs) {
      dao.insert(certs[0]);
      return null;
    }
  }

  private static class DeleteAllTask extends AsyncTask<Void, Void, Void> {
    private final BookmarkDao dao;

    DeleteAllTask(BookmarkDao dao) {
      this.dao = dao;
    }
    @Override
    protected Void doInBackground(Void... v) {
      dao.deleteAll();
      return null;
    }
  }
}
