package com.google.android.apps.work.dpcsupport;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * {@link PlayServicesUpdateRetrier} attempts to update Play Services,
 * retrying failed attempts within a retry window and giving up after an
 * overall timeout.
 */
class PlayServicesUpdateRetrier {

  /**
   * A timeout error is reported 20 hours after start() unless a result came first.
   */
  static final long UPDATE_TIMEOUT_MS = TimeUnit.MILLISECONDS.convert(20, TimeUnit.HOURS);
  /**
   * Failures are retried every 10 seconds, but only within 2 minutes of start(). For example, a
   * failure at 1:55 schedules a retry at 2:05, and the next failure after 2:00 ends the update
   * with that error.
   */
  static final long RETRY_WINDOW_MS = TimeUnit.MILLISECONDS.convert(2, TimeUnit.MINUTES);
  static final long RETRY_INTERVAL_MS = TimeUnit.MILLISECONDS.convert(10, TimeUnit.SECONDS);

  private final Context context;
  private final Handler handler;

  private EnvironmentCallback callback;
  // We finish early if we abort waiting for installation.
  // We don't want to continue waiting.
  private boolean finished = false;
  private long deadline;

  PlayServicesUpdateRetrier(Context context, Handler handler) {
    this.context = context;
    this.handler = handler;
  }

  private void scheduleTimeout() {
    deadline = SystemClock.uptimeMillis() + RETRY_WINDOW_MS;

    // Signal a timeout unless a result was reported first.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        finish(EnvironmentCallback.EnvironmentError.PLAY_SERVICES_UPDATE_TIMEOUT);
      }
    }, UPDATE_TIMEOUT_MS);
  }

  /**
   * The first result is final. Later timeouts, retries or successes are ignored.
   */
  private void finish(EnvironmentCallback.EnvironmentError error) {
    if (finished) {
      // We already finished. Ignore signal.
      return;
    }
    finished = true;
    callback.onError(error);
  }

  private void retryOrFail(EnvironmentCallback.EnvironmentError error) {
    if (finished) {
      // We already finished. Ignore signal.
      return;
    }

    if (SystemClock.uptimeMillis() > deadline) {
      // Outside the retry window. Stop retrying.
      finish(error);
      return;
    }

    Log.i("dpcsupport", "Retrying Play Services update.");
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        startUpdate();
      }
    }, RETRY_INTERVAL_MS);
  }

  private void onSuccess() {
    if (finished) {
      // We already finished. Ignore signal.
      return;
    }
    Log.i("dpcsupport", "Play services successfully updated.");
    finished = true;
    callback.onReady();
  }

  /**
   * Each attempt uses a new session. Session progress is passed to the callback unchanged.
   */
  private void startUpdate() {
    EnvironmentCallback updateCallback = new EnvironmentCallback() {
      @Override
      public void onError(EnvironmentCallback.EnvironmentError error) {
        retryOrFail(error);
      }

      @Override
      public void onProgress(float percent) {
        callback.onProgress(percent);
      }

      @Override
      public void onReady() {
        onSuccess();
      }
    };

    new PlayServicesUpdateSession(context, handler).start(updateCallback);
  }

  /**
   * The deadline must be set before the first attempt, because retryOrFail compares against it.
   */
  void start(EnvironmentCallback callback) {
    this.callback = callback;
    scheduleTimeout();
    startUpdate();
  }
}
