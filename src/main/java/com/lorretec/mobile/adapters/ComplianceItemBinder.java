/*
 * Fills one compliance row from a LiveData list of Compliance results. The row is a
 * ComplianceItemView that supplies its own flag and binding. The matching entry sets activated
 * state, status and subtitle text, whether the row is enabled, title visibility and a tick or
 * cross icon. Holds no state; both methods are static.
 */
package com.lorretec.mobile.adapters;

import androidx.core.content.res.ResourcesCompat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.lorretec.mobile.R;
import com.lorretec.mobile.enums.ComplianceFlag;
import com.lorretec.mobile.databinding.ComplianceItemBinding;
import com.lorretec.mobile.manager.ComplianceManager;
import com.lorretec.mobile.models.Compliance;
import com.lorretec.mobile.views.ComplianceItemView;

import java.util.List;

public class ComplianceItemBinder
{
    public static void bindComplianceItem(View view, LiveData<List<Compliance>> complianceLive)
    {
        // Any view that is not a ComplianceItemView throws ClassCastException here.
        ComplianceItemView complianceItemView = (ComplianceItemView) view;
        ComplianceFlag complianceFlag = complianceItemView.getComplianceFlag();
        ComplianceItemBinding binding = complianceItemView.getBinding();

        Compliance compliance = findCompliance(complianceLive.getValue(), complianceFlag);

        // With no list or no entry for this flag, the row keeps whatever it showed before.
        if (compliance == null)
        {
            return;
        }

        TextView status = binding.status;
        TextView subtitle = binding.subtitle;
        TextView title = binding.title;
        ImageView icon = binding.icon;

        ComplianceManager cm = ComplianceManager.getInstance();

        view.setActivated(compliance.getCompliant());

        // Update the compliance status text.
        status.setText(cm.getTitle(complianceFlag, compliance));
        subtitle.setText(cm.getShortDetails(complianceFlag, compliance));

        // For example, non-compliant with a permission-requiring flag gives true, enabling the row
        // and showing the title. A compliant item gives false, whatever its flag.
        boolean remedyAvailable = ! compliance.getCompliant() && complianceFlag.isRequiresPermission();

        // Set the compliance view itself to enabled if we have a remedy to the non-compliance.
        view.setEnabled(remedyAvailable);

        // Set the title to visible if we have a remedy available.
        title.setVisibility(remedyAvailable ? View.VISIBLE : View.GONE);

        // Get the red cross for non-compliant items an green tick for compliant items and update.
        icon.setImageDrawable(ResourcesCompat.getDrawable(view.getResources(), compliance.getCompliant() ? R.drawable.icon_tick_green : R.drawable.icon_cross_red, null));
    }

    private static Compliance findCompliance(List<Compliance> compliances, ComplianceFlag flag)
    {
        if (compliances == null)
        {
            return null;
        }

        // Returns the first entry with a matching flag; later entries with the same flag are
        // ignored.
        for (Compliance item : compliances)
        {
            if (item.getComplianceFlag() == flag)
            {
                return item;
            }
        }

        return null;
    }
}
