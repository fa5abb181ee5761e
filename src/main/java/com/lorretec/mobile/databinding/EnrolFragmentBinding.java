package com.lorretec.mobile.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lorretec.mobile.viewmodels.EnrolViewModel;

/**
 * Base for the enrol_phase_1 binding. It exposes the prompt and the root container and holds the
 * EnrolViewModel that the implementation reads on every bind.
 */
public abstract class EnrolFragmentBinding extends ViewDataBinding {
    public final TextView enrolPrompt;

    public final LinearLayout container;

    protected EnrolViewModel mViewModel;

    protected EnrolFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView enrolPrompt, LinearLayout container) {
        super(_bindingComponent, _root, _localFieldCount);
        this.enrolPrompt = enrolPrompt;
        this.container = container;
    }

    public abstract void setViewModel(EnrolViewModel viewModel);
}
