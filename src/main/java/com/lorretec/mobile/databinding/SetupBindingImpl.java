/*
 * Binds the setup screen's button to a SetupViewModel. The button's enabled state follows the view
 * model's isLoading LiveData, and its click is routed to onSetupComplete. Each change is recorded
 * as a bit in mDirtyFlags under a lock: 0x1 means isLoading changed, 0x2 means the view model was
 * set, and 0x4 means a full invalidation. requestRebind leads to executeBindings, which takes and
 * clears the bits and applies them to the views. The constructor's invalidateAll makes the first
 * pass attach the click listener and read the initial loading state.
 */
package com.lorretec.mobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.lorretec.mobile.BR;
import com.lorretec.mobile.R;
import com.lorretec.mobile.listeners.ItemClickListener;
import com.lorretec.mobile.viewmodels.SetupViewModel;

public class SetupBindingImpl extends AbstractSetupBinding implements ItemClickListener.ItemClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Puts the setup_heading view into slot 2 of the bindings array, which the constructor casts
     * to TextView.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.setup_heading, 2);
    }
    /**
     * Created once in the constructor, but attached to the button only when the 0x4 bit is set.
     */
    private final android.view.View.OnClickListener mCallback;

    public SetupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // There are three slots: 0 is the root LinearLayout, 1 is the action button and 2 is the
        // heading.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private SetupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The single observed field is slot 0, the isLoading LiveData registered in
        // executeBindings.
        super(bindingComponent, root, 1
            , (Button) bindings[1]
            , (TextView) bindings[2]
            , (LinearLayout) bindings[0]
            );
        this.actionButton.setTag(null);
        this.rootLayout.setTag(null);

        setRootTag(root);
        // listeners
        mCallback = new ItemClickListener(this, 1);
        // initialize invalidate all
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the viewModel variable id is accepted; any other id returns false and changes
        // nothing.
        if (BR.viewModel == variableId) {
            setViewModel((SetupViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
            // Replaces the flags with 0x4 rather than OR-ing it in. Because 0x7 covers 0x4, the
            // next pass both re-reads isLoading and attaches the listener.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    private boolean onEnabledChanged(androidx.lifecycle.MutableLiveData<Boolean> enabled, int fieldId) {
        // Only a change reported as BR._all marks bit 0x1; any other field id is ignored and
        // returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object observedObj, int fieldId) {
        // Slot 0 is the LiveData passed to updateLiveDataRegistration(0, …), so its change
        // notifications land here.
        switch (localFieldId) {
            case 0 :
                return onEnabledChanged((androidx.lifecycle.MutableLiveData<Boolean>) observedObj, fieldId);
        }
        return false;
    }

    @Override
    public void setViewModel(SetupViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 makes the next executeBindings re-read isLoading from the new view model.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    /**
     * Target of the ItemClickListener built in the constructor. The index and view are ignored.
     */
    @Override
    public final void onItemClick(int index, View view) {
        // localize variables for thread safety
        final SetupViewModel viewModel = this.mViewModel;
        boolean viewModelJavaLangObjectNull = false;

        // A click that arrives before a view model is set does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.onSetupComplete();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are taken and cleared under the lock, so a change that arrives during this
        // pass sets fresh bits for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LiveData<java.lang.Boolean> viewModelIsLoading = null;
        com.lorretec.mobile.viewmodels.SetupViewModel viewModel = this.mViewModel;
        boolean viewModelIsLoadingGetValue = false;

        // Any of the bits 0x1, 0x2 or 0x4 triggers a re-read. A null view model, a null LiveData
        // or a null value unboxes to false.
        if ((dirtyFlags & 0x7L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isLoading
                        viewModelIsLoading = viewModel.isLoading();
                    }
            // Points observed slot 0 at the current isLoading LiveData, so later changes to it
            // call onFieldChange.
            updateLiveDataRegistration(0, viewModelIsLoading);

                    // read viewModel.isLoading.getValue()
                    viewModelIsLoadingGetValue = ViewDataBinding.safeUnbox(viewModelIsLoading != null ? viewModelIsLoading.getValue() : null);
        }
        // Set only on a full invalidation, such as the first pass after the constructor's
        // invalidateAll.
        if ((dirtyFlags & 0x4L) != 0) {
            this.actionButton.setOnClickListener(mCallback);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // For example, if isLoading holds true the button is enabled, and if it holds null the
            // button is disabled.
            this.actionButton.setEnabled(viewModelIsLoadingGetValue);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
