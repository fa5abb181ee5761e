/*
 * An immutable launchable app for the kiosk. The package name, display label and icon are fixed in
 * the constructor, and instances sort by label ignoring case.
 */
package com.lorretec.mobile.models;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class KioskLaunchApp implements Comparable<KioskLaunchApp> {
    @NonNull
    private final String packageName;

    @NonNull
    private final CharSequence appName;

    @NonNull
    private final Drawable appIcon;


    public KioskLaunchApp(@NonNull String packageName, @NonNull CharSequence appName, @NonNull Drawable appIcon) {
        this.packageName = packageName;
        this.appName = appName;
        this.appIcon = appIcon;
    }

    @Override
    public int compareTo(@NonNull KioskLaunchApp other) {
        // Compares the toString forms because CharSequence has no case-insensitive comparison; for
        // example, "mail" sorts before "Maps" because 'i' comes before 'p'.
        return appName.toString().compareToIgnoreCase(other.appName.toString());
    }

    @NonNull
    public Drawable getAppIcon() {
        return appIcon;
    }

    @NonNull
    public CharSequence getAppName() {
        return appName;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }
}
