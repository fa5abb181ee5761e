package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Entry point of the library: prepares the work environment (Play Store, Play Services, enroller
 * accounts, work account authenticator) and adds the managed Google work account.
 *
 * Both jobs block while they wait for Google Play, so they run on a background thread that lives
 * as long as the process; the steps post their timeouts and retries to it. Every callback is
 * delivered on the main thread.
 */
public class AndroidForWorkAccountSupport {
  private static HandlerThread workerThread;

  private final Context context;
  private final ComponentName adminComponent;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  public AndroidForWorkAccountSupport(Context context, ComponentName adminComponent) {
    this.context = context.getApplicationContext();
    this.adminComponent = adminComponent;
  }

  private static synchronized Handler workerHandler() {
    if (workerThread == null) {
      workerThread = new HandlerThread("dpcsupport");
      workerThread.start();
    }
    return new Handler(workerThread.getLooper());
  }

  /**
   * Makes sure the Play Store and Play Services are up to date and the work account authenticator
   * is enabled; reports progress from 0.05 to 1.0, then onReady or onError.
   */
  public void ensureWorkingEnvironment(final EnvironmentCallback callback) {
    final Handler worker = workerHandler();
    final EnvironmentCallback onMainThread = new EnvironmentCallback() {
      @Override
      public void onError(final EnvironmentError error) {
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            callback.onError(error);
          }
        });
      }

      @Override
      public void onProgress(final float progress) {
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            callback.onProgress(progress);
          }
        });
      }

      @Override
      public void onReady() {
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            callback.onReady();
          }
        });
      }
    };
    worker.post(new Runnable() {
      @Override
      public void run() {
        new ProvisioningManager(context, new ProvisioningParams.Builder().build(), adminComponent,
            worker, true).provision(onMainThread);
      }
    });
  }

  /** Adds the work account for the token that the EMM server issued. */
  public void addAndroidForWorkAccount(final String token, final WorkAccountCallback callback) {
    final WorkAccountCallback onMainThread = new WorkAccountCallback() {
      @Override
      public void onAccountAdded(final Account account, final String accessToken) {
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            callback.onAccountAdded(account, accessToken);
          }
        });
      }

      @Override
      public void onError(final AddAccountError error) {
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            callback.onError(error);
          }
        });
      }
    };
    workerHandler().post(new Runnable() {
      @Override
      public void run() {
        new WorkAccountAdder(context, adminComponent).addAccount(token, onMainThread);
      }
    });
  }
}
