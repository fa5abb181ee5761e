/*
 * Declares the layout for one launchable kiosk app: the public icon view plus two variables, the
 * app model and the kiosk view model. KioskLaunchAppBindingImpl implements the setters for both
 * variables.
 */
package com.lorretec.mobile.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.lorretec.mobile.models.KioskLaunchApp;
import com.lorretec.mobile.viewmodels.KioskViewModel;

public abstract class KioskLaunchAppBinding extends ViewDataBinding {

    // views
    public final ImageView iconView;
    // variables
    protected KioskLaunchApp kioskLaunchApp;
    protected KioskViewModel viewModel;

    protected KioskLaunchAppBinding(final Object _bindingComponent, final View _root, final int _localFieldCount
            , final ImageView iconView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconView = iconView;
    }
    /**
     * Setting either variable marks it dirty and requests a rebind in the implementation.
     */
    public abstract void setKioskLaunchApp(KioskLaunchApp KioskLaunchApp);
    public abstract void setViewModel(KioskViewModel ViewModel);
}
