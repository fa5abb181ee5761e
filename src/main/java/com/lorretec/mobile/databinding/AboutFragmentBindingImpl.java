/*
 * Binds the AboutViewModel's version text to the summary TextView through a dirty-flag bitmask.
 * setAbout and invalidateAll set bits and request a rebind. executeBindings later copies and
 * clears the flags under the lock and writes the text only if a relevant bit was set. Bits 0x1 and
 * 0x2 both lead to the same single setText, so a full refresh and a model change do the same work.
 */
package com.lorretec.mobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lorretec.mobile.BR;
import com.lorretec.mobile.viewmodels.AboutViewModel;

public class AboutFragmentBindingImpl extends AboutFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final LinearLayout container;
    @NonNull
    private final TextView summaryText;

    // 0x1: about changed, 0x2: full refresh
    private long dirtyFlags = -1L;

    public AboutFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a two-slot array: the root LinearLayout at index 0 and the TextView at
        // index 1, both found through their layout tags since no view IDs are mapped.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private AboutFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
        );
        this.container = (LinearLayout) bindings[0];
        // Clears the tag the layout carried for mapping, leaving the view's tag free once it is
        // held in this field.
        this.container.setTag(null);
        this.summaryText = (TextView) bindings[1];
        this.summaryText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setAbout(@Nullable AboutViewModel About) {
        this.mAbout = About;
        synchronized (this) {
            // The OR keeps bits already pending; for example, after invalidateAll sets 0x2, a
            // setAbout leaves 0x3.
            dirtyFlags |= 0x1L;
        }
        // Passes the generated property id to the registered property-change callbacks.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so any pending bits are replaced by the full-refresh bit.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.about == variableId) {
            setAbout((AboutViewModel) variable);
            return true;
        }
        return false;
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
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the lock, so bits that a setter sets during this pass
        // are kept for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String aboutVersionText = null;
        AboutViewModel about = this.mAbout;

        if ((dirtyFlags & 0x3L) != 0) {
            // With a null view model the text stays null, which clears the TextView.
            if (about != null) {
                // read about.versionText
                aboutVersionText = about.getVersionText();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.summaryText, aboutVersionText);
        }
    }
}
