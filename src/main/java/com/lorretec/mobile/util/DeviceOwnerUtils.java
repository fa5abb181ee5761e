package com.lorretec.mobile.util;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import com.lorretec.mobile.MdmApplication;

import java.util.List;
import java.util.Objects;

/**
 * Helper functions for determining which service should be launched.
 */
public class DeviceOwnerUtils {

	/**
	 * @return True if the device is not yet provisioned and no active admin is Device Owner
	 * or Profile Owner
	 */
	public static boolean isUnprovisioned(Context context) {
		// The device counts as unprovisioned only when the global setup flag is 0 (a missing flag
		// counts as 0) and no active admin is Device or Profile Owner.
		return !DeviceOwnerUtils.isDeviceProvisioned(context) && !DeviceOwnerUtils.hasActiveAdmin(context);
	}

	/**
	 * @return True if the app is Device Owner (device) or Profile Owner (profile)
	 */
	public static boolean isDeviceOrProfileOwner() {
		Context context = MdmApplication.getContext();
		DevicePolicyManager dpm =
				(DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		String packageName = context.getPackageName();
		// getSystemService can return null; this fails fast with NullPointerException instead.
		Objects.requireNonNull(dpm);
		return dpm.isProfileOwnerApp(packageName) || dpm.isDeviceOwnerApp(packageName);
	}

	/**
	 * @return True if the app is Device Owner
	 */
	public static boolean isDeviceOwner() {
		Context context = MdmApplication.getContext();
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		String packageName = context.getPackageName();
		Objects.requireNonNull(dpm);
		return dpm.isDeviceOwnerApp(packageName);
	}

	private static boolean isDeviceProvisioned(Context context) {
		return Settings.Global.getInt(context.getContentResolver(),
				Settings.Global.DEVICE_PROVISIONED, 0) != 0;
	}

	/**
	 * @param context app context
	 * @return True if an active admin on the device is Profile Owner or Device Owner.
	 */
	private static boolean hasActiveAdmin(Context context) {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		Objects.requireNonNull(dpm);
		List<ComponentName> admins = dpm.getActiveAdmins();
		// getActiveAdmins returns null, not an empty list, when no admin is active.
		if (admins == null) {
			return false;
		}
		for (ComponentName cn : admins) {
			final String adminPkg = cn.getPackageName();
			// Any package counts here, not only this app.
			if (dpm.isDeviceOwnerApp(adminPkg) || dpm.isProfileOwnerApp(adminPkg)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return True if the app is Profile Owner
	 */
	public static boolean isProfileOwner() {
		Context context = MdmApplication.getContext();
		DevicePolicyManager dpm =
				(DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		String packageName = context.getPackageName();
		Objects.requireNonNull(dpm);
		return dpm.isProfileOwnerApp(packageName);
	}

}
