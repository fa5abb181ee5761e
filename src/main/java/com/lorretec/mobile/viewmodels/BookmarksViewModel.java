package com.lorretec.mobile.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.lorretec.mobile.database.BookmarkRepository;
import com.lorretec.mobile.models.Bookmark;

import java.util.List;

/**
 * ViewModel for the Bookmarks screen, responsible for exposing the live list of bookmarks.
 */
public class BookmarksViewModel extends ViewModel {

    private final LiveData<List<Bookmark>> bookmarks;

    /**
     * Initialises the view model and subscribes to the full bookmark list from the repository.
     */
    public BookmarksViewModel() {
        // The repository LiveData is fetched once at construction, and getBookmarks always returns
        // this same instance to every observer.
        bookmarks = BookmarkRepository.getInstance().getAllBookmarks();
    }

    /**
     * Returns the live list of all bookmarks.
     *
     * @return the bookmarks live data
     */
    public LiveData<List<Bookmark>> getBookmarks() {
        return bookmarks;
    }
}
