/*
 * Abstract binding for the home_fragment layout. It holds the layout's views as public fields,
 * along with the HomeViewModel, and offers inflate methods that create the layout and its binding
 * in one step. A concrete subclass must implement setViewModel.
 */
package com.lorretec.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lorretec.mobile.R;
import com.lorretec.mobile.viewmodels.HomeViewModel;
import com.lorretec.mobile.views.ComplianceItemView;

public abstract class HomeFragmentBinding extends ViewDataBinding {
    public final ImageView statusIcon;

    public final TextView titleText;

    public final ImageView actionIcon;

    public final LinearLayout contentLayout;

    public final ComplianceItemView complianceItem;

    public final TextView subtitleText;

    public final RelativeLayout rootLayout;

    public final TextView detailText;

    /**
     * Protected so that the subclass can read it while binding.
     */
    protected HomeViewModel viewModel;

    protected HomeFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView statusIcon, TextView titleText, ImageView actionIcon, LinearLayout contentLayout,
        ComplianceItemView complianceItem, TextView titleText1, TextView subtitleText, RelativeLayout rootLayout,
        ImageView statusIcon1, TextView detailText) {
        // _localFieldCount goes to ViewDataBinding, which sizes its observer slots from it.
        super(_bindingComponent, _root, _localFieldCount);
        this.statusIcon = statusIcon;
        this.titleText = titleText;
        this.actionIcon = actionIcon;
        this.contentLayout = contentLayout;
        this.complianceItem = complianceItem;
        this.subtitleText = subtitleText;
        this.rootLayout = rootLayout;
        this.detailText = detailText;
    }

    public static HomeFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent from DataBindingUtil, so callers need not pass
        // one.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static HomeFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // inflateInternal inflates R.layout.home_fragment into root, attaching it only when
        // attachToRoot is true. It returns the binding created for that layout, cast to this type.
        return (HomeFragmentBinding)inflateInternal(inflater, R.layout.home_fragment, root, attachToRoot, component);
    }

    public abstract void setViewModel(HomeViewModel viewModel);

}
