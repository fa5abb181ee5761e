package com.lorretec.mobile.util;

import android.os.Environment;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.compliance.IntValued;
import com.lorretec.mobile.manager.PermissionHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

/**
 * Logging helper that sends messages, tagged with the calling class and method, to Crashlytics
 * and optionally to a daily log file
 */
public final class Log {
	/**
	 * File logging is off until setFileLogging(true) is called; Crashlytics receives every message
	 * either way.
	 */
	private static LogTarget target = LogTarget.CONSOLE;

	public static void setFileLogging(boolean enable) {
		target = enable ? LogTarget.CONSOLE_AND_FILE : LogTarget.CONSOLE;
	}

	public static boolean isFileLoggingEnabled() {
		return isTargetEnabled(LogTarget.FILE);
	}

	/**
	 * Check whether logging to a target is enabled in the configuration
	 *
	 * @param target Target to query
	 * @return True if logging to a target is enabled in the configuration
	 */
	private static boolean isTargetEnabled(LogTarget target) {
		return Log.target.includes(target);
	}

	private static void writeToFile(LogLevel logLevel, String message) {
		// When file logging is off, the permission check and all file I/O are skipped.
		if ( !isTargetEnabled(LogTarget.FILE)) {
			return;
		}
		boolean hasWritePermission = PermissionHelper.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE");
		if ( !hasWritePermission) {
			return;
		}
		try {
			Calendar now = Calendar.getInstance();
			// Calendar months are zero-based, hence the +1 (month 0 is written as 01). The date in
			// the name gives one file per day.
			String filename = String.format(Locale.ENGLISH, "MDM-%04d-%02d-%02d.txt",
					now.get(Calendar.YEAR),
					now.get(Calendar.MONTH) + 1,
					now.get(Calendar.DATE));
			// Log files are written to the app's external files directory, one file per day
			File f = new File(MdmApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Acme/" + filename);
			// Only the immediate parent directory is created (mkdir, not mkdirs). If it is missing
			// and cannot be made, the message is not written to file.
			if (Objects.requireNonNull(f.getParentFile()).exists() || f.getParentFile().mkdir()) {
				// Append mode, so each call adds one line to that day's file. The writer is closed even
				// when the write fails.
				try (FileWriter w = new FileWriter(f, true)) {
					w.write(String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d - %s: %s\n",
							now.get(Calendar.YEAR),
							now.get(Calendar.MONTH) + 1,
							now.get(Calendar.DATE),
							now.get(Calendar.HOUR_OF_DAY),
							now.get(Calendar.MINUTE),
							now.get(Calendar.SECOND),
							logLevel,
							message));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handle logging to Crashlytics and writing to a file
	 * @param level LogLevel of the message (see LogLevel enumeration, defined below)
	 * @param formatSpec format string (see java.util.Formatter)
	 * @param args Arguments referenced by the format specifiers in the format string.
	 */
	@SuppressWarnings("ObjectToString")
	private static void log(LogLevel level, String formatSpec, Object... args) {
		// Frame 0 is log, frame 1 is the public wrapper (debug, error, ...) and frame 2 is its
		// caller. Calling log from any other depth would tag the wrong method.
		StackTraceElement stackTrace = new Exception().getStackTrace()[2];
		// Drops the package: class "com.lorretec.mobile.util.DeviceInfo" in method getModel gives
		// "DeviceInfo#getModel".
		String tag = stackTrace.getClassName().replaceFirst(".+\\.", "") +
				"#" + stackTrace.getMethodName();
		tag = "Acme__" + tag;

		// The message is always run through String.format, even with no args, so a literal % must
		// be written as %%.
		String message = String.format(formatSpec, args);
		FirebaseCrashlytics.getInstance().log(String.format("%s | %s | %s", level.name(), tag, message));
		writeToFile(level, message);
	}

	public static void debug(String format, Object... args) {
		log(LogLevel.DEBUG, format, args);
	}

	public static void error(Exception exception) {
		// getMessage() may be null; it is then printed as "null".
		log(LogLevel.ERROR, "%s: %s", exception.getClass().getSimpleName(),
				exception.getMessage());
	}

	public static void error(String format, Object... args) {
		log(LogLevel.ERROR, format, args);
	}

	public static void info(String format, Object... args) {
		log(LogLevel.INFO, format, args);
	}

	public static void warning(String format, Object... args) {
		log(LogLevel.WARNING, format, args);
	}

	/**
	 * Severity of a log message, defined together with its integer equivalent and label
	 */
	public enum LogLevel implements IntValued {
		DISABLED(0, ""),
		ERROR(1, "ERROR"),
		WARNING(2, "WARNING"),
		INFO(3, "INFO"),
		DEBUG(4, "DEBUG");

		private final int level;
		private final String label;

		LogLevel(int level, String label) {
			this.level = level;
			this.label = label;
		}

		@Override
		public int getValue() {
			return level;
		}

		@Override
		public String toString() {
			// The label, not the constant name, is written to the file. DISABLED prints as an
			// empty string.
			return label;
		}
	}

	/**
	 * Similar to LogLevel, define a target for logging as a combination of bit flags.  This allows
	 * logging to multiple targets
	 */
	public enum LogTarget implements IntValued {
		CONSOLE(0x1), FILE(0x2), CONSOLE_AND_FILE(0x3);

		private final int value;

		LogTarget(int value) {
			this.value = value;
		}

		public boolean includes(LogTarget t) {
			// A target includes another only when all of the other's bits are set.
			// CONSOLE_AND_FILE (0x3) includes FILE (0x2), but CONSOLE (0x1) does not.
			return (getValue() & t.getValue()) == t.getValue();
		}

		@Override
		public int getValue() {
			return value;
		}
	}

}
