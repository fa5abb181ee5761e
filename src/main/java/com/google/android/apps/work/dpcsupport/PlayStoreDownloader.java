/*
 * Downloads a Play Store APK matching the signature of the installed Play Store and hands it over
 * as an open stream. start() registers for download-complete broadcasts, picks the URL, schedules
 * a ten-hour timeout, enqueues a hidden DownloadManager request and starts a once-a-second
 * progress loop on the handler. Broadcasts and the timeout are handled on the handler. The first
 * of success, download failure or timeout sets finished, calls the callback once and runs cleanup,
 * and any later one does nothing.
 */
package com.google.android.apps.work.dpcsupport;

import static com.google.android.apps.work.dpcsupport.EnvironmentCallback.EnvironmentError.PLAY_STORE_DOWNLOAD_FAILED;
import static com.google.android.apps.work.dpcsupport.EnvironmentCallback.EnvironmentError.PLAY_STORE_DOWNLOAD_TIMEOUT;
import static com.google.android.apps.work.dpcsupport.EnvironmentCallback.EnvironmentError.PLAY_STORE_NOT_FOUND;
import static com.google.android.apps.work.dpcsupport.EnvironmentCallback.EnvironmentError.PLAY_STORE_SIGNATURE_MISMATCH;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.android.apps.work.dpcsupport.EnvironmentCallback.EnvironmentError;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/** Downloads the Play Store apk. */
class PlayStoreDownloader extends BroadcastReceiver {
  /**
   * onProgress may be called many times; onError or onApkReady is called at most once, and no
   * progress follows it.
   */
  interface DownloadCallback {
    void onProgress(float value);

    void onError(EnvironmentError error);

    void onApkReady(InputStream apkStream);
  }

  private static final String TAG = "dpcsupport";
  static final Uri playStoreUrl = Uri.parse("https://storage.googleapis.com/dpcsupport/play-store.apk");
  static final Uri playStoreDebugUrl =
      Uri.parse("https://storage.googleapis.com/dpcsupport/play-store-debug.apk");
  private static final IntentFilter downloadCompleteFilter =
      new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
  /**
   * 10 hours = 36,000,000 ms.
   */
  static final long downloadTimeoutMillis = TimeUnit.MILLISECONDS.convert(10L, TimeUnit.HOURS);
  /**
   * Null before enqueue and again after cleanup, so a completion broadcast arriving later fails
   * the id match.
   */
  private Long downloadId;
  private DownloadCallback callback;
  private final Context context;
  private final PackageManager packageManager;
  private final DownloadManager downloadManager;
  private final Handler handler;
  /**
   * Set by the first report; it stops the progress loop and turns the still-pending timeout into a
   * no-op.
   */
  private boolean finished;
  private File apkFile;

  /**
   * Returns null only after a failure has been reported, so the caller just stops. Signatures are
   * checked in order, and the first one that equals the release or debug signature picks the URL.
   */
  private Uri resolveDownloadUrl() {
    Signature[] signatures;
    try {
      signatures =
          packageManager.getPackageInfo("com.android.vending", PackageManager.GET_SIGNATURES)
              .signatures;
    } catch (NameNotFoundException e) {
      Log.e(TAG, "Play Store was not installed", e);
      reportFailure(PLAY_STORE_NOT_FOUND);
      return null;
    }
    for (Signature signature : signatures) {
      if (signature.equals(PlayStoreSignatures.releaseSignature)) {
        return playStoreUrl;
      } else if (signature.equals(PlayStoreSignatures.debugSignature)) {
        return playStoreDebugUrl;
      }
    }
    Log.e(TAG, "No matching Play Store signature found.");
    reportFailure(PLAY_STORE_SIGNATURE_MISMATCH);
    return null;
  }

  /**
   * finished is set before the callback runs, so a report made from inside the callback is
   * ignored; cleanup follows the callback.
   */
  private void reportFailure(EnvironmentError error) {
    if (finished) {
      return;
    }
    finished = true;
    callback.onError(error);
    cleanup();
  }

  private void reportSuccess(InputStream apkStream) {
    if (finished) {
      return;
    }
    finished = true;
    callback.onApkReady(apkStream);
    cleanup();
  }

  /**
   * Also used on the resolve-failure path, before any download exists; downloadId is null there,
   * so only the receiver is unregistered.
   */
  private void cleanup() {
    Log.i(TAG, "Cleanup Play Store download");
    context.unregisterReceiver(this);
    if (downloadId != null) {
      downloadManager.remove(downloadId);
      downloadId = null;
    }
  }

  PlayStoreDownloader(Context context, Handler handler) {
    this.context = context;
    this.handler = handler;
    downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    packageManager = context.getPackageManager();
  }

  void start(final DownloadCallback callback) {
    this.callback = callback;
    // Registered before the URL is resolved so that cleanup's unregister has a registration on
    // every failure path.
    context.registerReceiver(this, downloadCompleteFilter);
    final Uri downloadUrl = resolveDownloadUrl();
    if (downloadUrl == null) {
      return;
    }
    // Scheduled only once a URL is known; the download below must finish within this window or the
    // timeout is reported.
    scheduleTimeout();
    final String path =
        String.format(
            "%s/dpcsupport_download_cache/play-store.apk",
            context.getApplicationContext().getExternalFilesDir(null));
    apkFile = new File(path);
    // Creates the cache directory so the download destination has an existing parent.
    apkFile.getParentFile().mkdirs();
    Request downloadRequest =
        new Request(downloadUrl)
            .setDestinationUri(Uri.fromFile(apkFile))
            .setVisibleInDownloadsUi(false)
            .setNotificationVisibility(Request.VISIBILITY_HIDDEN);
    // The returned id is what progress queries and the completion broadcast are matched against.
    downloadId = downloadManager.enqueue(downloadRequest);
    // Schedule callback for progress.
    this.handler.post(
        new Runnable() {
          @Override
          public void run() {
            // The first run is posted at once, then the runnable reposts itself every 1000 ms
            // until finished is set.
            if (!finished) {
              float progress = getProgress();
              callback.onProgress(progress);
              handler.postDelayed(this, 1000);
            }
          }
        });
  }

  /**
   * Bytes so far over total bytes: 5,000,000 of 20,000,000 gives 0.25. An unknown or zero total
   * gives 0, and a negative quotient is raised to 0.
   */
  private float getProgress() {
    DownloadManager.Query query = new DownloadManager.Query();
    query.setFilterById(downloadId);
    Cursor cursor = null;
    try {
      cursor = downloadManager.query(query);
      cursor.moveToFirst();
      int bytesDownloadedSoFar =
          cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
      int totalSizeBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
      float progress = 0.0f;
      if (totalSizeBytes > 0) {
        progress = (float) bytesDownloadedSoFar / totalSizeBytes;
      }
      if (progress < 0.0f) {
        progress = 0.0f;
      }
      return progress;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  private void scheduleTimeout() {
    this.handler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            reportFailure(PLAY_STORE_DOWNLOAD_TIMEOUT);
          }
        },
        downloadTimeoutMillis);
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            // Handled on the handler's thread, like the progress loop and the timeout, so
            // completion handling never runs at the same time as either of them.
            long completedDownloadId =
                intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            onDownloadComplete(completedDownloadId);
          }
        });
  }

  private void onDownloadComplete(Long completedDownloadId) {
    // Completion broadcasts for other downloads, or any that arrive after cleanup, stop here.
    if (!completedDownloadId.equals(downloadId)) {
      return;
    }
    Cursor cursor = null;
    int status;
    int reason;
    try {
      DownloadManager.Query query =
          new DownloadManager.Query().setFilterById(downloadId.longValue());
      cursor = downloadManager.query(query);
      cursor.moveToFirst();
      status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
      reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    // On success the file is opened before reportSuccess so the callback gets a readable stream;
    // if opening fails it counts as a download failure.
    if (status == DownloadManager.STATUS_SUCCESSFUL) {
      InputStream apkStream;
      try {
        apkStream = new FileInputStream(apkFile);
        Log.i(TAG, "Completed Play Store download.");
      } catch (IOException e) {
        Log.e(TAG, "Failed to open play store apk", e);
        reportFailure(PLAY_STORE_DOWNLOAD_FAILED);
        return;
      }
      reportSuccess(apkStream);
    } else {
      // reason holds DownloadManager's COLUMN_REASON code for the failed or stopped download.
      Log.e(TAG, "Download failed with reason " + reason + ".");
      reportFailure(PLAY_STORE_DOWNLOAD_FAILED);
    }
  }
}
