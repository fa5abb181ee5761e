/*
 * Binds a Bookmark's title and URL, plus a separate icon drawable, into one row of views. Each
 * setter stores its value, sets its own dirty bit and requests a rebind; executeBindings then
 * updates only the views whose inputs changed. The bits are 0x1 for the bookmark, 0x2 for the icon
 * and 0x4 for a full refresh. The masks 0x5 and 0x6 each combine one input with the refresh bit.
 */
package com.lorretec.mobile.databinding;

import android.graphics.drawable.BitmapDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lorretec.mobile.BR;
import com.lorretec.mobile.models.Bookmark;

public class BookmarkBindingImpl extends BookmarkBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final LinearLayout root;
    @NonNull
    private final ImageView iconView;
    @NonNull
    private final TextView titleView;
    @NonNull
    private final TextView urlView;

    // 0x1: bookmark changed, 0x2: icon changed, 0x4: full refresh
    private long dirtyFlags = -1L;

    public BookmarkBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: index 0 is the row root, followed by the icon, title and URL views in that
        // order.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private BookmarkBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
        );
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.iconView = (ImageView) bindings[1];
        this.iconView.setTag(null);
        this.titleView = (TextView) bindings[2];
        this.titleView.setTag(null);
        this.urlView = (TextView) bindings[3];
        this.urlView.setTag(null);
        setRootTag(root);
        // Sets only the full-refresh bit, which both the 0x5 and 0x6 masks include, so the first
        // pass fills every view.
        invalidateAll();
    }

    @Override
    public void setIcon(@Nullable BitmapDrawable Icon) {
        this.mIcon = Icon;
        synchronized (this) {
            // Example: after a pass clears all bits, setIcon alone leaves 0x2. Since 0x2 & 0x6 is
            // non-zero and 0x2 & 0x5 is zero, only the image is reset.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setBookmark(@Nullable Bookmark Bookmark) {
        this.mBookmark = Bookmark;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for an unknown id, which tells the caller the variable is not part of this
        // layout.
        if (BR.icon == variableId) {
            setIcon((BitmapDrawable) variable);
            return true;
        }
        if (BR.bookmark == variableId) {
            setBookmark((Bookmark) variable);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Both fields are read after the lock is released. A setter that runs in between also sets
        // its bit, so a later pass applies that value again.
        Bookmark bookmark = this.mBookmark;
        BitmapDrawable icon = this.mIcon;
        String bookmarkUrl = null;
        String bookmarkTitle = null;

        if ((dirtyFlags & 0x5L) != 0) {
            // With a null bookmark both strings stay null, and the title and URL views are
            // cleared.
            if (bookmark != null) {
                // read bookmark.url
                bookmarkUrl = bookmark.getUrl();
                // read bookmark.title
                bookmarkTitle = bookmark.getTitle();
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // A null icon clears the image.
            ImageViewBindingAdapter.setImageDrawable(this.iconView, icon);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, bookmarkTitle);
            TextViewBindingAdapter.setText(this.urlView, bookmarkUrl);
        }
    }
}
