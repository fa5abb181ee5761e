/*
 * Declares the binding for the bookmarks_list_view_container layout, exposing its ListView and the
 * noItems TextView as public final fields set once in the constructor. It declares no data
 * variables, so callers use it only for typed access to views. The inflate overloads delegate to
 * ViewDataBinding.inflateInternal with the default or a supplied component.
 */
package com.lorretec.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorretec.mobile.R;

public abstract class BookmarksListViewContainerBinding extends ViewDataBinding {
  @NonNull
  public final ListView listView;

  @NonNull
  public final TextView noItems;

  protected BookmarksListViewContainerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ListView listView, TextView noItems) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listView = listView;
    this.noItems = noItems;
  }

  @NonNull
  public static BookmarksListViewContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BookmarksListViewContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.bookmarks_list_view_container, root, attachToRoot, component);
  }
}
