/*
 * A bookmark with an id, a title and a URL that sorts by title ignoring case and gets its icon
 * through AbstractIconItem. The icon URL is the GET_BOOKMARK_ICON endpoint with the id as the "id"
 * query parameter, and the local icon file sits in the app's files directory under a name built
 * from the id.
 */
package com.lorretec.mobile.models;

import androidx.annotation.NonNull;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.enums.ServerCommand;
import com.lorretec.mobile.util.EndpointUrl;
import com.lorretec.mobile.util.QueryParam;

import java.io.File;

public final class Bookmark extends AbstractIconItem implements Comparable<Bookmark> {
    private int bookmarkId;
    private String title;
    private String url;

    @Override
    public int compareTo(@NonNull Bookmark other) {
        // Throws NullPointerException if either title is still null, since title has no default.
        return title.compareToIgnoreCase(other.title);
    }


    public int getBookmarkId() {
        return bookmarkId;
    }


    public String getTitle() {
        return title;
    }


    public String getUrl() {
        return url;
    }


    public void setBookmarkId(int bookmarkId) {
        this.bookmarkId = bookmarkId;
    }


    public void setTitle(@NonNull String title) {
        this.title = title;
    }


    public void setUrl(@NonNull String url) {
        this.url = url;
    }

    @NonNull
    @Override
    public String getIconFilename() {
        // For id 7 the path is the files directory plus "bookmarkicon7", so each bookmark id has
        // its own icon file.
        return new File(MdmApplication.getContext().getFilesDir(), "bookmarkicon" + bookmarkId).getAbsolutePath();
    }

    @NonNull
    @Override
    protected String getIconUrl() {
        return EndpointUrl.buildUrl(ServerCommand.GET_BOOKMARK_ICON, new QueryParam("id", bookmarkId));
    }
}
