/*
 * Declares the binding for the activity_main layout, with the bottom navigation view as a public
 * final field. inflate takes no parent and passes null and false, so the result is a standalone
 * root for the activity's content.
 */
package com.lorretec.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorretec.mobile.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public abstract class MainActivityBinding extends ViewDataBinding {
  @NonNull
  public final BottomNavigationView bottomNav;

  protected MainActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BottomNavigationView bottomNav) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomNav = bottomNav;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }
}
