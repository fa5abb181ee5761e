/*
 * Binds a fixed item position to a click callback, so one shared callback can tell which item was
 * tapped; each instance keeps the position it was given at construction.
 */
package com.lorretec.mobile.listeners;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {

    final ItemClickListener.ItemClickCallback callback;
    final int position;

    public ItemClickListener(ItemClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        callback.onItemClick(position, v);
    }

    public interface ItemClickCallback {

        void onItemClick(int position, View clickedViewItem);

    }

}
