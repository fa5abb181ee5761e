/*
 * Reads and writes typed values in one private shared-preferences file, keyed by each
 * PreferenceKey's string form; Settings calls into it from its own synchronized methods.
 */
package com.lorretec.mobile.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.enums.PreferenceKey;

/**
 * Settings store backed by the application's shared preferences.
 */
final class SettingsStore {
    /**
     * Looks the preferences up by name on every call rather than caching them.
     */
    private SharedPreferences preferences() {
        Context context = MdmApplication.getContext();
        return context.getSharedPreferences("MdmAgentAppSettings", Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor editor() {
        return preferences().edit();
    }
    /**
     * Each getter returns the given default when the key is absent.
     */
    boolean getBoolean(PreferenceKey key, boolean defaultValue) {
        return preferences().getBoolean(key.toString(), defaultValue);
    }
    float getFloat(PreferenceKey key, float defaultValue) {
        return preferences().getFloat(key.toString(), defaultValue);
    }
    int getInt(PreferenceKey key, int defaultValue) {
        return preferences().getInt(key.toString(), defaultValue);
    }
    long getLong(PreferenceKey key, long defaultValue) {
        return preferences().getLong(key.toString(), defaultValue);
    }
    String getString(PreferenceKey key, String defaultValue) {
        return preferences().getString(key.toString(), defaultValue);
    }
    /**
     * Writes use apply, so later reads see the new value at once while the disk write happens in
     * the background. Each put opens its own editor, so every value is applied separately rather
     * than batched.
     */
    void putBoolean(PreferenceKey key, boolean value) {
        editor().putBoolean(key.toString(), value).apply();
    }
    void putFloat(PreferenceKey key, float value) {
        editor().putFloat(key.toString(), value).apply();
    }
    void putInt(PreferenceKey key, int value) {
        editor().putInt(key.toString(), value).apply();
    }
    void putLong(PreferenceKey key, long value) {
        editor().putLong(key.toString(), value).apply();
    }
    void putString(PreferenceKey key, String value) {
        editor().putString(key.toString(), value).apply();
    }
    void removeValue(PreferenceKey key) {
        editor().remove(key.toString()).apply();
    }
}
