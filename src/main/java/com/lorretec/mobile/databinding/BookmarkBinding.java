/*
 * Declares the typed binding for a bookmark row with two variables, a Bookmark and a
 * BitmapDrawable icon, which the concrete subclass writes into its views when either setter is
 * called.
 */
package com.lorretec.mobile.databinding;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorretec.mobile.models.Bookmark;

public abstract class BookmarkBinding extends ViewDataBinding {
  protected Bookmark mBookmark;

  protected BitmapDrawable mIcon;

  protected BookmarkBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setIcon(@Nullable BitmapDrawable icon);

  public abstract void setBookmark(@Nullable Bookmark bookmark);
}
