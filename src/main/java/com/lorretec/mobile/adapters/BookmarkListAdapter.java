/*
 * Feeds bookmark rows to a list view, reading the view model's LiveData value on every call, so
 * rows reflect its current list. Row views are reused through the binding stored in their tag.
 * Each row's icon comes from the bookmark, with a bundled drawable as fallback.
 */
package com.lorretec.mobile.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;

import com.lorretec.mobile.R;
import com.lorretec.mobile.compliance.Action;
import com.lorretec.mobile.databinding.BookmarkBinding;
import com.lorretec.mobile.models.Bookmark;
import com.lorretec.mobile.viewmodels.BookmarksViewModel;

import java.util.List;
import java.util.Objects;

/**
 * Rows come from the view model's bookmark LiveData. As an Action, execute only redraws
 * the list.
 */
public class BookmarkListAdapter extends BaseAdapter implements Action
{
    private final Activity activity;
    private final LiveData<List<Bookmark>> bookmarks;

    public BookmarkListAdapter(Activity activity, BookmarksViewModel viewModel)
    {

        this.activity = activity;
        // The LiveData itself is kept, not its list, so a new value is picked up on the next
        // redraw.
        this.bookmarks = viewModel.getBookmarks();
    }

    @Override
    public void execute()
    {
        this.notifyDataSetChanged();
    }

    public int getCount()
    {
        // A null value counts as zero rows, so getItem and getView are not asked for positions in
        // that case.
        return bookmarks.getValue() == null ? 0 : bookmarks.getValue().size();
    }

    public Object getItem(int position)
    {
        // Throws NullPointerException if the value is null when called.
        return Objects.requireNonNull(bookmarks.getValue()).get(position);
    }

    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        BookmarkBinding binding;

        // A fresh view is inflated and bound once; its binding is stored in the tag so recycled
        // views skip the inflate.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(activity).inflate(R.layout.bookmark_list_item_view, null);
            binding = DataBindingUtil.bind(convertView);
            convertView.setTag(binding);
        }
        else
        {
            binding = (BookmarkBinding) convertView.getTag();
        }

        Bookmark bookmark = Objects.requireNonNull(bookmarks.getValue()).get(position);
        binding.setBookmark(bookmark);


        // The adapter is passed as the Action argument; a null bitmap falls back to the dark
        // bookmark drawable.
        Bitmap bitmap = bookmark.getIconBitmap(this);
        if (bitmap == null)
        {
            bitmap = BitmapFactory.decodeResource(parent.getResources(), R.drawable.icon_bookmark_dark);
        }

        binding.setIcon(new BitmapDrawable(parent.getResources(), bitmap));

        return convertView;
    }
}
