/*
 * Binds the setup progress screen to a SetupViewModel by observing three LiveData values: a
 * progress percentage, progress text and stage text. Their values go into the progress bar and two
 * text views. Observer callbacks reach onFieldChange, whose handlers set one dirty bit per slot.
 * executeBindings copies and clears the mask, then reads and updates only what those bits cover. A
 * new view model or an invalidation sets a bit that every mask includes, so all three values are
 * reread and their observers move to the current LiveData.
 */
package com.lorretec.mobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.lorretec.mobile.BR;
import com.lorretec.mobile.R;
import com.lorretec.mobile.viewmodels.SetupViewModel;

public class SetupProgressBindingImpl extends SetupProgressBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // The prompt view has an id but no binding expression, so it is found by id at slot 4.
        // Slots 0 to 3 come from binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.setup_progress_prompt, 4);
    }
    // dirty flag
    private long mDirtyFlags = -1L;

    public SetupProgressBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5,
                sIncludes, sViewsWithIds));
    }
    private SetupProgressBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 3 gives one observer slot each to progressPercent (0),
        // progressText (1) and stageText (2).
        super(bindingComponent, root, 3
                , (ProgressBar) bindings[2]
                , (TextView) bindings[3]
                , (TextView) bindings[1]
                , (TextView) bindings[4]
                , (LinearLayout) bindings[0]
        );
        this.progressBar.setTag(null);
        this.titleText.setTag(null);
        this.messageText.setTag(null);
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((SetupViewModel) variable);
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
     * Bit 0x8 is part of all three property masks, so a new model rebinds everything and moves the
     * observers.
     */
    @Override
    public void setViewModel(SetupViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    /**
     * Bit 0x10 is also in every mask. Assigning it rather than OR-ing starts a full pass.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * Each handler marks its slot's bit on a LiveData change (field id 0) and returns true, so a
     * rebind is scheduled. Slot 0 sets 0x1, slot 1 sets 0x2 and slot 2 sets 0x4. Other field ids
     * return false.
     */
    private boolean onChangeViewModelProgress(androidx.lifecycle.MutableLiveData<Integer> ViewModelProgress, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelTitle(androidx.lifecycle.MutableLiveData<String> ViewModelTitle, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelMessage(androidx.lifecycle.MutableLiveData<String> ViewModelMessage, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Routes by slot number, and the casts match the types registered in executeBindings. An
     * unknown slot returns false and triggers no rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelProgress((androidx.lifecycle.MutableLiveData<Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelTitle((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 2 :
                return onChangeViewModelMessage((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
        }
        return false;
    }

    /**
     * Masks: 0x19 = 0x10 | 0x8 | 0x1 for progress, 0x1a adds 0x2 for progressText and 0x1c adds
     * 0x4 for stageText. The mask is taken and zeroed under the lock so that changes during the
     * pass set fresh bits. For example, if progressPercent posts 45, slot 0 sets 0x1 and only the
     * 0x19 blocks run. The bar then receives setProgress(45) and the texts are untouched.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SetupViewModel viewModel = this.viewModel;
        LiveData<String> viewModelMessageText = null;
        LiveData<String> viewModelProgressText = null;
        LiveData<Integer> viewModelProgressPercent = null;

        java.lang.Integer viewModelProgressGetJavaLangObject = null;
        int viewModelProgressViewBoxInt1000 = 0;
        java.lang.String viewModelMessageGetJavaLangObject = null;
        java.lang.String viewModelTitleGetJavaLangObject = null;

        if ((dirtyFlags & 0x1fL) != 0) {

                if ((dirtyFlags & 0x19L) != 0) {
                        // read viewModel.progressPercent
                        viewModelProgressPercent = ((viewModel != null) ? viewModel.getProgressPercent() : null);
                        // Registering slot 0 drops any observer left on an earlier model's
                        // LiveData, and a null model just drops it.
                        updateLiveDataRegistration(0, viewModelProgressPercent);

                        if (viewModelProgressPercent != null) {
                            viewModelProgressGetJavaLangObject = viewModelProgressPercent.getValue();
                        }

                        // safeUnbox turns a missing model or a null value into 0, so the bar drops
                        // back to 0.
                        viewModelProgressViewBoxInt1000 = ViewDataBinding.safeUnbox(viewModelProgressGetJavaLangObject);
                }
                if ((dirtyFlags & 0x1aL) != 0) {
                        // read viewModel.progressText
                        viewModelProgressText = ((viewModel != null) ? viewModel.getProgressText() : null);
                        updateLiveDataRegistration(1, viewModelProgressText);

                        if (viewModelProgressText != null) {
                            // The progressText value is the one that ends up in messageText.
                            viewModelMessageGetJavaLangObject = viewModelProgressText.getValue();
                        }
                }
                if ((dirtyFlags & 0x1cL) != 0) {
                        // read viewModel.stageText
                        viewModelMessageText = ((viewModel != null) ? viewModel.getStageText() : null);
                        updateLiveDataRegistration(2, viewModelMessageText);

                        if (viewModelMessageText != null) {
                            // The stageText value is the one that ends up in titleText.
                            viewModelTitleGetJavaLangObject = viewModelMessageText.getValue();
                        }
                }
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // Runs whenever the progress bit, the model bit or the full-refresh bit is set.
            this.progressBar.setProgress(viewModelProgressViewBoxInt1000);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            TextViewBindingAdapter.setText(this.titleText, viewModelTitleGetJavaLangObject);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            TextViewBindingAdapter.setText(this.messageText, viewModelMessageGetJavaLangObject);
        }
    }
}
