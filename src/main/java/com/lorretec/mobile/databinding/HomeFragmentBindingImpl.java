/*
 * Binds the home screen layout to a HomeViewModel by observing ten of its LiveData properties and
 * pushing their values into the views. Observer callbacks reach onFieldChange, which routes each
 * one to a handler that sets one bit in a shared dirty mask. executeBindings copies and clears
 * that mask under a lock, then rereads and updates only the properties whose bits are set. Six
 * click listeners share one callback, onItemClick, which picks a view model action from the
 * numeric source id each listener was built with. The constructor must call invalidateAll so the
 * first pass fills every view and attaches the listeners.
 */
package com.lorretec.mobile.databinding;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.lorretec.mobile.BR;
import com.lorretec.mobile.R;
import com.lorretec.mobile.adapters.ComplianceItemBinder;
import com.lorretec.mobile.adapters.ViewAnimations;
import com.lorretec.mobile.listeners.ItemClickListener;
import com.lorretec.mobile.models.Compliance;
import com.lorretec.mobile.viewmodels.HomeViewModel;
import com.lorretec.mobile.views.ComplianceItemView;

import java.util.List;

/**
 * Dirty mask bits: 0x1 to 0x200 mark the observed LiveData slots 0 to 9, in the order
 * onFieldChange handles them. 0x400 marks a new view model and 0x800 marks a full invalidation.
 * mDirtyFlags starts at -1, so hasPendingBindings reports work even before invalidateAll runs.
 */
public class HomeFragmentBindingImpl extends HomeFragmentBinding implements ItemClickListener.ItemClickCallback {

    /**
     * The layout includes no other binding layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views with an id but no binding expression are found by id rather than by tag. The value
        // is their slot in the array that mapBindings fills.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.enrolment_icon, 17);
        sViewsWithIds.put(R.id.details_enrolment_status, 18);
    }
    // views
    private final LinearLayout container;
    private final RelativeLayout header;
    private final ComplianceItemView locationItem;
    /**
     * The private text views show different properties: titleText2 shows inventoryText,
     * detailText2 shows userName, nameText shows emailAddress and actionText shows serverAddress.
     */
    private final TextView titleText2;
    private final TextView detailText2;
    private final TextView nameText;
    private final TextView actionText;
    private final ComplianceItemView wifiItem;
    private final ComplianceItemView passwordItem;
    // listeners
    private final View.OnClickListener passwordClickListener;
    private final View.OnClickListener locationClickListener;
    private final View.OnClickListener closeClickListener;
    private final View.OnClickListener wifiClickListener;
    private final View.OnClickListener toggleClickListener;
    private final View.OnClickListener headerClickListener;
    // dirty flag
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the inflated tree and fills a 19-slot array. Slots 0 to 16 come from
     * binding tags, and slots 17 and 18 come from the ids in sViewsWithIds. The private
     * constructor then casts each slot to its view type.
     */
    public HomeFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19,
                sIncludes, sViewsWithIds));
    }
    private HomeFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 10 is the local field count: one observer slot for each LiveData registered in
        // executeBindings, numbered 0 to 9.
        super(bindingComponent, root, 10
                , (android.widget.ImageView) bindings[8]
                , (android.widget.TextView) bindings[10]
                , (android.widget.ImageView) bindings[11]
                , (android.widget.LinearLayout) bindings[12]
                , (com.lorretec.mobile.views.ComplianceItemView) bindings[14]
                , (android.widget.TextView) bindings[18]
                , (android.widget.TextView) bindings[9]
                , (android.widget.RelativeLayout) bindings[7]
                , (android.widget.ImageView) bindings[17]
                , (android.widget.TextView) bindings[2]
        );
        // This resets the tags that mapBindings used to find these views. The two views found by
        // id keep their tags.
        this.statusIcon.setTag(null);
        this.detailText.setTag(null);
        this.actionIcon.setTag(null);
        this.contentLayout.setTag(null);
        this.complianceItem.setTag(null);
        this.subtitleText.setTag(null);
        this.rootLayout.setTag(null);
        this.titleText.setTag(null);
        // Slot 0 is the layout root.
        this.container = (android.widget.LinearLayout) bindings[0];
        this.container.setTag(null);
        this.header = (android.widget.RelativeLayout) bindings[1];
        this.header.setTag(null);
        this.locationItem = (com.lorretec.mobile.views.ComplianceItemView) bindings[13];
        this.locationItem.setTag(null);
        this.titleText2 = (android.widget.TextView) bindings[3];
        this.titleText2.setTag(null);
        this.detailText2 = (android.widget.TextView) bindings[4];
        this.detailText2.setTag(null);
        this.nameText = (android.widget.TextView) bindings[5];
        this.nameText.setTag(null);
        this.actionText = (android.widget.TextView) bindings[6];
        this.actionText.setTag(null);
        this.wifiItem = (com.lorretec.mobile.views.ComplianceItemView) bindings[15];
        this.wifiItem.setTag(null);
        this.passwordItem = (com.lorretec.mobile.views.ComplianceItemView) bindings[16];
        this.passwordItem.setTag(null);
        // Links the root view to this binding so the binding can later be looked up from the root.
        setRootTag(root);
        // listeners
        this.passwordClickListener = new ItemClickListener(this, 6);
        // These ids must match the cases in onItemClick: 6 password, 4 location, 2 onSyncTap, 5
        // wifi, 3 toggleDetails, 1 onLoggingTap.
        this.locationClickListener = new ItemClickListener(this, 4);
        this.closeClickListener = new ItemClickListener(this, 2);
        this.wifiClickListener = new ItemClickListener(this, 5);
        this.toggleClickListener = new ItemClickListener(this, 3);
        this.headerClickListener = new ItemClickListener(this, 1);
        // This schedules the first pass with the full-refresh bit. That pass is where the click
        // listeners get attached.
        invalidateAll();
    }

    /**
     * Only the viewModel variable id is accepted, and any other id returns false. A value that is
     * not a HomeViewModel makes the cast throw ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((HomeViewModel) variable);
            return true;
        }
        return false;
    }

    /**
     * Reads the mask under the same lock the writers use. Any set bit means a pass is still owed,
     * including the initial all-ones value.
     */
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
     * Stores the model before setting 0x400. Bit 0x400 is in every property mask, so the next pass
     * rereads all ten LiveData from the new model and moves the observers over. Listeners are not
     * reattached, because they read this.viewModel at tap time.
     */
    @Override
    public void setViewModel(HomeViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    /**
     * This assigns the mask rather than OR-ing into it. 0x800 alone is enough because every mask
     * in executeBindings includes it, so the pass rebinds every property and reattaches the
     * listeners.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    /**
     * LiveData changes arrive with field id 0. Each handler then sets its slot's bit and returns
     * true so the base class schedules a rebind; any other field id is ignored. The handlers
     * differ only in the bit, which doubles from 0x1 for slot 0 (emailAddress) to 0x200 for slot 9
     * (compliant).
     */
    private boolean onChangeViewModelNameText(androidx.lifecycle.MutableLiveData<String> ViewModelNameText, int fieldId) {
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
    private boolean onChangeViewModelComplianceList(LiveData<List<Compliance>> ViewModelComplianceList, int fieldId) {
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
    private boolean onChangeViewModelBanner(androidx.lifecycle.MutableLiveData<ColorDrawable> ViewModelBanner, int fieldId) {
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
    private boolean onChangeViewModelComplianceTitle(androidx.lifecycle.MutableLiveData<String> ViewModelComplianceTitle, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelDetailText(androidx.lifecycle.MutableLiveData<String> ViewModelDetailText, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelTitleText(androidx.lifecycle.MutableLiveData<String> ViewModelTitleText, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelActionText(androidx.lifecycle.MutableLiveData<String> ViewModelActionText, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelSubtitleText(androidx.lifecycle.MutableLiveData<String> ViewModelSubtitleText, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Slot 8 holds detailsVisible. Its bit, 0x100, drives the detail label, the indicator rotation
     * and the content visibility together.
     */
    private boolean onChangeViewModelExpanded(androidx.lifecycle.MutableLiveData<Boolean> ViewModelExpanded, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Slot 9 holds compliant. Its bit, 0x200, affects only the status icon.
     */
    private boolean onChangeViewModelCompliant(androidx.lifecycle.MutableLiveData<Boolean> ViewModelCompliant, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x200L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Routes an observer callback by its local slot, using the same numbers as the
     * updateLiveDataRegistration calls in executeBindings. The unchecked casts rely on each slot
     * holding only the LiveData type registered there. An unknown slot returns false, so no rebind
     * follows.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelNameText((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 1 :
                return onChangeViewModelComplianceList((LiveData<List<Compliance>>) object, fieldId);
            case 2 :
                return onChangeViewModelBanner((androidx.lifecycle.MutableLiveData<ColorDrawable>) object, fieldId);
            case 3 :
                return onChangeViewModelComplianceTitle((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 4 :
                return onChangeViewModelDetailText((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 5 :
                return onChangeViewModelTitleText((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 6 :
                return onChangeViewModelActionText((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 7 :
                return onChangeViewModelSubtitleText((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 8 :
                return onChangeViewModelExpanded((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 9 :
                return onChangeViewModelCompliant((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    /**
     * Each case copies this.viewModel into a local before the null check, so taps go to whichever
     * model is current. A concurrent setViewModel cannot change the field between the check and
     * the call, and taps while no model is set are dropped.
     */
    @Override
    public final void onItemClick(int sourceId, View callbackArg_0) {
        switch(sourceId) {
            case 6: {
                // viewModel
                HomeViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // The requestComplianceFix cases pass an integer flag from the app's
                    // resources, read through the tapped view's Resources.
                    viewModel.requestComplianceFix(passwordItem.getResources().getInteger(R.integer.compliance_flag_password));
                }
                break;
            }
            case 4: {
                // viewModel
                HomeViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // The location listener is attached to complianceItem, so its flag is read
                    // through that view.
                    viewModel.requestComplianceFix(complianceItem.getResources().getInteger(R.integer.compliance_flag_location));
                }
                break;
            }
            case 2: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                HomeViewModel viewModel = this.viewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Id 2 belongs to the listener attached to actionText.
                    viewModel.onSyncTap();
                }
                break;
            }
            case 5: {
                // viewModel
                HomeViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.requestComplianceFix(wifiItem.getResources().getInteger(R.integer.compliance_flag_wifi));
                }
                break;
            }
            case 3: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                HomeViewModel viewModel = this.viewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Id 3 belongs to the listener attached to rootLayout.
                    viewModel.toggleDetails();
                }
                break;
            }
            case 1: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                HomeViewModel viewModel = this.viewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Id 1 belongs to the listener attached to header.
                    viewModel.onLoggingTap();
                }
                break;
            }
        }
    }
    /**
     * The mask is copied and zeroed inside the lock. Changes that arrive during this pass set
     * fresh bits and cause another pass instead of being lost. Each property block runs when its
     * own bit, 0x400 or 0x800 is set. For example, a compliant change sets only 0x200, so only the
     * 0xe00 blocks run and only the status icon is updated.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Locals start as null or false. With no view model, every text is cleared, the header
        // background is removed and both booleans read false.
        HomeViewModel viewModel = this.viewModel;
        LiveData<String> viewModelNameText = null;
        java.lang.String viewModelNameTextGetJavaLangObject = null;
        LiveData<List<Compliance>> viewModelComplianceList = null;
        List<Compliance> viewModelComplianceListGetJavaLangObject = null;
        LiveData<ColorDrawable> viewModelBanner = null;
        ColorDrawable viewModelBannerGetJavaLangObject = null;
        LiveData<String> viewModelComplianceTitle = null;
        java.lang.String viewModelComplianceTitleGetJavaLangObject = null;
        LiveData<String> viewModelSyncText = null;
        java.lang.String viewModelSyncTextGetJavaLangObject = null;
        LiveData<String> viewModelInventoryText = null;
        java.lang.String viewModelInventoryTextGetJavaLangObject = null;
        LiveData<String> viewModelServerAddress = null;
        java.lang.String viewModelServerAddressGetJavaLangObject = null;
        LiveData<String> viewModelUserName = null;
        java.lang.String viewModelUserNameGetJavaLangObject = null;
        LiveData<Boolean> viewModelDetailsVisible = null;
        boolean viewModelDetailsVisibleViewBOOLEAN = false;
        java.lang.String viewModelDetailsVisibleViewModelDetailsVisibleViewTextView0ResourcesGetStringR_2String = null;
        LiveData<Boolean> viewModelCompliant = null;
        boolean viewModelCompliantViewBOOLEAN = false;
        Drawable viewModelCompliantViewStatusIconConstantsColor = null;

        // 0xfff is the union of all twelve bits. If none of them is set, no LiveData is read.
        if ((dirtyFlags & 0xfffL) != 0) {

                // Mask 0xc01 is 0x800 | 0x400 | 0x1: a full refresh, a new model or an
                // emailAddress change.
                if ((dirtyFlags & 0xc01L) != 0) {
                        // read viewModel.emailAddress
                        viewModelNameText = ((viewModel != null) ? viewModel.getEmailAddress() : null);
                        // Registering a slot drops any observer on the LiveData previously held
                        // there, and passing null just drops it. This means a replaced model is no
                        // longer observed.
                        updateLiveDataRegistration(0, viewModelNameText);

                        // A LiveData that has never been set returns null from getValue, and the
                        // bound text view then shows nothing.
                        if (viewModelNameText != null) {
                            viewModelNameTextGetJavaLangObject = viewModelNameText.getValue();
                        }
                }
                // The list is read here, but the item views below receive the LiveData object
                // itself, not its value.
                if ((dirtyFlags & 0xc02L) != 0) {
                        // read viewModel.complianceList
                        viewModelComplianceList = ((viewModel != null) ? viewModel.getComplianceList() : null);
                        updateLiveDataRegistration(1, viewModelComplianceList);

                        if (viewModelComplianceList != null) {
                            viewModelComplianceListGetJavaLangObject = viewModelComplianceList.getValue();
                        }
                }
                // bannerColor supplies a ColorDrawable that becomes the header background.
                if ((dirtyFlags & 0xc04L) != 0) {
                        // read viewModel.bannerColor
                        viewModelBanner = ((viewModel != null) ? viewModel.getBannerColor() : null);
                        updateLiveDataRegistration(2, viewModelBanner);

                        if (viewModelBanner != null) {
                            viewModelBannerGetJavaLangObject = viewModelBanner.getValue();
                        }
                }
                if ((dirtyFlags & 0xc08L) != 0) {
                        // read viewModel.complianceTitle
                        viewModelComplianceTitle = ((viewModel != null) ? viewModel.getComplianceTitle() : null);
                        updateLiveDataRegistration(3, viewModelComplianceTitle);

                        if (viewModelComplianceTitle != null) {
                            viewModelComplianceTitleGetJavaLangObject = viewModelComplianceTitle.getValue();
                        }
                }
                if ((dirtyFlags & 0xc10L) != 0) {
                        // read viewModel.syncText
                        viewModelSyncText = ((viewModel != null) ? viewModel.getSyncText() : null);
                        updateLiveDataRegistration(4, viewModelSyncText);

                        if (viewModelSyncText != null) {
                            viewModelSyncTextGetJavaLangObject = viewModelSyncText.getValue();
                        }
                }
                if ((dirtyFlags & 0xc20L) != 0) {
                        // read viewModel.inventoryText
                        viewModelInventoryText = ((viewModel != null) ? viewModel.getInventoryText() : null);
                        updateLiveDataRegistration(5, viewModelInventoryText);

                        if (viewModelInventoryText != null) {
                            viewModelInventoryTextGetJavaLangObject = viewModelInventoryText.getValue();
                        }
                }
                if ((dirtyFlags & 0xc40L) != 0) {
                        // read viewModel.serverAddress
                        viewModelServerAddress = ((viewModel != null) ? viewModel.getServerAddress() : null);
                        updateLiveDataRegistration(6, viewModelServerAddress);

                        if (viewModelServerAddress != null) {
                            viewModelServerAddressGetJavaLangObject = viewModelServerAddress.getValue();
                        }
                }
                if ((dirtyFlags & 0xc80L) != 0) {
                        // read viewModel.userName
                        viewModelUserName = ((viewModel != null) ? viewModel.getUserName() : null);
                        updateLiveDataRegistration(7, viewModelUserName);

                        if (viewModelUserName != null) {
                            viewModelUserNameGetJavaLangObject = viewModelUserName.getValue();
                        }
                }
                if ((dirtyFlags & 0xd00L) != 0) {
                        // read viewModel.detailsVisible
                        viewModelDetailsVisible = ((viewModel != null) ? viewModel.getDetailsVisible() : null);
                        updateLiveDataRegistration(8, viewModelDetailsVisible);

                        // safeUnbox turns a missing model or a null value into false, which leaves
                        // the details collapsed.
                        viewModelDetailsVisibleViewBOOLEAN = ViewDataBinding.safeUnbox(
                                viewModelDetailsVisible != null ? viewModelDetailsVisible.getValue() : null);
                    if((dirtyFlags & 0xd00L) != 0) {
                        if(viewModelDetailsVisibleViewBOOLEAN) {
                                dirtyFlags |= 0x8000L;
                        }
                        else {
                                dirtyFlags |= 0x4000L;
                        }
                    }

                        // One boolean picks the label: true gives tap_to_close, false gives
                        // tap_for_details. Both strings are read through detailText's Resources.
                        viewModelDetailsVisibleViewModelDetailsVisibleViewTextView0ResourcesGetStringR_2String = ((viewModelDetailsVisibleViewBOOLEAN) ? (detailText.getResources().getString(R.string.tap_to_close)) : (detailText.getResources().getString(R.string.tap_for_details)));
                }
                if ((dirtyFlags & 0xe00L) != 0) {
                        // read viewModel.compliant
                        viewModelCompliant = ((viewModel != null) ? viewModel.getCompliant() : null);
                        updateLiveDataRegistration(9, viewModelCompliant);

                        // A missing model or a null value counts as not compliant, which selects
                        // the red cross.
                        viewModelCompliantViewBOOLEAN = ViewDataBinding.safeUnbox(
                                viewModelCompliant != null ? viewModelCompliant.getValue() : null);
                    if((dirtyFlags & 0xe00L) != 0) {
                        if(viewModelCompliantViewBOOLEAN) {
                                dirtyFlags |= 0x2000L;
                        }
                        else {
                                dirtyFlags |= 0x1000L;
                        }
                    }

                        // True selects icon_tick_green and false selects icon_cross_red. Both are
                        // loaded through AppCompatResources with statusIcon's Context.
                        viewModelCompliantViewStatusIconConstantsColor = ((viewModelCompliantViewBOOLEAN) ? (AppCompatResources.getDrawable(statusIcon.getContext(), R.drawable.icon_tick_green)) : (AppCompatResources.getDrawable(statusIcon.getContext(), R.drawable.icon_cross_red)));
                }
        }
        // All view updates come after all reads. Each update is gated by the same mask as its
        // read, so a view is touched only when its source may have changed.
        if ((dirtyFlags & 0xe00L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.statusIcon, viewModelCompliantViewStatusIconConstantsColor);
        }
        if ((dirtyFlags & 0xd00L) != 0) {
            TextViewBindingAdapter.setText(this.detailText, viewModelDetailsVisibleViewModelDetailsVisibleViewTextView0ResourcesGetStringR_2String);
            // The same boolean rotates the indicator and animates the content visibility, which
            // keeps the three detail views in step.
            ViewAnimations.rotateIndicator(this.actionIcon, viewModelDetailsVisibleViewBOOLEAN);
            ViewAnimations.animateVisibility(this.contentLayout, viewModelDetailsVisibleViewBOOLEAN);
        }
        // All four item views get the same LiveData, so a list change (0x2) refreshes every one of
        // them.
        if ((dirtyFlags & 0xc02L) != 0) {
            ComplianceItemBinder.bindComplianceItem(this.complianceItem, viewModelComplianceList);
            ComplianceItemBinder.bindComplianceItem(this.locationItem, viewModelComplianceList);
            ComplianceItemBinder.bindComplianceItem(this.wifiItem, viewModelComplianceList);
            ComplianceItemBinder.bindComplianceItem(this.passwordItem, viewModelComplianceList);
        }
        // Listeners are attached only on a full refresh (0x800), which invalidateAll sets and the
        // constructor triggers.
        if ((dirtyFlags & 0x800L) != 0) {
            // complianceItem carries the location listener, rootLayout carries the details toggle
            // and actionText carries the id 2 listener that calls onSyncTap.
            this.complianceItem.setOnClickListener(this.locationClickListener);
            this.rootLayout.setOnClickListener(this.toggleClickListener);
            this.header.setOnClickListener(this.headerClickListener);
            this.wifiItem.setOnClickListener(this.wifiClickListener);
            this.passwordItem.setOnClickListener(this.passwordClickListener);
            this.actionText.setOnClickListener(this.closeClickListener);
        }
        if ((dirtyFlags & 0xc08L) != 0) {
            // subtitleText shows complianceTitle.
            TextViewBindingAdapter.setText(this.subtitleText, viewModelComplianceTitleGetJavaLangObject);
        }
        if ((dirtyFlags & 0xc10L) != 0) {
            // titleText shows syncText.
            TextViewBindingAdapter.setText(this.titleText, viewModelSyncTextGetJavaLangObject);
        }
        if ((dirtyFlags & 0xc04L) != 0) {
            // A null drawable clears the header background.
            ViewBindingAdapter.setBackground(this.header, viewModelBannerGetJavaLangObject);
        }
        if ((dirtyFlags & 0xc20L) != 0) {
            TextViewBindingAdapter.setText(this.titleText2, viewModelInventoryTextGetJavaLangObject);
        }
        if ((dirtyFlags & 0xc80L) != 0) {
            TextViewBindingAdapter.setText(this.detailText2, viewModelUserNameGetJavaLangObject);
        }
        if ((dirtyFlags & 0xc01L) != 0) {
            // nameText shows the emailAddress value.
            TextViewBindingAdapter.setText(this.nameText, viewModelNameTextGetJavaLangObject);
        }
        if ((dirtyFlags & 0xc40L) != 0) {
            // actionText shows serverAddress and is also the tap target for onSyncTap.
            TextViewBindingAdapter.setText(this.actionText, viewModelServerAddressGetJavaLangObject);
        }
    }
}
