package com.google.android.apps.work.dpcsupport;

import android.content.Context;

import java.io.File;

/** Gets the device ready before the Play Store and Play Services are checked and updated. */
class SetupHelper {
  private final Context context;

  SetupHelper(Context context) {
    this.context = context;
  }

  /**
   * Deletes a Play Store apk left by an earlier run, so that PlayStoreDownloader opens the file
   * of its own download.
   */
  void prepare() {
    File cache = new File(context.getExternalFilesDir(null), "dpcsupport_download_cache");
    File[] files = cache.listFiles();
    if (files != null) {
      for (File file : files) {
        file.delete();
      }
    }
  }
}
