/*
 * Binds the enrolment form's two text fields and its button to an EnrolViewModel in both
 * directions. Three LiveData values are observed in local slots 0 to 2: submitEnabled,
 * emailAddress and serverName. A change to one of them sets a bit in mDirtyFlags through
 * onFieldChange, and executeBindings later reads and clears those bits and updates only the views
 * whose masks match. Text the user types flows back into the matching LiveData through two
 * InverseBindingListener fields, and a click or long click on the button reaches the view model
 * through onItemClick or onItemLongClick. After construction, every read or write of mDirtyFlags
 * sits inside synchronized(this).
 */
package com.lorretec.mobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorretec.mobile.BR;
import com.lorretec.mobile.R;
import com.lorretec.mobile.listeners.ItemClickListener;
import com.lorretec.mobile.listeners.ItemLongClickListener;
import com.lorretec.mobile.viewmodels.EnrolViewModel;

/**
 * The binding implements both button callbacks itself, so one object owns the views, the dirty
 * state and the press handling.
 */
public class EnrolFragmentBindingImpl extends EnrolFragmentBinding implements ItemClickListener.ItemClickCallback, ItemLongClickListener.ItemLongClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        ViewDataBinding.IncludedLayouts includes = null;
        sIncludes = includes;
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // The enrol_prompt id is mapped to slot 4 of the bindings array. Slots 0 to 3 have no
        // entry here, so mapBindings finds them from their layout tags, which the constructor then
        // clears with setTag(null).
        sparseIntArray.put(R.id.enrol_prompt, 4);
    }

    private final android.widget.EditText mboundView1;
    private final android.widget.EditText mboundView2;
    private final android.widget.Button mboundView3;
    private final View.OnClickListener mCallback2;
    private final View.OnLongClickListener mCallback3;

    /**
     * Copies each edit in the first field into emailAddress. With no view model or a null LiveData
     * the edit is dropped. The setValue comes back as dirty bit 0x2 and a setText of equal text,
     * which TextViewBindingAdapter.setText leaves untouched, so the round trip does not loop.
     */
    private androidx.databinding.InverseBindingListener mboundView1androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String textEmail = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView1);
            EnrolViewModel vm = mViewModel;
            if (vm != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> enAddres = null;

                enAddres = vm.getEmailAddress();

                if (enAddres != null){
                    enAddres.setValue(textEmail);
                }
            }
        }
    };
    /**
     * Does the same write-back for the second field, into serverName. Its change returns as dirty
     * bit 0x4.
     */
    private androidx.databinding.InverseBindingListener mboundView2androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String textServer = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView2);
            EnrolViewModel vm = mViewModel;
            if (vm != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> secAddress = null;
                secAddress = vm.getServerName();

                if (secAddress != null) {
                    secAddress.setValue(textServer);
                }
            }
        }
    };
    // dirty bits: 0x1 submitEnabled, 0x2 emailAddress, 0x4 serverName, 0x8 viewModel, 0x10 full rebind
    private long mDirtyFlags = -1;
    public EnrolFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings collects five views into an array indexed 0 to 4, and the private
        // constructor takes that array apart.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private EnrolFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observed LiveData slots, matching ids 0, 1 and 2 in
        // updateLiveDataRegistration and onFieldChange. bindings[4] is the prompt TextView and
        // bindings[0] is the container layout.
        super(bindingComponent, root, 3
            , (TextView) bindings[4]
            , (LinearLayout) bindings[0]
            );
        this.container.setTag(null);
        this.mboundView1 = (android.widget.EditText) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.EditText) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        // Tags the root view with this binding, so DataBindingUtil.getBinding can find the binding
        // from that view.
        setRootTag(root);
        // listeners
        mCallback2 = new ItemClickListener(this, 1);
        // Both listeners are passed this binding, which implements their callback interfaces. The
        // ids 1 and 2 are not read by onItemClick or onItemLongClick.
        mCallback3 = new ItemLongClickListener(this, 2);
        // invalidate target instances
        invalidateAll();
    }

    /**
     * Replaces every pending bit with the full-rebind bit 0x10. Each mask in executeBindings
     * includes 0x10, so one pass re-reads all three LiveData values. Only that bit also attaches
     * the text watchers and the button listeners. requestRebind schedules executeBindings rather
     * than running it here.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the viewModel variable is known. Any other id returns false, which tells the caller
        // the value was not applied.
        if (BR.viewModel == variableId) {
            setViewModel((com.lorretec.mobile.viewmodels.EnrolViewModel) variable);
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

    @Override
    public void setViewModel(com.lorretec.mobile.viewmodels.EnrolViewModel ViewModel) {
        // The field is written before the flag is set, so the next executeBindings, which copies
        // mViewModel after taking the flags, sees the new model. Bit 0x8 makes that pass re-read
        // all three LiveData values and move the observers onto them. The listeners are left in
        // place because they read mViewModel only when they fire.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 for submitEnabled, 1 for
        // emailAddress and 2 for serverName. Any other slot returns false and marks nothing.
        switch (localFieldId) {
            case 0 :
                return onEnabledChanged((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onFirstTextChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onSecondTextChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onEnabledChanged(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelSubmitEnabled, int fieldId) {
        // Only fieldId 0, the id a LiveData change arrives with, sets the bit. Returning true
        // makes the base class request a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onFirstTextChanged(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelEmailAddress, int fieldId) {
        // An email change sets bit 0x2, which rewrites only the first field's text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onSecondTextChanged(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelServerName, int fieldId) {
        // A server change sets bit 0x4, which rewrites only the second field's text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock. A change that arrives while this pass runs
        // sets fresh bits and gets its own pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        java.lang.String  viewModelValueServer = null;
        java.lang.Boolean  viewModelSubmitEnabledGetValue = null;
        java.lang.String  viewModelValueEmail = null;
        boolean viewModelSubmitEnabled = false;
        com.lorretec.mobile.viewmodels.EnrolViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelEmailAddress = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSubmitEnabled1 = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelServerName = null;

        // 0x1f covers all five bits. When it is zero the reads are skipped, and because every
        // later mask lies inside 0x1f, no view is touched.
        long dirtyFlagsAnd31 = dirtyFlags & 0x1fL;
        if (dirtyFlagsAnd31 != 0) {


                // 0x19 means full rebind, viewModel or submitEnabled. For example, when only
                // submitEnabled changes the flags are 0x1: 0x1 & 0x19 is nonzero, so this block
                // runs, while 0x1a and 0x1c give zero and neither text is rewritten.
                if ((dirtyFlags & 0x19L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.submitEnabled
                        viewModelSubmitEnabled1 = viewModel.getSubmitEnabled();
                    }
                    // Points observer slot 0 at the current LiveData and drops any older one. With
                    // no view model this passes null, and the slot then observes nothing.
                    updateLiveDataRegistration(0, viewModelSubmitEnabled1);


                    if (viewModelSubmitEnabled1 != null) {
                        // read viewModel.submitEnabled.getValue()
                        viewModelSubmitEnabledGetValue = viewModelSubmitEnabled1.getValue();
                    }


                    // safeUnbox turns a null Boolean into false, so with no view model or no value
                    // yet, both fields and the button are disabled.
                    viewModelSubmitEnabled = safeUnbox(viewModelSubmitEnabledGetValue);
                }
                // 0x1a means full rebind, viewModel or emailAddress.
                if ((dirtyFlags & 0x1aL) != 0) {


                        if (viewModel != null) {
                            // read viewModel.emailAddress
                            viewModelEmailAddress = viewModel.getEmailAddress();
                        }
                        updateLiveDataRegistration(1, viewModelEmailAddress);


                        if (viewModelEmailAddress != null) {
                            // read viewModel.emailAddress.getValue()
                            viewModelValueEmail = viewModelEmailAddress.getValue();
                        }
                }
                // 0x1c means full rebind, viewModel or serverName.
                if ((dirtyFlags & 0x1cL) != 0) {


                        if (viewModel != null) {
                            // read viewModel.serverName
                            viewModelServerName = viewModel.getServerName();
                        }
                        updateLiveDataRegistration(2, viewModelServerName);


                        if (viewModelServerName != null) {
                            // read viewModel.serverName.getValue()
                            viewModelValueServer = viewModelServerName.getValue();
                        }
                }
        }

        if ((dirtyFlags & 0x19L) != 0) {

                // One flag enables or disables both fields and the button together.
                this.mboundView1.setEnabled(viewModelSubmitEnabled);
                this.mboundView2.setEnabled(viewModelSubmitEnabled);
                this.mboundView3.setEnabled(viewModelSubmitEnabled);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewModelValueEmail);
        }
        // This runs only on a full rebind. The watchers and listeners look up mViewModel when they
        // fire, so attaching them once covers later view-model swaps.
        if ((dirtyFlags & 0x10L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView1, null, null, null, mboundView1androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView2, null, null, null, mboundView2androidTextAttrChanged);
            this.mboundView3.setOnClickListener(mCallback2);
            this.mboundView3.setOnLongClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelValueServer);
        }
    }

    @Override
    public final void onItemClick(int __internalMethodArg0, View __internalMethodArg1) {
        // localize variables for thread safety

        com.lorretec.mobile.viewmodels.EnrolViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;

        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            // A click with no view model set does nothing. Otherwise it calls submitPhaseOne.
            viewModel.submitPhaseOne();
        }
    }

    /**
     * Returns startQrScan's result as the consumed flag. With no view model it returns false,
     * so the long press is left unhandled.
     */
    @Override
    public final boolean onItemLongClick(int __internalMethodArg0, View __internalMethodArg1) {
        // localize variables for thread safety

        com.lorretec.mobile.viewmodels.EnrolViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;
        boolean viewModelStartQrScan = false;
        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            viewModelStartQrScan = viewModel.startQrScan();         }
        return viewModelStartQrScan;
    }
}
