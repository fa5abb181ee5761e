/*
 * Declares the binding for the config_fragment layout. It exposes three NonScrollListView fields,
 * for kiosk apps, Wi-Fi networks and bookmarks, and holds a DeviceStatusViewModel in the config
 * variable. The concrete subclass implements setConfig, and the inflate overloads call
 * ViewDataBinding.inflateInternal with config_fragment and the default or a supplied component.
 */
package com.lorretec.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorretec.mobile.R;
import com.lorretec.mobile.viewmodels.DeviceStatusViewModel;
import com.lorretec.mobile.views.NonScrollListView;

public abstract class ConfigFragmentBinding extends ViewDataBinding {
  @NonNull
  public final NonScrollListView kioskAppsList;

  @NonNull
  public final NonScrollListView wifiList;

  @NonNull
  public final NonScrollListView bookmarksList;

  /**
   * Holds the last value passed to setConfig; it stays null until set.
   */
  protected DeviceStatusViewModel mConfig;

  protected ConfigFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NonScrollListView kioskAppsList, NonScrollListView wifiList, NonScrollListView bookmarksList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.kioskAppsList = kioskAppsList;
    this.wifiList = wifiList;
    this.bookmarksList = bookmarksList;
  }

  public abstract void setConfig(@Nullable DeviceStatusViewModel config);

  @NonNull
  public static ConfigFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConfigFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.config_fragment, root, attachToRoot, component);
  }
}
