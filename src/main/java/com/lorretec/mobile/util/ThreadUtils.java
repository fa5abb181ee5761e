package com.lorretec.mobile.util;

public final class ThreadUtils {
	public static void sleep(long duration) {
		try {
			Thread.sleep(duration);
		} catch (InterruptedException e) {
			Log.error(e);
			// Restored, so the caller can still see that it was interrupted.
			Thread.currentThread().interrupt();
		}
	}
}
