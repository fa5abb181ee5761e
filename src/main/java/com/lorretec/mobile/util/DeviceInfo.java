package com.lorretec.mobile.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.holders.PushTokenUpdatedEvent;
import com.lorretec.mobile.manager.PermissionHelper;
import com.lorretec.mobile.settings.Settings;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.greenrobot.eventbus.EventBus;

import java.util.UUID;
import java.util.regex.Pattern;

@SuppressWarnings("WeakerAccess")
public final class DeviceInfo {
	private static String pushToken;

	/**
	 * Generated once and stored, so it stays the same until the preference is cleared. Each call
	 * also sets the Crashlytics key again.
	 */
	public static String getInstallId() {
		String value = Settings.getString(PreferenceKey.AGENT_APP_INSTALL_ID);
		if (value.isEmpty()) {
			value = UUID.randomUUID().toString();
			Settings.putString(PreferenceKey.AGENT_APP_INSTALL_ID, value);
		}
		FirebaseCrashlytics.getInstance().setCustomKey("AgentAppInstallId", value);
		return value;
	}

	public static String getAppVersion() {
		String version = "";
		try {
			Context context = MdmApplication.getContext();
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				version = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
			}
		} catch (PackageManager.NameNotFoundException ignored) {}
		return version;
	}

	@SuppressLint("HardwareIds")
	private static String getAndroidId() {
		return android.provider.Settings.Secure.getString(MdmApplication.getContext().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
	}

	public static String getManufacturer() {
		return StringUtils.capitalize(Build.MANUFACTURER);
	}

	public static String getModel() {
		// Computed once and stored; later calls return the stored value without reading Build
		// again.
		String value = Settings.getString(PreferenceKey.DEVICE_MODEL);
		if (StringUtils.isBlank(value)) {
			// Strip out a prefixed device manufacturer name to avoid duplication
			value = Pattern.compile("^" + Build.MANUFACTURER + "\\s*", Pattern.CASE_INSENSITIVE)
					.matcher(Build.MODEL).replaceFirst("");
			Settings.putString(PreferenceKey.DEVICE_MODEL, value);
		}
		return value;
	}

	/**
	 * For devices with a GMS partition (AKA GApps), return the GSF_ID (Google Service Framework) ID
	 */
	public static String getGoogleDeviceId() {
		String[] params = {"android_id"};
		String googleDeviceId = null;
		Cursor cursor = MdmApplication.getContext().getContentResolver().query(
				Uri.parse("content://com.google.android.gsf.gservices"), null, null, params, null);
		// Column 1 holds a decimal number, which is returned as hex ("255" gives "ff"). Returns
		// null when there is no row or fewer than two columns. The cursor is closed either way.
		if (cursor != null) {
			try {
				if (cursor.moveToFirst() && cursor.getColumnCount() >= 2) {
					googleDeviceId = Long.toHexString(Long.parseLong(cursor.getString(1)));
				}
			} finally {
				cursor.close();
			}
		}
		Log.debug("GOOGLE_EMM_DEVICE_ID = %s", googleDeviceId);
		return googleDeviceId;
	}

	public static String getPushToken() {
		Log.debug("Getting push token");
		// The first call returns "" at once, and the token arrives asynchronously for later calls.
		// A PushTokenUpdatedEvent is posted when the request finishes, whether or not it succeeded.
		// Because "" still counts as empty here, a call made before completion starts another
		// request.
		if (TextUtils.isEmpty(pushToken)) {
			pushToken = "";
			FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
				@Override
				public void onComplete(Task<InstanceIdResult> task) {
					if ( ! task.isSuccessful()) {
						Log.debug("getInstanceId failed - %1$s",
								task.getException() == null ? "" : task.getException().toString());
					} else {
						if (task.getResult() != null) {
							pushToken = task.getResult().getToken();
						}
					}
					// Notify listeners that the token request has completed
					EventBus.getDefault().post(new PushTokenUpdatedEvent());
				}
			});
		}
		Log.info("Push token: %1$s", pushToken);
		return pushToken;
	}

	@SuppressLint({"HardwareIds", "MissingPermission"})
	private static String getSerial() {
		// From API 26 Build.getSerial() needs the phone-state permission; without it the code
		// falls back to Build.SERIAL.
		boolean onApi26Andup = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
		boolean hasPermission;

		if (onApi26Andup) {
			hasPermission = PermissionHelper.hasPhoneStatePermission();
		} else {
			hasPermission = true;
		}
		return onApi26Andup && hasPermission ? Build.getSerial() : Build.SERIAL;
	}

	@SuppressLint("HardwareIds")
	public static String getUniqueDeviceId() {
		String value = Settings.getString(PreferenceKey.UNIQUE_DEVICE_ID);
		if (StringUtils.isBlank(value)) {
			// For example "Google", "Pixel 3", "ABC123" become "Google:Pixel3:ABC123". The result
			// is stored, so it is built only once.
			if (StringUtils.isNotBlank(getSerial())) {
					// Build the value from a combination of manufacturer, model and serial.
					value = StringUtils.join(":", Build.MANUFACTURER, Build.MODEL, getSerial());
					value = value.replaceAll(" ", "");
			} else {
				// Fall back to the Android id when no serial is available
				value = getAndroidId();
			}
			Settings.putString(PreferenceKey.UNIQUE_DEVICE_ID, value);
		}
		return value;
	}

	public static void setPushToken(String token) {
		// Replaces any token stored by getPushToken.
		pushToken = token;
		Log.info("Push token: %1$s", pushToken);
	}
}
