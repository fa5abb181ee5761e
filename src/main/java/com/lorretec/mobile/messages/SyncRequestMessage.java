/*
 * Supplies the agent's current state for a sync request: app version, compliance flags, last
 * stored location, push token, locale, platform level and whether a system update is pending. Each
 * getter reads from the settings store, a helper or the platform when it is called, so values are
 * never cached in the message.
 */
package com.lorretec.mobile.messages;

import android.app.admin.DevicePolicyManager;
import android.app.admin.SystemUpdateInfo;
import android.content.Context;
import android.os.Build;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.settings.Settings;
import com.lorretec.mobile.manager.ComplianceManager;
import com.lorretec.mobile.receivers.MdmAdminReceiver;
import com.lorretec.mobile.util.DeviceInfo;

import java.util.Locale;

public final class SyncRequestMessage extends BaseRequestMessage {

  public String getAgentAppVersion() {
    return DeviceInfo.getAppVersion();
  }

  public int getComplianceStatus() {
    return ComplianceManager.getInstance().getNonCompliantFlags();
  }

  public boolean getGeofencingAvailable() {
    return Settings.getBooleanOr(PreferenceKey.GEOFENCING_AVAILABLE, true);
  }

  public String getLocale() {
    Locale locale = Locale.getDefault();
    // Joins language and country with a hyphen, for example "en-US". An empty country yields
    // "en-".
    return locale.getLanguage() + "-" + locale.getCountry();
  }

  public float getLocationAccuracyMetres() {
    return Settings.getFloat(PreferenceKey.LOCATION_ACCURACY);
  }

  public long getLocationFixTimeMsSinceEpoch() {
    return Settings.getLong(PreferenceKey.LOCATION_TIME);
  }

  public double getLocationLatitude() {
    String s = Settings.getString(PreferenceKey.LOCATION_LATITUDE);
    // Coordinates are stored as strings. An empty value gives 0, and non-numeric text makes
    // parseDouble throw NumberFormatException.
    return !s.isEmpty() ?  Double.parseDouble(s) : 0d;
  }

  public double getLocationLongitude() {
    String s = Settings.getString(PreferenceKey.LOCATION_LONGITUDE);
    return !s.isEmpty() ?  Double.parseDouble(s) : 0d;
  }

  public String getMdmPushToken() {
    return DeviceInfo.getPushToken();
  }

  /**
   * Uses a boxed Boolean so that null can mean "not available below API 26".
   */
  public Boolean getPendingUpdate() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Context context = MdmApplication.getContext();
      DevicePolicyManager dpm =
          (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

      SystemUpdateInfo updateInfo =
          dpm.getPendingSystemUpdate(MdmAdminReceiver.getComponentName(context));

      // True when the platform reports a pending system update for this agent's admin component.
      return updateInfo != null;
    } else {
      return null;
    }
  }

  public int getPlatformVersion() {
    return Build.VERSION.SDK_INT;
  }
}
