/*
 * A kiosk entry made of a package name and whether launching it is allowed; instances sort by
 * package name ignoring case.
 */
package com.lorretec.mobile.models;

import androidx.annotation.NonNull;

public final class KioskApp implements Comparable<KioskApp> {
    private boolean allowLaunch;
    /**
     * Defaults to empty, so compareTo meets no null name unless null is passed to the setter
     * despite its annotation.
     */
    private String packageName = "";


    @Override
    public int compareTo(@NonNull KioskApp other) {
        return packageName.compareToIgnoreCase(other.packageName);
    }


    public boolean getAllowLaunch() {
        return allowLaunch;
    }


    public String getPackageName() {
        return packageName;
    }


    public void setAllowLaunch(boolean allowLaunch) {
        this.allowLaunch = allowLaunch;
    }


    public void setPackageName(@NonNull String packageName) {
        this.packageName = packageName;
    }
}
