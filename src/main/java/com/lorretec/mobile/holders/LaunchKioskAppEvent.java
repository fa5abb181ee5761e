package com.lorretec.mobile.holders;

/**
 * The package name of the kiosk app to launch. Null or empty strings are stored unchanged.
 */
public class LaunchKioskAppEvent
{
    public final String packageName;

    public LaunchKioskAppEvent(String packageName) { this.packageName = packageName; }
}
