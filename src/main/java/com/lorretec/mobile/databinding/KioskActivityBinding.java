/*
 * Exposes the kiosk screen's list view and root layout, and inflates the kiosk_activity layout
 * into a binding of this type. Both inflate overloads pass no parent and do not attach, so the
 * caller must add the root view itself.
 */
package com.lorretec.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorretec.mobile.R;

public abstract class KioskActivityBinding extends ViewDataBinding {

    // views
    public final ListView kioskListView;
    public final LinearLayout kioskRoot;

    protected KioskActivityBinding(final Object _bindingComponent, final View _root, final int _localFieldCount
            , final ListView kioskListView
            , final SwipeRefreshLayout kioskSwipe
            , final LinearLayout kioskRoot
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.kioskListView = kioskListView;
        this.kioskRoot = kioskRoot;
    }

    /**
     * Uses the process-wide default DataBindingComponent held by DataBindingUtil.
     */
    public static KioskActivityBinding inflate(final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Takes an explicit component instead of the default.
     */
    @Deprecated
    public static KioskActivityBinding inflate(final LayoutInflater inflater,
                                                     final Object component) {
        return (KioskActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.kiosk_activity, null, false, component);
    }
}
