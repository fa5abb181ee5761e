package com.lorretec.mobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.lorretec.mobile.BR;
import com.lorretec.mobile.R;
import com.lorretec.mobile.viewmodels.DeviceStatusViewModel;
import com.lorretec.mobile.views.NonScrollListView;

import java.util.Arrays;
import java.util.List;

/**
 * Shows the device status view model's text values, one value view each (bindings 1 to 15, in the
 * order of textValues). Each value is an observed field of its own. The three lists are found by
 * id and filled by the fragment.
 */
public class ConfigFragmentBindingImpl extends ConfigFragmentBinding {

    private static final int VALUE_COUNT = 15;

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.kiosk_apps_list, 16);
        sViewsWithIds.put(R.id.wifi_list, 17);
        sViewsWithIds.put(R.id.bookmarks_list, 18);
    }
    // views
    @NonNull
    private final ScrollView root;
    @NonNull
    private final TextView[] valueViews = new TextView[VALUE_COUNT];

    // bit i: value i changed, 0x8000: config changed, 0x10000: full refresh
    private long dirtyFlags = -1L;

    public ConfigFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ConfigFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, VALUE_COUNT
            , (NonScrollListView) bindings[16]
            , (NonScrollListView) bindings[17]
            , (NonScrollListView) bindings[18]
        );
        this.root = (ScrollView) bindings[0];
        this.root.setTag(null);
        for (int i = 0; i < VALUE_COUNT; i++) {
            valueViews[i] = (TextView) bindings[i + 1];
            valueViews[i].setTag(null);
        }
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setConfig(@Nullable DeviceStatusViewModel config) {
        this.mConfig = config;
        synchronized (this) {
            dirtyFlags |= 0x8000L;
        }
        notifyPropertyChanged(BR.config);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.config == variableId) {
            setConfig((DeviceStatusViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x10000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    /**
     * The values in the order of the value views: permission policy, the five restrictions, time
     * to lock, debugging, unknown sources, password quality and minimums, update policy and window.
     */
    private static List<LiveData<String>> textValues(DeviceStatusViewModel config) {
        return Arrays.<LiveData<String>>asList(config.getManagementModeText(), config.getBluetoothEnabled(),
                config.getCameraEnabled(), config.getMicrophoneEnabled(), config.getLocationEnabled(),
                config.getMaxFailedAttempts(), config.getAdbEnabled(), config.getUnknownSourcesEnabled(),
                config.getPasswordQualityText(), config.getMinLetters(), config.getMinNonLetters(),
                config.getMinSymbols(), config.getMinNumeric(), config.getUpdatePolicyText(),
                config.getInstallWindowText());
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        DeviceStatusViewModel config = this.mConfig;
        List<LiveData<String>> values = config == null ? null : textValues(config);
        for (int i = 0; i < VALUE_COUNT; i++) {
            if ((dirtyFlags & (0x18000L | (1L << i))) != 0) {
                LiveData<String> value = values == null ? null : values.get(i);
                updateLiveDataRegistration(i, value);
                TextViewBindingAdapter.setText(valueViews[i], value == null ? null : value.getValue());
            }
        }
    }
}
