/*
 * Builds the device status tab by binding the fragment-scoped DeviceStatusViewModel to the layout.
 * Three list views are each fed by a StringListAdapter wrapping a list the model exposes. Freeze
 * periods are refreshed once when the view is created. The Wi-Fi and certificate adapters are
 * handed back to the model for refresh whenever their observed data changes.
 */
package com.lorretec.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.lorretec.mobile.adapters.StringListAdapter;
import com.lorretec.mobile.databinding.ConfigFragmentBinding;
import com.lorretec.mobile.viewmodels.DeviceStatusViewModel;

/**
 * Device status tab: the policy, password and update policy values, and the lists of freeze
 * periods, Wi-Fi networks and certificates.
 */
public final class ConfigFragment extends Fragment
{
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ConfigFragmentBinding binding = ConfigFragmentBinding.inflate(inflater, container, false);
        DeviceStatusViewModel viewModel = new ViewModelProvider(this).get(DeviceStatusViewModel.class);
        binding.setConfig(viewModel);
        // With the view lifecycle owner set, LiveData expressions in the layout update the bound
        // views and stop when the view is destroyed.
        binding.setLifecycleOwner(getViewLifecycleOwner());

        // Each adapter is later passed back to the matching refresh method on the model.
        StringListAdapter freezePeriods = new StringListAdapter(requireActivity(), viewModel.getFreezePeriods());
        StringListAdapter wifiNetworks = new StringListAdapter(requireActivity(), viewModel.getWifiNetworkNames());
        StringListAdapter certificates = new StringListAdapter(requireActivity(), viewModel.getCertificateSubjects());
        binding.kioskAppsList.setAdapter(freezePeriods);
        binding.wifiList.setAdapter(wifiNetworks);
        binding.bookmarksList.setAdapter(certificates);

        // Freeze periods have no observer here, so this is their only refresh per view creation.
        viewModel.refreshFreezePeriods(freezePeriods);
        // The emitted value is ignored, and the model refreshes the adapter itself. An already-set
        // LiveData value is delivered on start, which also fills the list on first display.
        viewModel.getWifiNetworks().observe(getViewLifecycleOwner(), networks -> viewModel.refreshWifiNetworks(wifiNetworks));
        viewModel.getCertificates().observe(getViewLifecycleOwner(), stored -> viewModel.refreshCertificates(certificates));
        return binding.getRoot();
    }
}
