/*
 * Shows the kiosk launcher: a list of allowed apps from KioskViewModel shown through
 * KioskLaunchAdapter, with the device pinned to those packages in lock task. refreshKioskApps
 * reloads the list, updates the pinning and may start a single app. It runs on every resume, on
 * each change of the kiosk app LiveData and on AppInstalledEvent. Events are received only between
 * onStart and onStop. Back does nothing, and DisableKioskModeEvent finishes the screen.
 */
package com.lorretec.mobile.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lorretec.mobile.adapters.KioskLaunchAdapter;
import com.lorretec.mobile.databinding.KioskActivityBinding;
import com.lorretec.mobile.holders.DisableKioskModeEvent;
import com.lorretec.mobile.holders.LaunchKioskAppEvent;
import com.lorretec.mobile.holders.AppInstalledEvent;
import com.lorretec.mobile.manager.DevicePolicy;
import com.lorretec.mobile.manager.KioskModeManager;
import com.lorretec.mobile.util.Log;
import com.lorretec.mobile.util.StringUtils;
import com.lorretec.mobile.viewmodels.KioskViewModel;
import com.lorretec.mobile.models.KioskApp;
import com.lorretec.mobile.models.KioskLaunchApp;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class KioskModeActivity extends AppCompatActivity
{
    /**
     * Compared with the mode that loadLaunchApps returns.
     */
    private static final int SINGLE_APP_MODE = 1;

    private KioskLaunchAdapter adapter;

    private KioskViewModel viewModel;

    private PackageManager packageManager;

    /**
     * loadLaunchApps fills the launch app LiveData and returns the mode. The adapter is redrawn,
     * and the installed packages become the lock task allow list before lock task starts. In
     * single-app mode with exactly one app, that app is launched at once; with two apps the list
     * is shown instead.
     */
    private void refreshKioskApps()
    {
        int mode = viewModel.loadLaunchApps(packageManager);

        List<KioskLaunchApp> launchApps = viewModel.getLaunchApps().getValue();

        // Throws if loading left the LiveData without a value.
        Log.debug("Updating custom launcher with %d apps", Objects.requireNonNull(launchApps).size());

        adapter.notifyDataSetChanged();

        Log.debug("Setting %d lock task packages", viewModel.getInstalledPackages().size());

        // Set before startLockTaskMode, because packages outside this list cannot be started while
        // lock task is on.
        DevicePolicy.getInstance().setLockTaskPackages(viewModel.getInstalledPackages().toArray(new String[0]));

        KioskModeManager.getInstance().startLockTaskMode(this);

        if (mode == SINGLE_APP_MODE && launchApps.size() == 1)
        {
            String packageName = launchApps.get(0).getPackageName();

            Log.debug("Launching single mode app %s", packageName);

            Intent intent = packageManager.getLaunchIntentForPackage(packageName);

            if (intent != null)
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        }
    }

    @Subscribe
    public void onAppInstalled(@NonNull AppInstalledEvent event)
    {
        refreshKioskApps();
    }

    @Override
    public void onBackPressed()
    {
        // Don't allow backwards
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(KioskViewModel.class);

        packageManager = getPackageManager();

        setRequestedOrientation(StringUtils.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        KioskActivityBinding binding = KioskActivityBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        adapter = new KioskLaunchAdapter(this, viewModel);
        binding.kioskListView.setAdapter(adapter);

        // Runs whenever the kiosk app list changes while this activity is started, so the list and
        // the pinning follow it.
        viewModel.getKioskApps().observe(this, new Observer<List<KioskApp>>()
        {
            @Override
            public void onChanged(List<KioskApp> kioskApps)
            {
                refreshKioskApps();
            }
        });
    }

    @Subscribe
    public void onDisableKioskMode(@NonNull DisableKioskModeEvent event)
    {
        finish();
    }

    @Subscribe
    public void onLaunchKioskApp(@NonNull LaunchKioskAppEvent event)
    {
        // A package with no launch intent is ignored.
        Intent intent = packageManager.getLaunchIntentForPackage(event.packageName);

        if (intent != null)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        refreshKioskApps();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        EventBus.getDefault().unregister(this);

    }
}
