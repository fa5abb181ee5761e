/*
 * Prepares the device for work use as a chain of asynchronous steps, each continuing in the next
 * step's callback. provision() first checks that both Play apps are installed, that the device is
 * provisioned (or is an ARC device), that the manifest permissions pass the checker, and that the
 * SDK version constant is new enough. On Android O it also enables Chrome and blocks its
 * uninstall, then runs setup preparation and app policy. It then runs ensurePlayStore (maybe
 * download and install), ensurePlayServices (maybe install, stop the Play Store, update),
 * removeEnrollerAccounts and enableAuthenticator. Progress rises from 0.05 through 0.25, 0.4,
 * 0.45–0.7 and 0.8 to 1.0. The callback set in provision() receives every progress, error and
 * ready signal.
 */
package com.google.android.apps.work.dpcsupport;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.io.InputStream;
import java.util.Collections;

/**
 * Runs the steps that prepare the device for work use: installing or
 * updating the Play Store, updating Play Services, removing the enroller
 * accounts and enabling the work account authenticator. Progress and the
 * result are reported to an {@link EnvironmentCallback}.
 */
class ProvisioningManager {
  /**
   * Passed to ManifestChecker in provision; if the check fails, provisioning stops with
   * FAILED_PRECONDITION before any Play step runs.
   */
  private static final String[] requiredPermissions =
      {
        "android.permission.DOWNLOAD_WITHOUT_NOTIFICATION",
        "android.permission.GET_ACCOUNTS",
        "android.permission.MANAGE_ACCOUNTS",
        "android.permission.WRITE_SYNC_SETTINGS",
        "com.google.android.providers.gsf.permission.READ_GSERVICES"
      };

  private final Context context;
  private final ComponentName adminComponent;
  private final Handler handler;
  private final DevicePolicyManager devicePolicyManager;
  private final DeviceState deviceState;
  private final ProvisioningParams provisioningParams;
  private final boolean enableAccountAuthenticator;

  private final WorkAccountHelper workAccountHelper;
  private final SetupHelper setupHelper;
  private final AppPolicyApplier appPolicy;

  private PlayVersionChecker playVersions;
  /**
   * Assigned only in provision(); every report method dereferences it, so no step may run before
   * provision() sets it.
   */
  private EnvironmentCallback callback;

  /**
   * Builds the default helpers and delegates to the constructor below, which accepts them as
   * arguments so they can be replaced.
   */
  ProvisioningManager(Context context, ProvisioningParams provisioningParams,
      ComponentName adminComponent, Handler handler,
      boolean enableAccountAuthenticator) {
    this(
        context,
        provisioningParams,
        adminComponent,
        handler,
        enableAccountAuthenticator,
        new WorkAccountHelper(context),
        new SetupHelper(context),
        new AppPolicyApplier(context, adminComponent));
  }

  ProvisioningManager(Context context, ProvisioningParams provisioningParams,
      ComponentName adminComponent, Handler handler,
      boolean enableAccountAuthenticator,
      WorkAccountHelper workAccountHelper, SetupHelper setupHelper,
      AppPolicyApplier appPolicy) {

    this.context = context;
    this.provisioningParams = provisioningParams;
    this.adminComponent = adminComponent;
    this.handler = handler;
    this.devicePolicyManager =
        (DevicePolicyManager) context.getSystemService(
            Context.DEVICE_POLICY_SERVICE);
    this.deviceState = new DeviceState(context);
    this.enableAccountAuthenticator = enableAccountAuthenticator;
    this.playVersions = new PlayVersionChecker(context);
    this.workAccountHelper = workAccountHelper;
    this.setupHelper = setupHelper;
    this.appPolicy = appPolicy;
  }


  /**
   * If Play Services can be updated, it is updated unless it already meets the larger of the
   * preferred and the required version. If it cannot be updated, provisioning continues only when
   * it meets the required version. Continuing reports 0.7 and removes enroller accounts.
   */
  private void ensurePlayServices() {
    Log.i("dpcsupport", "Ensuring Play Services has required version.");

    if (deviceState.canUpdatePlayServices()) {
      // The compared version is the larger of the preferred and required versions, e.g. preferred
      // 0 with required 11200000 and installed 11200000 skips the update and continues at 0.7.
      if (!playVersions.isPlayServicesVersionAtLeast(
            provisioningParams.preferredPlayServicesVersion)) {
        // Below the preferred version, so update Play Services.
        reportProgress(0.45f);
        updatePlayServices();
        return;
      }
    } else if (!playVersions.isPlayServicesVersionRequired()) {
      // Play Services can't be updated here, so fail if it is too old.
      Log.e("dpcsupport", "Play Services needs to be updated, but cannot "
          + "update.");
      reportFailure(
          EnvironmentCallback.EnvironmentError.PLAY_SERVICES_OUTDATED);
      return;
    }

    reportProgress(0.7f);
    removeEnrollerAccounts();
  }

  private void ensurePlayStore() {
    Log.i("dpcsupport", "Ensuring Play Store has required version.");

    // With canUpdatePlayStore true but an SDK below M, control falls to the else-if, so the store
    // must already reach version 80711100.
    if (deviceState.canUpdatePlayStore() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // A preferred version below 80711100 is raised to 80711100 by the checker before comparing.
      if (!playVersions.isPlayStoreVersionAtLeast(
            provisioningParams.preferredPlayStoreVersion)) {
        // Below the preferred version, so download and install the Play
        // Store.
        reportProgress(0.05f);
        downloadPlayStore();
        return;
      }
    } else if (!playVersions.isPlayStoreVersionRequired()) {
      // The Play Store can't be updated here, so fail if it is too old.
      Log.e("dpcsupport", "Play Store needs to be updated, but cannot "
          + "update.");
      reportFailure(
          EnvironmentCallback.EnvironmentError.PLAY_STORE_OUTDATED);
      return;
    }

    reportProgress(0.4f);
    ensurePlayServices();
  }

  private void downloadPlayStore() {
    Log.i("dpcsupport", "Downloading Play Store.");

    // Download progress covers 0.05 to 0.25, install resumes at 0.25, and both success and a
    // tolerated failure continue at 0.4.
    new PlayStoreDownloader(context, handler).start(new PlayStoreDownloader.DownloadCallback() {

      /**
       * On downloaded, we automatically install the apk.
       *
       * @param apkStream The stream for the downloaded apk.
       */
      @Override
      public void onApkReady(InputStream apkStream) {
        Log.i("dpcsupport", "Play Store download complete.");
        reportProgress(0.25f);
        installPlayStore(apkStream);
      }

      @Override
      public void onError(EnvironmentCallback.EnvironmentError error) {
        Log.i("dpcsupport", "Play Store download failed.");

        // A failed download is tolerated when the installed Play Store already meets the required
        // version; only then does the chain continue to Play Services.
        if (playVersions.isPlayStoreVersionRequired()) {
          reportProgress(0.4f);
          ensurePlayServices();
        } else {
          reportFailure(error);
        }
      }

      @Override
      public void onProgress(float progress) {
        // Maps download progress p from 0–1 onto 0.05–0.25, e.g. p = 0.5 reports 0.15, matching
        // the 0.05 set before and the 0.25 sent on completion.
        reportProgress(progress * 0.2f + 0.05f);
      }
    });
  }

  private void enableAuthenticator() {
    // With the authenticator disabled, complete runs without first reporting 1.0.
    if (!enableAccountAuthenticator) {
      complete();
      return;
    }

    Log.i("dpcsupport", "Enabling work account authenticator.");

    EnvironmentCallback.EnvironmentError error = new AuthenticatorEnabler(context,
        adminComponent, deviceState, workAccountHelper).enable();
    // AuthenticatorEnabler.enable returns null on success and the error to report otherwise.
    if (error == null) {
      reportProgress(1.0f);
      complete();
    } else {
      reportFailure(error);
    }
  }

  private void reportFailure(
      EnvironmentCallback.EnvironmentError error) {

    // Only forwards the error; earlier steps are not undone and the chain stops because no further
    // step is called.
    callback.onError(error);
  }

  private void installPlayStore(InputStream inputStream) {
    Log.i("dpcsupport", "Installing Play Store.");

    final PlayStoreInstaller installer = new PlayStoreInstaller(context,
        adminComponent, handler);
    installer.start(inputStream, new EnvironmentCallback() {

      /**
       * On successful installation, we continue with Play Services.
       */
      @Override
      public void onReady() {
        Log.i("dpcsupport", "Play Store installation complete.");

        reportProgress(0.4f);
        ensurePlayServices();
      }

      @Override
      public void onError(EnvironmentCallback.EnvironmentError error) {
        Log.i("dpcsupport", "Play Store install failed.");

        // Same fallback as a failed download: continue only if the installed store meets the
        // required version.
        if (playVersions.isPlayStoreVersionRequired()) {
          reportProgress(0.4f);
          ensurePlayServices();
        } else {
          reportFailure(error);
        }
      }
    });
  }

  private boolean isDeviceProvisioned() {
    // A missing DEVICE_PROVISIONED setting reads as the default 0 and counts as not provisioned.
    return 1 == Settings.Global.getInt(context.getContentResolver(),
        Settings.Global.DEVICE_PROVISIONED, 0);
  }

  private void killPlayStore() {
    // Without the ability to manage apps the Play Store is left running and the update proceeds
    // anyway.
    if (!deviceState.canManageApps()) {
      return;
    }

    final String playStore = "com.android.vending";

    // Without KILL_BACKGROUND_PROCESSES the Play Store is stopped by hiding
    // and then unhiding it.
    if (context.checkCallingOrSelfPermission(
        android.Manifest.permission.KILL_BACKGROUND_PROCESSES) ==
          PackageManager.PERMISSION_GRANTED) {
      Log.i("dpcsupport", "Trying to kill Play app using "
          + "killBackgroundProcesses.");
      ActivityManager am =
          (ActivityManager) context.getSystemService(
              Context.ACTIVITY_SERVICE);
      am.killBackgroundProcesses(playStore);
    } else {
      Log.i("dpcsupport", "Missing KILL_BACKGROUND_PROCESSES, use "
          + "setApplicationHidden to kill Play");
      // Hiding and then unhiding in this order leaves the Play Store visible afterwards; stopping
      // after the first call would leave it hidden.
      devicePolicyManager.setApplicationHidden(adminComponent, playStore,
          true);
      devicePolicyManager.setApplicationHidden(adminComponent, playStore,
          false);
    }
  }

  private void removeEnrollerAccounts() {
    // When the Play Store cannot be updated, account removal is skipped but the flow still reports
    // 0.8 and continues.
    if (!deviceState.canUpdatePlayStore()) {
      // Skip removing accounts
      reportProgress(0.8f);
      enableAuthenticator();
      return;
    }

    Log.i("dpcsupport", "Removing enroller accounts.");

    // A false return stops provisioning with FAILED_TO_REMOVE_ENROLLER_ACCOUNT; the authenticator
    // step is never reached.
    if (new EnrollerAccountRemover(context).removeAccounts()) {
      reportProgress(0.8f);
      enableAuthenticator();
    } else {
      reportFailure(
          EnvironmentCallback.EnvironmentError.FAILED_TO_REMOVE_ENROLLER_ACCOUNT);
    }
  }

  private void complete() {
    callback.onReady();
  }

  private void updatePlayServices() {
    // Callback for the update retrier; a failed update is tolerated when the installed Play
    // Services still meets the required version.
    final EnvironmentCallback playServicesCallback = new EnvironmentCallback() {
      @Override
      public void onError(EnvironmentCallback.EnvironmentError error) {
        // Check if Play Services are valid
        if (playVersions.isPlayServicesVersionRequired()) {
          reportProgress(0.7f);
          removeEnrollerAccounts();
        } else {
          reportFailure(error);
        }
      }

      @Override
      public void onProgress(float progress) {
        // Maps update progress p from 0–1 onto 0.45–0.7, e.g. p = 0.5 reports 0.575.
        reportProgress(0.45f + (0.25f * progress));
      }

      @Override
      public void onReady() {
        // Play Services successfully updated
        reportProgress(0.7f);
        removeEnrollerAccounts();
      }
    };

    // The update retrier starts only after PlayServicesInstaller reports ready; an installer error
    // takes the same fallback as a failed update.
    new PlayServicesInstaller(context, handler).start(new EnvironmentCallback() {
      @Override
      public void onError(EnvironmentCallback.EnvironmentError error) {
        // Check if Play Services are valid
        if (playVersions.isPlayServicesVersionRequired()) {
          reportProgress(0.7f);
          removeEnrollerAccounts();
        } else {
          reportFailure(error);
        }
      }

      @Override
      public void onReady() {
        killPlayStore();
        Log.i("dpcsupport", "Updating Play Services.");

        // The retrier restarts failed update sessions every RETRY_INTERVAL_MS while within
        // RETRY_WINDOW_MS of starting, and reports a timeout after UPDATE_TIMEOUT_MS.
        new PlayServicesUpdateRetrier(context, handler).start(
              playServicesCallback);
      }
    });
  }

  private void reportProgress(float percentComplete) {
    callback.onProgress(percentComplete);
  }

  private boolean isArcDevice() {
    // Devices with this feature skip the DEVICE_PROVISIONED check in provision.
    return context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
  }

  void provision(EnvironmentCallback callback) {
    this.callback = callback;

    // The Play Store is checked first, so when both apps are missing only PLAY_STORE_NOT_FOUND is
    // reported.
    if (!playVersions.isPlayStoreInstalled()) {
      reportFailure(
          EnvironmentCallback.EnvironmentError.PLAY_STORE_NOT_FOUND);
      return;
    } else if (!playVersions.isPlayServicesInstalled()) {
      reportFailure(EnvironmentCallback.EnvironmentError.PLAY_SERVICES_NOT_FOUND);
      return;
    }

    if (!isArcDevice() && !isDeviceProvisioned()) {
      Log.e("dpcsupport", "SetupWizard is still running. Please wait for "
          + "onProfileProvisioningComplete before calling");
      reportFailure(EnvironmentCallback.EnvironmentError.FAILED_PRECONDITION);
      return;
    }

    if (!new ManifestChecker(context, adminComponent,
        deviceState).checkRequiredPermissions(requiredPermissions)) {
      Log.e("dpcsupport", "Must have expected permissions in manifest for "
          + "provisioning.");
      reportFailure(
          EnvironmentCallback.EnvironmentError.FAILED_PRECONDITION);
      return;
    }

    // Fails unless GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE is at least
    // 11200000.
    if (GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE < 11200000) {
      Log.e("dpcsupport", "Must have gmscore sdk version at least 11200000");
      reportFailure(
          EnvironmentCallback.EnvironmentError.FAILED_PRECONDITION);
      return;
    }

    // Applies only on exactly API level 26, not on later releases, and only when apps can be
    // managed.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && deviceState.canManageApps()) {
      try {
        // MATCH_UNINSTALLED_PACKAGES returns Chrome even when it is present on the device but not
        // installed for this user, which is what the FLAG_INSTALLED test below detects.
        PackageInfo chromePackageInfo = context.getPackageManager().
            getPackageInfo("com.android.chrome",
                PackageManager.MATCH_UNINSTALLED_PACKAGES);
        if ((chromePackageInfo.applicationInfo.flags
            & ApplicationInfo.FLAG_INSTALLED) == 0) {
          Log.i("dpcsupport", "Enabling Chrome");
          devicePolicyManager.enableSystemApp(adminComponent,
              "com.android.chrome");
        }
        Log.i("dpcsupport", "Prevent uninstall of Chrome");
        // Uninstall is blocked whether or not Chrome had to be enabled first.
        devicePolicyManager.setUninstallBlocked(adminComponent,
            "com.android.chrome", true);
      } catch (PackageManager.NameNotFoundException e) {
        // A missing Chrome only logs a warning and provisioning continues.
        Log.w("dpcsupport", "Chrome not found.", e);
      }
    }

    setupHelper.prepare();
    // App policy is applied with an empty list, and only when apps can be managed or the Play
    // Store can be updated.
    if (deviceState.canManageApps() || deviceState.canUpdatePlayStore()) {
      appPolicy.apply(Collections.<String>emptyList());
    }

    // The remaining steps finish through callbacks, so provision may return before onReady or
    // onError is delivered.
    ensurePlayStore();
  }
}
