/*
 * Wraps an array of kiosk apps, keeping the given array itself rather than a copy.
 */
package com.lorretec.mobile.holders;

import com.lorretec.mobile.models.KioskApp;

public class KioskAppList
{
    public final KioskApp[] kioskApps;

    public KioskAppList(KioskApp[] apps) { this.kioskApps = apps; }
}
