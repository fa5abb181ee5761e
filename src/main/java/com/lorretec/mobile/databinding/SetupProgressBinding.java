/*
 * Declares the setup progress layout's views (a progress bar, title and message texts, and their
 * container) and the SetupViewModel variable. SetupProgressBindingImpl binds that variable to the
 * views.
 */
package com.lorretec.mobile.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lorretec.mobile.viewmodels.SetupViewModel;

public abstract class SetupProgressBinding extends ViewDataBinding {

    // views
    public final ProgressBar progressBar;
    public final TextView titleText;
    public final TextView messageText;
    public final LinearLayout container;
    // variables
    protected SetupViewModel viewModel;

    protected SetupProgressBinding(final Object _bindingComponent, final View _root, final int _localFieldCount
            , final ProgressBar progressBar
            , final TextView titleText
            , final TextView messageText
            , final TextView promptText
            , final LinearLayout container
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.messageText = messageText;
        this.container = container;
    }
    /**
     * The implementation stores the model and schedules a rebind that rereads its three LiveData
     * values.
     */
    public abstract void setViewModel(SetupViewModel ViewModel);
}
