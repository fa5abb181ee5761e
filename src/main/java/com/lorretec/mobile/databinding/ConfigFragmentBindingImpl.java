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
 * order of textValues), beside their labels (bindings 16 to 30). Each value and each of the flags
 * that say which rows apply is an observed field of its own. The three lists are found by id and
 * filled by the fragment.
 */
public class ConfigFragmentBindingImpl extends ConfigFragmentBinding {

    private static final int VALUE_COUNT = 15;
    private static final int FLAG_COUNT = 7;
    private static final long CONFIG_CHANGED = 1L << (VALUE_COUNT + FLAG_COUNT);
    private static final long FULL_REFRESH = CONFIG_CHANGED << 1;

    /**
     * For each row, the indexes in flags() of the flags that must all be set for it to show: the
     * permission policy when the device supports it, the restrictions once enforced, debugging and
     * unknown sources from API 24, the password minimums with a password policy, the update policy
     * when supported and set, and the install window for a windowed policy.
     */
    private static final int[][] ROW_FLAGS = {{0}, {1}, {1}, {1}, {1}, {1}, {2}, {2}, {}, {3}, {3}, {3},
            {3}, {4, 5}, {4, 5, 6}};

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.kiosk_apps_list, 31);
        sViewsWithIds.put(R.id.wifi_list, 32);
        sViewsWithIds.put(R.id.bookmarks_list, 33);
    }
    // views
    @NonNull
    private final ScrollView root;
    @NonNull
    private final TextView[] valueViews = new TextView[VALUE_COUNT];
    @NonNull
    private final TextView[] labelViews = new TextView[VALUE_COUNT];

    // bit i: value i changed, bit 15 + i: flag i changed, then config changed and full refresh
    private long dirtyFlags = -1L;

    public ConfigFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds));
    }
    private ConfigFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, VALUE_COUNT + FLAG_COUNT
            , (NonScrollListView) bindings[31]
            , (NonScrollListView) bindings[32]
            , (NonScrollListView) bindings[33]
        );
        this.root = (ScrollView) bindings[0];
        this.root.setTag(null);
        for (int i = 0; i < VALUE_COUNT; i++) {
            valueViews[i] = (TextView) bindings[i + 1];
            valueViews[i].setTag(null);
            labelViews[i] = (TextView) bindings[i + 1 + VALUE_COUNT];
            labelViews[i].setTag(null);
        }
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setConfig(@Nullable DeviceStatusViewModel config) {
        this.mConfig = config;
        synchronized (this) {
            dirtyFlags |= CONFIG_CHANGED;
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
            dirtyFlags = FULL_REFRESH;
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
        return Arrays.<LiveData<String>>asList(config.getManagementModeText(), config.getCameraDisabled(),
                config.getDataRoamingDisabled(), config.getSecureCameraDisabled(), config.getKeyguardWidgetsDisabled(),
                config.getMaximumTimeToLock(), config.getDebuggingDisabled(), config.getUnknownSourcesDisabled(),
                config.getPasswordQualityText(), config.getMinLetters(), config.getMinNonLetters(),
                config.getMinSymbols(), config.getMinNumeric(), config.getUpdatePolicyText(),
                config.getInstallWindowText());
    }

    /**
     * The flags that ROW_FLAGS refers to by index.
     */
    private static List<LiveData<Boolean>> flags(DeviceStatusViewModel config) {
        return Arrays.<LiveData<Boolean>>asList(config.getSupportedByDevice(), config.getRestrictionsEnforced(),
                config.getApiAtLeast24(), config.getHasPassword(), config.getUpdatePolicySupported(),
                config.getUpdatePolicySet(), config.getWindowedPolicy());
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
            if ((dirtyFlags & (CONFIG_CHANGED | FULL_REFRESH | (1L << i))) != 0) {
                LiveData<String> value = values == null ? null : values.get(i);
                updateLiveDataRegistration(i, value);
                TextViewBindingAdapter.setText(valueViews[i], value == null ? null : value.getValue());
            }
        }
        List<LiveData<Boolean>> flags = config == null ? null : flags(config);
        boolean[] set = new boolean[FLAG_COUNT];
        for (int f = 0; f < FLAG_COUNT; f++) {
            LiveData<Boolean> flag = flags == null ? null : flags.get(f);
            updateLiveDataRegistration(VALUE_COUNT + f, flag);
            set[f] = flag != null && ViewDataBinding.safeUnbox(flag.getValue());
        }
        for (int i = 0; i < VALUE_COUNT; i++) {
            boolean shown = true;
            for (int f : ROW_FLAGS[i]) {
                shown &= set[f];
            }
            valueViews[i].setVisibility(shown ? View.VISIBLE : View.GONE);
            labelViews[i].setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }
}
