/*
 * Binds a fixed item position to a long-click callback, and returns the callback's boolean to
 * Android unchanged, which tells the framework whether the long click was consumed.
 */
package com.lorretec.mobile.listeners;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {

    final ItemLongClickListener.ItemLongClickCallback callback;
    final int position;

    public ItemLongClickListener(ItemLongClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        return callback.onItemLongClick(position, v);
    }

    public interface ItemLongClickCallback {

        boolean onItemLongClick(int position, View clickedViewItem);

    }

}
