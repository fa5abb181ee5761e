/*
 * Binds a one-field form, a passcode EditText and a submit button, to an EnrolViewModel. Two
 * LiveData values are observed in local slots 0 (submitEnabled) and 1 (passCode). A change sets a
 * bit in mDirtyFlags through onFieldChange, and executeBindings reads and clears the bits and
 * refreshes only the matching views. Typed text goes back into passCode through
 * textViewTextAttrChanged, and a button click calls submitPhaseTwo through onItemClick.
 */
package com.lorretec.mobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorretec.mobile.BR;
import com.lorretec.mobile.listeners.ItemClickListener;
import com.lorretec.mobile.viewmodels.EnrolViewModel;

/**
 * The binding is its own click callback for the submit button.
 */
public class FormFragmentBindingImpl extends FormFragmentBinding implements ItemClickListener.ItemClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        ViewDataBinding.IncludedLayouts includes = null;
        sIncludes = includes;
        SparseIntArray sparseIntArray = null;
        // No view is found by id alone, so the id map is null and mapBindings locates all three
        // views from their layout tags.
        sViewsWithIds = sparseIntArray;
    }
    private final android.widget.EditText mboundView1;
    private final android.widget.Button mboundView2;
    private final View.OnClickListener mCallback4;

/**
 * Copies each edit of the passcode field into passCode. Nothing happens without a view model or a
 * LiveData. The resulting change sets bit 0x2, and the following setText writes equal text, which
 * the adapter skips.
 */
private androidx.databinding.InverseBindingListener textViewTextAttrChanged = new androidx.databinding.InverseBindingListener() {
    @Override
    public void onChange() {

        String textPass = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView1) ;
        EnrolViewModel vm = mViewModel;

        if (vm != null){
            androidx.lifecycle.MutableLiveData<java.lang.String> mBIn = null;

            mBIn = vm.getPassCode();

            if (mBIn != null) {
                mBIn.setValue(textPass);

            }


        }
    }
};

    // dirty bits: 0x1 submitEnabled, 0x2 passCode, 0x4 viewModel, 0x8 full rebind
    private long mDirtyFlags = -1;
    public FormFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The three view slots are 0 for the root container, 1 for the EditText and 2 for the
        // Button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FormFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is one local field per observed LiveData slot, 0 and 1.
        super(bindingComponent, root, 2
            , (LinearLayout) bindings[0]
            );
        this.container.setTag(null);
        this.mboundView1 = (android.widget.EditText) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new ItemClickListener(this, 1);
        // invalidate target instances
        invalidateAll();
    }

    /**
     * Sets only bit 0x8. Because 0xd, 0xe and 0xf all contain it, the next pass re-reads both
     * LiveData values and attaches the watcher and the click listener.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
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
        // Bit 0x4 re-reads submitEnabled and passCode from the new model and moves both observers.
        // The listeners from the full rebind stay attached.
        this.mViewModel = ViewModel;
        synchronized(this) {

            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot ids match updateLiveDataRegistration: 0 for submitEnabled and 1 for passCode. Any
        // other slot returns false.
        switch (localFieldId) {
            case 0 :
                return onEnabledChanged((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onTextChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onEnabledChanged(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelSubmitEnabled, int fieldId) {
        // fieldId 0 is the id of a LiveData change. Returning true makes the base class request a
        // rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onTextChanged(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelPassCode, int fieldId) {
        // A passcode change sets bit 0x2, which rewrites only the field's text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are swapped to zero under the lock, so a change that arrives meanwhile is
            // kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        java.lang.String  viewModelValuePassCode = null;
        java.lang.Boolean  viewModelSubmitEnabledGetValue = null;
        boolean viewModelSubmitEnabled = false;
        com.lorretec.mobile.viewmodels.EnrolViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSubmitEnabled1 = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPassCode = null;

        long dirtyFlagsAnd15 = dirtyFlags & 0xfL;
        if (dirtyFlagsAnd15 != 0) {


            // 0xd is 0x8 | 0x4 | 0x1. For example, after setViewModel the flags are 0x4, which
            // matches both 0xd and 0xe, so both values are re-read.
            if ((dirtyFlags & 0xdL) != 0) {


                    if (viewModel != null) {
                        // read viewModel.submitEnabled
                        viewModelSubmitEnabled1 = viewModel.getSubmitEnabled();
                    }
                    updateLiveDataRegistration(0, viewModelSubmitEnabled1);


                    if (viewModelSubmitEnabled1 != null) {
                        // read viewModel.submitEnabled.getValue()
                        viewModelSubmitEnabledGetValue = viewModelSubmitEnabled1.getValue();
                    }



                    // A null value unboxes to false, which disables the field and the button until
                    // the model supplies a value.
                    viewModelSubmitEnabled = safeUnbox(viewModelSubmitEnabledGetValue);
            }
            // 0xe is 0x8 | 0x4 | 0x2: full rebind, a new model or a passcode change.
            if ((dirtyFlags & 0xeL) != 0) {


                    if (viewModel != null) {
                        // read viewModel.passCode
                        viewModelPassCode = viewModel.getPassCode();
                    }
                    updateLiveDataRegistration(1, viewModelPassCode);


                    if (viewModelPassCode != null) {
                        // read viewModel.passCode.getValue()
                        viewModelValuePassCode = viewModelPassCode.getValue();
                    }
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {

            this.mboundView1.setEnabled(viewModelSubmitEnabled);
            this.mboundView2.setEnabled(viewModelSubmitEnabled);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewModelValuePassCode);
        }
        // Listeners are attached only with the full-rebind bit, so they go on once per
        // invalidateAll.
        if ((dirtyFlags & 0x8L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView1, null, null, null, textViewTextAttrChanged);
            this.mboundView2.setOnClickListener(mCallback4);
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




            // A click with no view model set does nothing. Otherwise it calls submitPhaseTwo.
            viewModel.submitPhaseTwo();
        }
    }

}
