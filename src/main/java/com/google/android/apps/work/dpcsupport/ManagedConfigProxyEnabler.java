package com.google.android.apps.work.dpcsupport;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * {@link ManagedConfigProxyEnabler} stores an admin component through which
 * Google Play may apply managed configurations (application restrictions).
 *
 * The DPC must declare the managed configurations proxy service in its
 * manifest.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ManagedConfigProxyEnabler {
  private final Context context;
  private final ComponentName adminComponent;

  /**
   * Both arguments are required. A null argument throws at construction rather than later in
   * enableProxy().
   */
  public ManagedConfigProxyEnabler(Context context,
      ComponentName adminComponent) {
    if (context == null) {
      throw new NullPointerException("Context cannot be null");
    }

    if (adminComponent == null) {
      throw new NullPointerException("Admin component cannot be null");
    }

    this.context = context;
    this.adminComponent = adminComponent;
  }

  /**
   * Enable the proxy of managed configurations from Google Play to
   * DevicePolicyManager.setApplicationRestrictions().
   *
   * @throws IllegalStateException if the proxy service is missing from the
   *     manifest.
   */
  public void enableProxy() {
    // The service is checked before the admin is stored. A missing service therefore throws and
    // leaves the stored proxy state unchanged.
    ManifestChecker checker = new ManifestChecker(context, adminComponent,
        new DeviceState(context));
    String serviceName = "com.google.android.apps.work.dpcsupport."
        + "ManagedConfigurationsProxy";
    if (!checker.checkService(serviceName)) {
      Log.e("dpcsupport", String.format("Missing service %s in manifest.",
            serviceName));
      throw new IllegalStateException(String.format("Missing service %s in "
            + "manifest.", serviceName));
    }
    ManagedConfigProxyHandler.enable(context, adminComponent);
  }
}
