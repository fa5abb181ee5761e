/*
 * Shows a list of strings, one text label per row, reusing row views through the binding kept in
 * their tag.
 */
package com.lorretec.mobile.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.databinding.DataBindingUtil;

import com.lorretec.mobile.R;
import com.lorretec.mobile.databinding.TextLabelBinding;

import java.util.ArrayList;

public class StringListAdapter extends BaseAdapter
{
    private final Activity activity;
    private final ArrayList<String> items;

    public StringListAdapter(Activity activity, ArrayList<String> items)
    {
        this.activity = activity;
        // The list is stored as passed, not copied, so later changes to it show up only after the
        // adapter is told to redraw.
        this.items = items;
    }

    public int getCount()
    {
        // An empty list gives zero rows.
        return items.size();
    }

    public Object getItem(int position)
    {
        return items.get(position);
    }

    public long getItemId(int position)
    {
        // Every row has id 0.
        return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextLabelBinding binding;
        // Inflating and binding happen once per row view; recycled views reuse the tagged binding.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(activity).inflate(R.layout.string_list_view, null);
            binding = DataBindingUtil.bind(convertView);
            convertView.setTag(binding);
        }
        else
        {
            binding = (TextLabelBinding) convertView.getTag();
        }

        binding.setLabel(items.get(position));

        return convertView;
    }
}
