/*
 * Declares the typed binding for the about_fragment layout, which holds an AboutViewModel in the
 * about variable for the concrete subclass to apply to the views. Both inflate overloads reach
 * ViewDataBinding.inflateInternal with that layout, using either the default or a given binding
 * component.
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
import com.lorretec.mobile.viewmodels.AboutViewModel;

public abstract class AboutFragmentBinding extends ViewDataBinding {
  /**
   * Set only through setAbout and read when bindings execute; it may be null.
   */
  protected AboutViewModel mAbout;

  protected AboutFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setAbout(@Nullable AboutViewModel about);

  @NonNull
  public static AboutFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AboutFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.about_fragment, root, attachToRoot, component);
  }
}
