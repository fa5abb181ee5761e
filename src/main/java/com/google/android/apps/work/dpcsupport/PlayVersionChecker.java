package com.google.android.apps.work.dpcsupport;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

/**
 * Determines whether Play Services and Play Store are installed and
 * whether their versions are sufficient.
 *
 * Two version requirements are checked:
 *
 *     REQUIRED VERSION - the minimum version that must be present.
 *
 *     PREFERRED VERSION - a version that is asked for, never lower than
 *     the REQUIRED VERSION.
 */
class PlayVersionChecker {

  private PackageManager packageManager;

  PlayVersionChecker(Context context) {
    packageManager = context.getPackageManager();
  }

  /**
   * Throws IllegalArgumentException when Play Services is not installed, so call this only after
   * isPlayServicesInstalled() returns true.
   */
  private int getPlayServicesVersion() {
    try {
      PackageInfo pi = packageManager.getPackageInfo(
          "com.google.android.gms", 0);
      return pi.versionCode;
    } catch (NameNotFoundException e) {
      throw new IllegalArgumentException("Play Services not installed", e);
    }
  }

  private int getPlayStoreVersion() {
    try {
      PackageInfo pi = packageManager.getPackageInfo(
          "com.android.vending", 0);
      return pi.versionCode;
    } catch (NameNotFoundException e) {
      throw new IllegalArgumentException("Play Store not installed", e);
    }
  }

  /**
   * This is the larger of 11200000 and
   * GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE, so it is never below 11200000.
   */
  static int getRequiredPlayServicesVersion() {
    return Math.max(11200000, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
  }

  boolean isPlayServicesInstalled() {
    // Check if Play Services is installed
    try {
      packageManager.getPackageInfo("com.google.android.gms", 0);
      return true;
    } catch (NameNotFoundException ignore) { }
    return false;
  }

  /**
   * The caller's value is raised to the required version. For example, a preferred value of 0
   * checks the required version, so a pass here also passes isPlayServicesVersionRequired().
   */
  boolean isPlayServicesVersionAtLeast(int preferredVersion) {
    int version = getPlayServicesVersion();
    int preferredVersionToCheck = Math.max(preferredVersion, getRequiredPlayServicesVersion());
    Log.i("dpcsupport", String.format("Play Services preferred version %d, actual version %d.",
        preferredVersionToCheck, version));
    return version >= preferredVersionToCheck;
  }

  /**
   * Returns true when the installed version is at least the required version.
   */
  boolean isPlayServicesVersionRequired() {
    int version = getPlayServicesVersion();
    int requiredVersion = getRequiredPlayServicesVersion();
    Log.i("dpcsupport", String.format("Play Services required version %d, actual version %d.",
        requiredVersion, version));
    return version >= requiredVersion;
  }

  boolean isPlayStoreInstalled() {
    // Check if Play Store is installed
    try {
      packageManager.getPackageInfo("com.android.vending", 0);
      return true;
    } catch (NameNotFoundException ignore) {
    }
    return false;
  }

  /**
   * Same rule for the Play Store with a fixed required version. A preferred value of 0 checks
   * against 80711100.
   */
  boolean isPlayStoreVersionAtLeast(int preferredVersion) {
    int version = getPlayStoreVersion();
    int preferredVersionToCheck = Math.max(preferredVersion, 80711100);
    Log.i("dpcsupport", String.format("Play Store preferred version %d, actual version %d.",
        preferredVersionToCheck, version));
    return version >= preferredVersionToCheck;
  }

  boolean isPlayStoreVersionRequired() {
    int version = getPlayStoreVersion();
    Log.i("dpcsupport", String.format("Play Store required version %d, actual version %d.",
        80711100, version));
    return version >= 80711100;
  }
}
