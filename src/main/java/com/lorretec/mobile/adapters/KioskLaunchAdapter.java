/*
 * Lists kiosk launch apps from the view model's LiveData, reusing each row view through the
 * binding kept in its tag. Each row gets both its app and the shared view model.
 */
package com.lorretec.mobile.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;

import com.lorretec.mobile.R;
import com.lorretec.mobile.databinding.KioskLaunchAppBinding;
import com.lorretec.mobile.viewmodels.KioskViewModel;
import com.lorretec.mobile.models.KioskLaunchApp;

import java.util.List;
import java.util.Objects;

public class KioskLaunchAdapter extends BaseAdapter
{
    private final Activity activity;
    private final KioskViewModel kioskViewModel;
    /**
     * The LiveData is kept rather than its list, so each call reads the current value.
     */
    private final LiveData<List<KioskLaunchApp>> kioskApps;

    public KioskLaunchAdapter(Activity activity, KioskViewModel kioskViewModel)
    {
        this.activity = activity;
        this.kioskViewModel = kioskViewModel;
        kioskApps = kioskViewModel.getLaunchApps();
    }

    public int getCount()
    {
        // A null value gives zero rows.
        return kioskApps.getValue() == null ? 0 : kioskApps.getValue().size();
    }

    public Object getItem(int position)
    {
        // Throws NullPointerException if the value is null.
        return Objects.requireNonNull(kioskApps.getValue()).get(position);
    }

    public long getItemId(int position)
    {
        // Every row has id 0.
        return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        KioskLaunchAppBinding binding;
        // Inflating and binding happen once per row view; recycled views reuse the tagged binding.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(activity).inflate(R.layout.kiosk_mode_item, null);
            binding = DataBindingUtil.bind(convertView);
            convertView.setTag(binding);
        }
        else
        {
            binding = (KioskLaunchAppBinding) convertView.getTag();
        }

        binding.setKioskLaunchApp(Objects.requireNonNull(kioskApps.getValue()).get(position));
        // Every row is bound to the same view model as well as its own app.
        binding.setViewModel(kioskViewModel);

        return convertView;
    }
}
