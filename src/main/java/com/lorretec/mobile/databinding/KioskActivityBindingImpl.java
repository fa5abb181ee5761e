/*
 * Binds the kiosk layout, which declares no variables and observes no data. Its only work is
 * locating the three views and clearing its one dirty bit.
 */
package com.lorretec.mobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorretec.mobile.R;

public class KioskActivityBindingImpl extends KioskActivityBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // The swipe layout and list view are found by id at slots 1 and 2. Slot 0, the root, is
        // found by its tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.kiosk_swipe, 1);
        sViewsWithIds.put(R.id.kiosk_list_view, 2);
    }
    // dirty flag
    private long mDirtyFlags = -1L;

    public KioskActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3,
                sIncludes, sViewsWithIds));
    }
    private KioskActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ListView) bindings[2]
                , (SwipeRefreshLayout) bindings[1]
                , (LinearLayout) bindings[0]
        );
        this.kioskRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * No variables are declared, so every id is rejected with false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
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
     * Bit 0x1 is the only flag. Once executeBindings clears it, hasPendingBindings returns false.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * The local field count is 0 and nothing is registered, so no change is ever handled.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Nothing is bound, so the pass only resets the mask. That also ends the initial -1 pending
     * state.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
