package com.google.android.apps.work.dpcsupport;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/**
 * The service through which Google Play hands managed configurations to this app. Each message is
 * handled by {@link ManagedConfigProxyHandler}. Declared exported in the manifest.
 */
public class ManagedConfigurationsProxy extends Service {
  private Messenger messenger;

  @Override
  public void onCreate() {
    super.onCreate();
    messenger = new Messenger(new ManagedConfigProxyHandler(this));
  }

  @Override
  public IBinder onBind(Intent intent) {
    return messenger.getBinder();
  }
}
