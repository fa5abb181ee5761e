/*
 * Abstract base for the passcode form binding. It exposes the root LinearLayout and holds the
 * EnrolViewModel that a subclass binds.
 */
package com.lorretec.mobile.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.lorretec.mobile.viewmodels.EnrolViewModel;

public abstract class FormFragmentBinding extends ViewDataBinding {
    public final LinearLayout container;

    /**
     * Set through setViewModel. The subclass reads it when binding and inside its text and click
     * callbacks.
     */
    protected EnrolViewModel mViewModel;

    protected FormFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout container) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
    }
    public abstract void setViewModel(EnrolViewModel viewModel);

}
