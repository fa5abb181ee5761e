/*
 * Binds one kiosk app entry: it shows the app's name and icon and forwards taps on the row to the
 * kiosk view model. Setting either variable sets a dirty bit and requests a rebind, after which
 * executeBindings copies the app's name and icon into the views. One click listener calls back
 * into onItemClick, which reads both variables at tap time. Nothing is observed, so changes inside
 * a KioskLaunchApp appear only after the app is set again or the binding is invalidated.
 */
package com.lorretec.mobile.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lorretec.mobile.BR;
import com.lorretec.mobile.listeners.ItemClickListener;
import com.lorretec.mobile.models.KioskLaunchApp;
import com.lorretec.mobile.viewmodels.KioskViewModel;

public class KioskLaunchAppBindingImpl extends KioskLaunchAppBinding implements ItemClickListener.ItemClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * With no id table, every view is found by binding tag: the root at slot 0, the icon at slot 1
     * and the name text at slot 2.
     */
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final RelativeLayout appRoot;
    private final TextView appNameText;
    // listeners
    private final View.OnClickListener appClickListener;
    // dirty flag
    private long mDirtyFlags = -1L;

    public KioskLaunchAppBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3,
                sIncludes, sViewsWithIds));
    }
    private KioskLaunchAppBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[1]
        );
        this.appRoot = (RelativeLayout) bindings[0];
        this.appRoot.setTag(null);
        this.appNameText = (TextView) bindings[2];
        this.appNameText.setTag(null);
        this.iconView.setTag(null);
        setRootTag(root);
        // listeners
        this.appClickListener = new ItemClickListener(this, 1);
        invalidateAll();
    }

    /**
     * Accepts kioskLaunchApp and viewModel; any other id returns false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.kioskLaunchApp == variableId) {
            setKioskLaunchApp((KioskLaunchApp) variable);
            return true;
        }
        if (BR.viewModel == variableId) {
            setViewModel((KioskViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bit 0x1 marks a new app, 0x2 a new view model and 0x4 a full refresh.
     */
    @Override
    public void setKioskLaunchApp(KioskLaunchApp KioskLaunchApp) {
        this.kioskLaunchApp = KioskLaunchApp;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    /**
     * Bit 0x2 is in no mask in executeBindings, so a new view model changes no views. The new
     * model takes effect on the next tap.
     */
    @Override
    public void setViewModel(KioskViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Passes the current app, which may be null, to onLaunchApp. A tap while no view model is set
     * does nothing.
     */
    @Override
    public final void onItemClick(int sourceId, View callbackArg_0) {
        // kioskLaunchApp
        KioskLaunchApp kioskLaunchApp = this.kioskLaunchApp;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        KioskViewModel viewModel = this.viewModel;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.onLaunchApp(kioskLaunchApp);
        }
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        KioskLaunchApp kioskLaunchApp = this.kioskLaunchApp;
        CharSequence kioskLaunchAppAppName = null;
        Drawable kioskLaunchAppAppIcon = null;

        // Mask 0x5 covers a new app (0x1) or a full refresh (0x4). With a null app, both values
        // stay null and the name and icon are cleared.
        if ((dirtyFlags & 0x5L) != 0 && kioskLaunchApp != null) {
                // read kioskLaunchApp.appIcon
                kioskLaunchAppAppIcon = kioskLaunchApp.getAppIcon();
                // read kioskLaunchApp.appName
                kioskLaunchAppAppName = kioskLaunchApp.getAppName();
        }
        // The listener is attached only on a full refresh, which the constructor triggers through
        // invalidateAll.
        if ((dirtyFlags & 0x4L) != 0) {
            this.appRoot.setOnClickListener(this.appClickListener);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.appNameText, kioskLaunchAppAppName);
            ImageViewBindingAdapter.setImageDrawable(this.iconView, kioskLaunchAppAppIcon);
        }
    }
}
