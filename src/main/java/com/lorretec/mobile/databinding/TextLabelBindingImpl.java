/*
 * Binds a nullable String to a lone TextView that is itself the layout root. setLabel and
 * invalidateAll set dirty bits and request a rebind. executeBindings copies and clears the bits
 * under the lock and writes the label when either bit, 0x1 or 0x2, is set.
 */
package com.lorretec.mobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lorretec.mobile.BR;

public class TextLabelBindingImpl extends TextLabelBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final TextView labelView;

    // 0x1: label changed, 0x2: full refresh
    private long dirtyFlags = -1L;

    public TextLabelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // A single slot, since the root view is the TextView itself.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private TextLabelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
        );
        // The same view is both the root and the label target, so this field and the root tagged
        // below are one TextView.
        this.labelView = (TextView) bindings[0];
        this.labelView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setLabel(@Nullable String Label) {
        this.mLabel = Label;
        synchronized (this) {
            // Example: after invalidateAll leaves 0x2, a setLabel before the next pass makes 0x3,
            // and that one pass still writes the label only once.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.label == variableId) {
            setLabel((String) variable);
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
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String label = this.mLabel;
        if ((dirtyFlags & 0x3L) != 0) {
            // A null label clears the text.
            TextViewBindingAdapter.setText(this.labelView, label);
        }
    }
}
