package com.google.android.apps.work.dpcsupport;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

/**
 * First step of a Play Services update: the Play Store's package update service must be there to
 * take the request. The result is reported on the handler.
 */
class PlayServicesInstaller {
  private final Context context;
  private final Handler handler;

  PlayServicesInstaller(Context context, Handler handler) {
    this.context = context;
    this.handler = handler;
  }

  void start(final EnvironmentCallback callback) {
    Intent intent = new Intent("com.google.android.finsky.BIND_PACKAGE_UPDATE_SERVICE");
    intent.setPackage("com.android.vending");
    final boolean available = context.getPackageManager().resolveService(intent, 0) != null;
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (available) {
          callback.onReady();
        } else {
          Log.e("dpcsupport", "Play Store package update service not found.");
          callback.onError(EnvironmentCallback.EnvironmentError.PLAY_SERVICES_UPDATE_FAILED_TO_START);
        }
      }
    });
  }
}
