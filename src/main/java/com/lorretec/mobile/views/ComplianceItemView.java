/*
 * Custom view that reads its compliance flag from XML attributes, then inflates the bound
 * compliance_item layout as its own child so callers can fill that row through getBinding.
 */
package com.lorretec.mobile.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;

import com.lorretec.mobile.R;
import com.lorretec.mobile.databinding.ComplianceItemBinding;
import com.lorretec.mobile.enums.ComplianceFlag;
import com.lorretec.mobile.util.EnumUtils;

/**
 * One compliance row of the home screen (layout compliance_item). The flag it shows is the
 * complianceFlag attribute, a ComplianceFlag value.
 */
public class ComplianceItemView extends RelativeLayout
{
    private final ComplianceFlag complianceFlag;
    private final ComplianceItemBinding binding;

    public ComplianceItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ComplianceItemView);
        // When the layout sets no complianceFlag attribute, the value 0 is looked up instead.
        complianceFlag = EnumUtils.fromValue(ComplianceFlag.class, attributes.getInt(R.styleable.ComplianceItemView_complianceFlag, 0));
        // The TypedArray is recycled as soon as the flag is read, before the child layout is
        // inflated.
        attributes.recycle();
        // Passing this view with attachToRoot true adds the inflated row directly under this
        // RelativeLayout.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.compliance_item, this, true);
    }

    public ComplianceItemBinding getBinding()
    {
        return binding;
    }

    public ComplianceFlag getComplianceFlag()
    {
        return complianceFlag;
    }
}
