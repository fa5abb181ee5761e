package com.lorretec.mobile.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.lorretec.mobile.AppState;
import com.lorretec.mobile.R;
import com.lorretec.mobile.adapters.ComplianceItemBinder;
import com.lorretec.mobile.databinding.ComplianceItemBinding;
import com.lorretec.mobile.enums.ComplianceFlag;
import com.lorretec.mobile.models.Compliance;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ComplianceItemViewTest
{
    @Rule
    public final AppState appState = new AppState();

    @Test
    public void showsTheRowOfItsFlag()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComplianceItemView view = new ComplianceItemView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.complianceFlag, "16").build());
        Compliance compliance = new Compliance(false, 2);
        compliance.setComplianceFlag(ComplianceFlag.PASSWORD);

        ComplianceItemBinder.bindComplianceItem(view, new MutableLiveData<>(Collections.singletonList(compliance)));

        ComplianceItemBinding binding = view.getBinding();
        assertEquals(ComplianceFlag.PASSWORD, view.getComplianceFlag());
        assertEquals(activity.getString(R.string.compliance_title_password_policy), binding.status.getText().toString());
        assertEquals(activity.getString(R.string.compliance_short_details_device_password), binding.subtitle.getText().toString());
        assertEquals(View.VISIBLE, binding.title.getVisibility());
        assertTrue(view.isEnabled());
        assertFalse(view.isActivated());
        assertEquals(R.drawable.icon_cross_red, shadowOf(binding.icon.getDrawable()).getCreatedFromResId());
    }
}
