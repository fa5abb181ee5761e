/*
 * Ties the lifetime of five runtime broadcast receivers to this device admin service. Each
 * receiver is held in a final field, so the instance registered in onCreate is the same one
 * unregistered in onDestroy. Each is registered against the application context with the filter
 * from its own createIntentFilter. As a result, these receivers get broadcasts only between the
 * service's creation and its destruction.
 */
package com.lorretec.mobile.services;

import android.app.admin.DeviceAdminService;
import android.content.Context;

import com.lorretec.mobile.receivers.AccountRemovedReceiver;
import com.lorretec.mobile.receivers.AppInstallReceiver;
import com.lorretec.mobile.receivers.ComplianceChangeReceiver;
import com.lorretec.mobile.receivers.GeofenceReceiver;
import com.lorretec.mobile.receivers.NetworkStateReceiver;
import com.lorretec.mobile.util.Log;

/**
 * Registers the app's broadcast receivers while the service is created and unregisters them
 * when it is destroyed.
 */
public final class MdmAdminService extends DeviceAdminService {

    private final AccountRemovedReceiver accountRemovedReceiver = new AccountRemovedReceiver();
    private final AppInstallReceiver appInstallReceiver = new AppInstallReceiver();
    private final ComplianceChangeReceiver complianceChangeReceiver = new ComplianceChangeReceiver();
    private final GeofenceReceiver geofenceReceiver = new GeofenceReceiver();
    private final NetworkStateReceiver networkStateReceiver = new NetworkStateReceiver();

    @Override
    public void onCreate() {
        super.onCreate();

        Log.debug("Registering receivers");
        Context context = getApplicationContext();
        // Registration and unregistration both go through the application context, which must be
        // the same context for unregisterReceiver to find the receiver.
        context.registerReceiver(
                accountRemovedReceiver,
                AccountRemovedReceiver.createIntentFilter()
        );
        context.registerReceiver(
                appInstallReceiver,
                AppInstallReceiver.createIntentFilter()
        );
        context.registerReceiver(
                complianceChangeReceiver,
                ComplianceChangeReceiver.createIntentFilter()
        );
        context.registerReceiver(
                geofenceReceiver,
                GeofenceReceiver.createIntentFilter()
        );
        context.registerReceiver(
                networkStateReceiver,
                NetworkStateReceiver.createIntentFilter()
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.debug("Unregistering receivers");
        Context context = getApplicationContext();
        // Each call must match a receiver registered in onCreate. Unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        context.unregisterReceiver(accountRemovedReceiver);
        context.unregisterReceiver(appInstallReceiver);
        context.unregisterReceiver(complianceChangeReceiver);
        context.unregisterReceiver(geofenceReceiver);
        context.unregisterReceiver(networkStateReceiver);
    }
}
