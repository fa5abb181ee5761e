/*
 * Base binding for the setup layout. It exposes the action button and root layout to callers and
 * holds the SetupViewModel, while binding that view model is left to the subclass's setViewModel.
 */
package com.lorretec.mobile.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lorretec.mobile.viewmodels.SetupViewModel;

public abstract class AbstractSetupBinding extends ViewDataBinding {
  public final Button actionButton;

  public final LinearLayout rootLayout;

  /**
   * Written by the subclass's setViewModel and read each time bindings run or a click arrives.
   */
  protected SetupViewModel mViewModel;

  protected AbstractSetupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button actionButton, TextView setupHeading, LinearLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.rootLayout = rootLayout;
  }

  public abstract void setViewModel(SetupViewModel setupViewModel);
}
