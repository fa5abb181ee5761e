/*
 * Builds the About tab's view by inflating its data-binding layout and binding it to an
 * AboutViewModel.
 */
package com.lorretec.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.lorretec.mobile.databinding.AboutFragmentBinding;
import com.lorretec.mobile.viewmodels.AboutViewModel;

/**
 * About tab: the app's version.
 */
public final class AboutFragment extends Fragment
{
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passing false for attachToParent leaves attaching the returned root to the fragment
        // manager.
        AboutFragmentBinding binding = AboutFragmentBinding.inflate(inflater, container, false);
        // ViewModelProvider(this) scopes the model to this fragment, so the same instance is
        // returned across configuration changes.
        binding.setAbout(new ViewModelProvider(this).get(AboutViewModel.class));
        return binding.getRoot();
    }
}
