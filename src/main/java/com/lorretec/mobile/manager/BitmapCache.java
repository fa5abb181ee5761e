/*
 * Serves images by local file path from a 50-entry in-memory LRU cache that every instance shares.
 * On a miss, a background task on a thread pool decodes the file at that path, or downloads it
 * from the URL first when the file is absent or won't decode. It then caches the result and runs
 * the caller's action on the main thread. Callers get null on a miss and can ask again once the
 * action fires.
 */
package com.lorretec.mobile.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;

import com.lorretec.mobile.compliance.Action;
import com.lorretec.mobile.pinning.Messaging;
import com.lorretec.mobile.util.Log;
import com.lorretec.mobile.util.StringUtils;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * LruCache-backed loader for images downloaded to local paths.
 */
public final class BitmapCache {

    private static final LruCache<String, Bitmap> lruCache = new LruCache<>(50);

    private static BitmapCache instance;

    private final Executor executor;

    private BitmapCache() {
        int numberOfCores = Runtime.getRuntime().availableProcessors();

        // One thread per core in a fixed pool; the unbounded queue makes extra loads wait instead
        // of being rejected.
        executor = new ThreadPoolExecutor(
                numberOfCores,
                numberOfCores,
                1,
                TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>());
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    private void loadBitmapAsync(String url, String path, Action callback) {
        new BitmapCache.BitmapLoadTask(url, path, callback).executeOnExecutor(executor);
    }

    public Bitmap getBitmap(String url, String path, Action callback) {
        if (StringUtils.isBlank(url) || StringUtils.isBlank(path)) {
            Log.warning("Cannot get a bitmap without a valid URL and path");
            return null;
        }

        // The cache is keyed by path, not URL, so two URLs saved to the same path share an entry.
        Bitmap bitmap = lruCache.get(path);

        // Nothing de-duplicates loads, so repeated calls for the same uncached path each start
        // their own task.
        if (bitmap == null) {
            loadBitmapAsync(url, path, callback);
        }

        return bitmap;
    }

    private static class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private final String url;
        private final String path;
        private final Action action;

        BitmapLoadTask(String url, String path, Action action) {
            this.url = url;
            this.path = path;
            this.action = action;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            File file = new File(path);
            Bitmap bitmap = null;

            // A file that exists but fails to decode falls through to a fresh download over the
            // same path.
            if (file.exists() && !file.isDirectory()) {
                bitmap = BitmapFactory.decodeFile(path);
            }

            if (bitmap == null) {
                if (Messaging.downloadFile(url, path)) {
                    bitmap = BitmapFactory.decodeFile(path);
                }
            }

            if (bitmap != null) {
                lruCache.put(path, bitmap);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // When both decoding and download fail, the action is skipped, so the caller gets no
            // signal at all.
            if (bitmap != null) {
                this.action.execute();
            }
        }

    }

}
