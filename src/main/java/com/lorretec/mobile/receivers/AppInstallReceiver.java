package com.lorretec.mobile.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorretec.mobile.holders.AppInstalledEvent;
import com.lorretec.mobile.manager.DevicePolicy;
import com.lorretec.mobile.util.BackgroundTask;
import com.lorretec.mobile.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Receiver class for "package added" and "package replaced" broadcast notification.
 */
public final class AppInstallReceiver extends BroadcastReceiver {

    /**
     * Strips the scheme prefix from the data string, e.g. "package:com.example.app" becomes
     * "com.example.app".
     */
    private static final Pattern packagePrefixPattern = Pattern.compile("^package:");

    private static final List<String> packageActions = Arrays.asList(
            Intent.ACTION_PACKAGE_ADDED,
            Intent.ACTION_PACKAGE_REPLACED
    );

    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        for (String packageAction : packageActions) {
            intentFilter.addAction(packageAction);
        }
        // Package broadcasts carry a package: URI as their data, so without this scheme the filter
        // would match none of them.
        intentFilter.addDataScheme("package");
        return intentFilter;
    }

    /**
     * The stored grants are read from the database, which the main thread may not query, so they
     * are applied on a background task.
     */
    private static void applyAppPermissions(final String packageName) {
        new BackgroundTask() {
            @Override
            protected void runInBackground() {
                DevicePolicy.getInstance().applyAppPermissions(packageName);
            }
        }.execute();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This guard keeps the switch below to the two actions in packageActions; anything else is
        // logged and dropped.
        if (action == null || !packageActions.contains(action)) {
            Log.error("Receiver started with invalid action: %s", action);
            return;
        }

        String dataString = intent.getDataString();
        if (dataString == null) {
            Log.error("Package name is null");
            return;
        }

        String packageName = packagePrefixPattern.matcher(dataString).replaceFirst("");

        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                // An update also sends PACKAGE_ADDED, flagged as replacing, before PACKAGE_REPLACED.
                if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    break;
                }
                Log.debug("onReceive: %s has been installed", packageName);
                applyAppPermissions(packageName);
                // Only fresh installs also pass an AppInstalledEvent to the event bus; a replaced
                // package just has its permissions applied again.
                EventBus.getDefault().post(new AppInstalledEvent());
                break;
            case Intent.ACTION_PACKAGE_REPLACED:
                Log.debug("onReceive: %s has been replaced", packageName);
                applyAppPermissions(packageName);
                break;
        }
    }
}
