package com.lorretec.mobile.manager;

import com.lorretec.mobile.database.BookmarkRepository;
import com.lorretec.mobile.enums.EnrolmentStatus;
import com.lorretec.mobile.holders.EnrolmentState;
import com.lorretec.mobile.models.Bookmark;
import com.lorretec.mobile.models.Enrolment;
import com.lorretec.mobile.settings.Settings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager to synchronise bookmarks with the persistence layer and remove orphaned files when
 * needed.
 */
public final class BookmarkManager {

    private static BookmarkManager instance;

    private BookmarkManager() {
        EventBus.getDefault().register(this);
    }

    /**
     * Passes the ids of the bookmarks being saved so icons for any other id are treated as
     * orphaned.
     */
    private void saveBookmarkIcons(Bookmark[] bookmarks) {
        List<Integer> idList = new ArrayList<>();

        for (Bookmark bookmark : bookmarks) {
            idList.add(bookmark.getBookmarkId());
        }

        Settings.deleteOrphanedFiles("bookmarkicon", idList);
    }

    public static BookmarkManager getInstance() {
        if (instance == null) {
            instance = new BookmarkManager();
        }
        return instance;
    }

    public void clearBookmarks() {
        BookmarkRepository.getInstance().deleteAll();
    }

    /**
     * Saves a set of bookmarks and deletes any stored icons not associated with at least one
     * bookmark.
     *
     * @param bookmarks The bookmark objects to insert.
     */
    public synchronized void saveBookmarks(Bookmark[] bookmarks) {
        // Inserted before the icon cleanup so the stored bookmarks and kept icons refer to the
        // same id set.
        BookmarkRepository.getInstance().insert(bookmarks);
        saveBookmarkIcons(bookmarks);
    }

    @Subscribe
    public void onEnrolmentStatusChanged(EnrolmentState enrolmentState) {
        // The event's own contents are ignored; the current status is read from Enrolment instead.
        if (Enrolment.getEnrolmentStatus() == EnrolmentStatus.UNENROLLED) {
            BookmarkRepository.getInstance().deleteAll();
        }
    }

}
