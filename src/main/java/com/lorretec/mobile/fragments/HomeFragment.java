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
        binding.setViewModel(new ViewModelProvider(this).get(HomeViewModel.class));
        binding.setLifecycleOwner(getViewLifecycleOwner());
        return binding.getRoot();
    }
}
