package com.lorretec.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.lorretec.mobile.databinding.HomeFragmentBinding;
import com.lorretec.mobile.viewmodels.HomeViewModel;

/**
 * Home tab: the enrolment details, the sync and inventory times and the compliance state with its
 * four items, all bound to HomeViewModel.
 */
public final class HomeFragment extends Fragment
{
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        HomeFragmentBinding binding = HomeFragmentBinding.inflate(inflater, container, false);
        HomeViewModel viewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        // The title follows the items: it is worked out again each time the compliance rows change.
        viewModel.getComplianceList().observe(getViewLifecycleOwner(), compliances -> viewModel.refreshCompliance());
        return binding.getRoot();
    }
}
