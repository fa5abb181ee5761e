/*
 * Runs a subclass's runInBackground off the main thread, with no input, progress or result.
 */
package com.lorretec.mobile.util;

import android.os.AsyncTask;

public abstract class BackgroundTask extends AsyncTask<Void, Void, Void> {
	@Override
	protected Void doInBackground(Void... params) {
		runInBackground();
		return null;
	}

	protected abstract void runInBackground();

	public final void execute() {
		// Uses the shared thread pool, so tasks may run concurrently with each other.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}
}
