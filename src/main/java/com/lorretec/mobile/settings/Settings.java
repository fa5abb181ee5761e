package com.lorretec.mobile.settings;

import android.content.Context;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.util.BackgroundTask;
import com.lorretec.mobile.util.Log;

import java.io.File;
import java.util.Collection;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used as a persistent settings storage and provides methods
 * to read/write settings to/from the application's shared preferences.
 */
public final class Settings {
    /**
     * Matches a whole name of letters followed by digits, e.g. "profile12" gives prefix "profile"
     * and number 12. Names with dots or other characters never match.
     */
    private final static Pattern filePattern = Pattern.compile("([a-z]+)(\\d+)$", Pattern.CASE_INSENSITIVE);
    private static SettingsStore settingsStore;

    /**
     * Deletes all orphaned files matching a specified prefix and being not
     * included within a whitelist.
     * @param prefix Matching files must have this prefix.
     * @param whitelist Whitelisted files (may not be deleted).
     */
    public static void deleteOrphanedFiles(final String prefix, final Collection<Integer> whitelist) {
        // Returns before any file is deleted. The whitelist is read later on the background
        // thread, so callers must not change it afterwards.
        new BackgroundTask() {
            @Override
            protected void runInBackground() {
                Context context = MdmApplication.getContext();
                for (String fileName : context.fileList()) {
                    Matcher m = Settings.filePattern.matcher(fileName);
                    if (m.matches()) {
                        String matchedPrefix = m.group(1);
                        // A digit run beyond int range makes parseInt throw, which ends the scan.
                        int fileNumber = Integer.parseInt(Objects.requireNonNull(m.group(2)));
                        // The pattern ignores case but this comparison does not, so "Profile3" is
                        // kept when the prefix is "profile".
                        if (Objects.requireNonNull(matchedPrefix).equals(prefix) && !whitelist.contains(fileNumber)) {
                            File file = new File(context.getFilesDir(), fileName);
                            // A failed delete is skipped silently.
                            if (file.delete()) {
                                Log.debug("Deleted file %s", file.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Returns a previously stored boolean value, or `false` if no matching value
     * could be found.
     * @param key A unique preference key.
     * @return The value stored for the specified key, or `false` if either the
     * key or the value could not be found.
     */
    public static boolean getBoolean(PreferenceKey key) {
        return getBooleanOr(key, false);
    }

    /**
     * Returns a previously stored boolean value, or the provided default value
     * if no matching value could be found.
     * @param key A unique preference key.
     * @param defaultValue The default value to return if no matching value
     *                     could be found.
     * @return The value stored for the specified key (or the default value if
     * the key or value could not be found).
     */
    public static synchronized boolean getBooleanOr(PreferenceKey key, boolean defaultValue) {
        return settings().getBoolean(key, defaultValue);
    }

    /**
     * Returns a previously stored float value, or 0.0 if no matching value
     * could be found.
     * @param key A unique preference key.
     * @return The value stored for the specified key, or 0.0 if either the
     * key or the value could not be found.
     */
    public static float getFloat(PreferenceKey key) {
        return getFloatOr(key, 0.0f);
    }

    /**
     * Returns a previously stored float value, or the provided default value
     * if no matching value could be found.
     * @param key A unique preference key.
     * @param defaultValue The default value to return if no matching value
     *                     could be found.
     * @return The value stored for the specified key (or the default value if
     * the key or value could not be found).
     */
    public static synchronized float getFloatOr(PreferenceKey key, float defaultValue) {
        return settings().getFloat(key, defaultValue);
    }

    /**
     * Created lazily. Every caller is a synchronized static method, so creation happens under the
     * class lock.
     */
    private static SettingsStore settings() {
        if (Settings.settingsStore == null) {
            Settings.settingsStore = new SettingsStore();
        }
        return Settings.settingsStore;
    }

    /**
     * Returns a previously stored int value, or 0 if no matching value
     * could be found.
     * @param key A unique preference key.
     * @return The value stored for the specified key, or 0 if either the
     * key or the value could not be found.
     */
    public static int getInt(PreferenceKey key) {
        return getIntOr(key, 0);
    }

    /**
     * Returns a previously stored int value, or the provided default value
     * if no matching value could be found.
     * @param key A unique preference key.
     * @param defaultValue The default value to return if no matching value
     *                     could be found.
     * @return The value stored for the specified key (or the default value if
     * the key or value could not be found).
     */
    public static synchronized int getIntOr(PreferenceKey key, int defaultValue) {
        return settings().getInt(key, defaultValue);
    }

    /**
     * Returns a previously stored long value, or 0 if no matching value
     * could be found.
     * @param key A unique preference key.
     * @return The value stored for the specified key, or 0 if either the
     * key or the value could not be found.
     */
    public static long getLong(PreferenceKey key) {
        return getLongOr(key, 0);
    }

    /**
     * Returns a previously stored long value, or the provided default value
     * if no matching value could be found.
     * @param key A unique preference key.
     * @param defaultValue The default value to return if no matching value
     *                     could be found.
     * @return The value stored for the specified key (or the default value if
     * the key or value could not be found).
     */
    public static synchronized long getLongOr(PreferenceKey key, long defaultValue) {
        return settings().getLong(key, defaultValue);
    }

    /**
     * Returns a previously stored String value, or an empty String if no
     * matching value could be found.
     * @param key A unique preference key.
     * @return The value stored for the specified key, or an empty String if
     * either the key or the value could not be found.
     */
    public static String getString(PreferenceKey key) {
        return getStringOr(key, "");
    }

    /**
     * Returns a previously stored String value, or the provided default value
     * if no matching value could be found.
     * @param key A unique preference key.
     * @param defaultValue The default value to return if no matching value
     *                     could be found.
     * @return The value stored for the specified key (or the default value if
     * the key or value could not be found).
     */
    public static synchronized String getStringOr(PreferenceKey key, String defaultValue) {
        return settings().getString(key, defaultValue);
    }

    /**
     * Stores a boolean value for a specified key.
     * @param key A unique preference key.
     * @param value The value to store.
     */
    public static synchronized void putBoolean(PreferenceKey key, boolean value) {
        settings().putBoolean(key, value);
    }

    /**
     * Stores a float value for a specified key.
     * @param key A unique preference key.
     * @param value The value to store.
     */
    public static synchronized void putFloat(PreferenceKey key, float value) {
        settings().putFloat(key, value);
    }

    /**
     * Stores an int value for a specified key.
     * @param key A unique preference key.
     * @param value The value to store.
     */
    public static synchronized void putInt(PreferenceKey key, int value) {
        settings().putInt(key, value);
    }

    /**
     * Stores a long value for a specified key.
     * @param key A unique preference key.
     * @param value The value to store.
     */
    public static synchronized void putLong(PreferenceKey key, long value) {
        settings().putLong(key, value);
    }

    /**
     * Stores a String value for a specified key.
     * @param key A unique preference key.
     * @param value The value to store.
     */
    public static synchronized void putString(PreferenceKey key, String value) {
        settings().putString(key, value);
    }

    /**
     * Removes specified key/value pairs.
     * @param keys The keys to remove.
     */
    public static synchronized void removeAll(PreferenceKey... keys) {
        // Each key is removed with its own apply. An empty argument list changes nothing.
        SettingsStore ss = settings();
        for (PreferenceKey key : keys) {
            ss.removeValue(key);
        }
    }

}
