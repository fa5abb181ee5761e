/*
 * Collects a snapshot of the device's telephony, Wi-Fi, Bluetooth, storage, time zone and
 * installed-app details as the completion reply to a command request, and asks for it to be sent
 * compressed. The constructor fetches the system service handles, the Wi-Fi connection info and a
 * StatFs once, and builds the optional app list. Most getters then read from those stored handles
 * each time they are called, so the Wi-Fi and storage figures reflect the moment of construction.
 * When a service is missing, or a permission check fails, most getters return an empty string,
 * zero or an "unknown" constant rather than throwing.
 */
package com.lorretec.mobile.messages;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.manager.PermissionHelper;
import com.lorretec.mobile.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public final class InventoryMessage extends CommandCompleteMessage {
  /**
   * Class name of a device admin receiver. isDeviceLocatorServiceEnabled compares only the class
   * part of each active admin's component against it, not the package.
   */
  private static final String ANDROID_DEVICE_MANAGER_CLASS_NAME = "com.google.android.gms.mdm.receivers.MdmDeviceAdminReceiver";

  /**
   * Bit shifts that move the second, third and fourth byte of the packed IPv4 int into the low
   * byte for formatIpAddress.
   */
  private static final int SIZE_OF_1_BYTE = 8;
  private static final int SIZE_OF_2_BYTES = 16;
  private static final int SIZE_OF_3_BYTES = 24;

  private static final int BYTE_MASK = 0xFF;
  private static final String IP_ADDRESS_FORMAT = "%d.%d.%d.%d";
  private static final int MS_PER_MINUTE = 60000;
  /**
   * Operator codes start with a three-digit MCC followed by the MNC, so "310260" splits into "310"
   * and "260".
   */
  private static final int NETWORK_OPERATOR_MNC_OFFSET = 3;

  final private Context context;
  final private TelephonyManager telephonyManager;
  final private BluetoothAdapter bluetoothAdapter;
  final private WifiManager wifiManager;
  final private WifiInfo wifiInfo;
  final private StatFs fileSystemStatus;
  final private List<ApplicationInfo> applications = new ArrayList<>();

  public InventoryMessage(long commandRequestId, boolean includeApplications) {
    super(commandRequestId);
    this.context = MdmApplication.getContext();
    this.telephonyManager = (TelephonyManager) context.getSystemService(
            Context.TELEPHONY_SERVICE);
    this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    this.wifiManager = (WifiManager) context.getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE);
    // The connection info is captured once here. wifiInfo is null only when wifiManager is null,
    // which isWifiEnabled relies on.
    this.wifiInfo = (wifiManager != null) ? wifiManager.getConnectionInfo() : null;
    // requireNonNull throws NullPointerException when the external files directory is unavailable,
    // so construction fails. Both storage figures describe the volume holding that directory.
    this.fileSystemStatus = new StatFs(Objects.requireNonNull(context.getApplicationContext()
            .getExternalFilesDir(null)).getAbsolutePath());

    if (includeApplications) {
      PackageManager pm = context.getPackageManager();
      // GET_ACTIVITIES asks for activity details along with each package.
      for (PackageInfo packageInfo : pm.getInstalledPackages(PackageManager.GET_ACTIVITIES)) {
        // System apps are only listed when they can be launched
        if (hasFlag(packageInfo.applicationInfo.flags, android.content.pm.ApplicationInfo.FLAG_SYSTEM) ||
                hasFlag(packageInfo.applicationInfo.flags, android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) {
          // A system or updated-system package with no launch intent has no launcher entry, so it
          // is skipped. Non-system packages are always added.
          if (pm.getLaunchIntentForPackage(packageInfo.packageName) == null) {
            continue;
          }
        }
        applications.add(new ApplicationInfo(pm, packageInfo));
      }
    }
  }

  @Override
  public boolean isSentCompressed() {
    return true;
  }

  public String getActiveTimeZone() {
    // Gives the long display name, using the daylight-saving variant when daylight time is in
    // effect right now.
    return TimeZone.getDefault().getDisplayName(isDaylightSavingActive(), TimeZone.LONG);
  }

  private String formatIpAddress(int ipAddress) {
    return String.format(Locale.ENGLISH, IP_ADDRESS_FORMAT,
            ipAddress & BYTE_MASK,
            (ipAddress>> SIZE_OF_1_BYTE) & BYTE_MASK,
            (ipAddress>> SIZE_OF_2_BYTES) & BYTE_MASK,
            (ipAddress>> SIZE_OF_3_BYTES) & BYTE_MASK);
  }

  private String getMcc(final String networkOperator) {
    // Needs more than three characters, so a three-character or null operator string gives "" for
    // both the MCC and the MNC.
    return (networkOperator != null && networkOperator.length() > NETWORK_OPERATOR_MNC_OFFSET) ? networkOperator.substring(0, NETWORK_OPERATOR_MNC_OFFSET) : "";
  }

  private String getMnc(final String networkOperator) {
    return (networkOperator != null && networkOperator.length() > NETWORK_OPERATOR_MNC_OFFSET) ? networkOperator.substring(NETWORK_OPERATOR_MNC_OFFSET) : "";
  }

  private boolean hasFlag(final int flags, final int flag) {
    // True only when every bit of flag is set in flags. A flag of 0 always matches.
    return (flags & flag) == flag;
  }

  private boolean isDaylightSavingActive() {
    return TimeZone.getDefault().inDaylightTime(new Date());
  }

  private boolean isWifiEnabled() {
    // Only called after wifiInfo is checked for null, which guarantees wifiManager is non-null.
    return wifiManager.isWifiEnabled();
  }

  public int getActiveTimeZoneUtcOffsetMinutes() {
    // Includes any daylight-saving shift at the current instant. Integer division truncates toward
    // zero, so -12600000 ms gives -210.
    return TimeZone.getDefault().getOffset(new Date().getTime()) / MS_PER_MINUTE;
  }

  public List<ApplicationInfo> getApplications() {
    return applications;
  }

  public long getAvailableStorage() {
    // Bytes available to the app, computed as free blocks times block size from the StatFs built
    // in the constructor.
    return fileSystemStatus.getAvailableBlocksLong() * fileSystemStatus.getBlockSizeLong();
  }

  @SuppressLint("HardwareIds")
  public String getBluetoothMacAddress() {
    return (bluetoothAdapter != null) ? bluetoothAdapter.getAddress() : "";
  }

  public String getBuildVersion() {
    return Build.VERSION.INCREMENTAL;
  }

  public int getCellularTechnology() {
    // Returns 0 when there is no telephony service. This is the same value as
    // TelephonyManager.PHONE_TYPE_NONE; the network-type and SIM-state getters use 0 the same way,
    // matching their "unknown" constants.
    return (telephonyManager != null) ? telephonyManager.getPhoneType() : 0;
  }

  public String getCurrentMcc() {
    // Reads the SIM operator code here. The getSubscriber variants read the code of the network
    // currently registered.
    return (telephonyManager != null) ? getMcc(telephonyManager.getSimOperator()) : "";
  }

  public String getCurrentMnc() {
    return (telephonyManager != null) ? getMnc(telephonyManager.getSimOperator()) : "";
  }

  public String getCurrentNetworkOperator() {
    return (telephonyManager != null) ? telephonyManager.getSimOperatorName() : "";
  }

  @SuppressLint({"HardwareIds", "MissingPermission"})
  public String getImei() {
    String imei = "";
    // Without phone-state permission the IMEI is never queried and "" is returned.
    if (telephonyManager != null && PermissionHelper.hasPhoneStatePermission()) {
      // API 26 and later read the IMEI directly; older levels fall back to getDeviceId.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        imei = telephonyManager.getImei();
      } else {
        imei = telephonyManager.getDeviceId();
      }
    }
    return (imei != null) ? imei : "";
  }

  public int getNetworkType() {
    return (telephonyManager != null) ? telephonyManager.getNetworkType() : 0;
  }

  @SuppressLint({"HardwareIds", "MissingPermission"})
  public String getPhoneNumber() {
    String phoneNumber = null;
    if (telephonyManager != null && PermissionHelper.hasPhoneStatePermission()) {
      phoneNumber = telephonyManager.getLine1Number();
    }
    return (phoneNumber != null) ? phoneNumber : "";
  }

  @SuppressLint({"HardwareIds", "MissingPermission"})
  public String getSerialNumber() {
    String serial;

    // Build.getSerial is used only on API 26 and later with phone-state permission. Otherwise the
    // static Build.SERIAL field is returned.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && PermissionHelper.hasPhoneStatePermission()) {
      serial = Build.getSerial();
    } else {
      serial = Build.SERIAL;
    }
    return serial;
  }

  @SuppressLint({"HardwareIds", "MissingPermission"})
  public String getSimSerialNumber() {
    String iccId = null;
    if (telephonyManager != null && PermissionHelper.hasPhoneStatePermission()) {
      iccId = telephonyManager.getSimSerialNumber();
    }
    return (iccId != null) ? iccId : "";
  }

  public int getSimState() {
    return (telephonyManager != null) ? telephonyManager.getSimState() : 0;
  }

  public String getStandardTimeZone() {
      return TimeZone.getDefault().getDisplayName(false, TimeZone.LONG);
  }

  public int getStandardTimeZoneUtcOffsetMinutes() {
    return TimeZone.getDefault().getRawOffset() / MS_PER_MINUTE;
  }

  public String getSubscriberMcc() {
    return (telephonyManager != null) ? getMcc(telephonyManager.getNetworkOperator()) : "";
  }

  public String getSubscriberMnc() {
    return (telephonyManager != null) ? getMnc(telephonyManager.getNetworkOperator()) : "";
  }

  public String getSubscriberNetworkOperator() {
    return (telephonyManager != null) ? telephonyManager.getNetworkOperatorName() : "";
  }

  public long getTotalStorage() {
    return fileSystemStatus.getBlockCountLong() * fileSystemStatus.getBlockSizeLong();
  }

  public String getWifiConnectedIpAddress() {
    return (wifiInfo != null) ? formatIpAddress(wifiInfo.getIpAddress()) : "";
  }

  public String getWifiConnectedSsid() {
    return (wifiInfo != null && isWifiEnabled()) ? wifiInfo.getSSID() : "";
  }

  @SuppressLint("HardwareIds")
  public String getWifiMacAddress() {
    return (wifiInfo != null) ? wifiInfo.getMacAddress() : "";
  }

  public int getWifiState() {
    // Falls back to WIFI_STATE_UNKNOWN when no Wi-Fi service is available.
    return (wifiManager != null) ? wifiManager.getWifiState() : WifiManager.WIFI_STATE_UNKNOWN;
  }

  public boolean isDataRoamingEnabled() {
    boolean isDataRoamingEnabled = false;
    try {
      // A stored value of 1 means enabled. A missing setting throws SettingNotFoundException,
      // which is caught, leaving the result false.
      isDataRoamingEnabled = Settings.Global.getInt(context.getContentResolver(),
              Settings.Global.DATA_ROAMING) == 1;
    } catch (Settings.SettingNotFoundException e) { }
    return isDataRoamingEnabled;
  }

  /*
   * The device locator service counts as enabled when the active device
   * admin whose class name is ANDROID_DEVICE_MANAGER_CLASS_NAME is active.
   */
  public boolean isDeviceLocatorServiceEnabled() {
    DevicePolicyManager dpm =
        (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

    if (dpm == null) {
      Log.warning("Failed to obtain DevicePolicyManager by calling " +
          "context.getSystemService(Context.DEVICE_POLICY_SERVICE)");
      return false;
    }

    // A null list means no admins are active, so false is returned.
    List<ComponentName> deviceAdmins = dpm.getActiveAdmins();
    if (deviceAdmins == null) {
      return false;
    }

    for (ComponentName componentName : deviceAdmins) {
      if (componentName.getClassName().equals(ANDROID_DEVICE_MANAGER_CLASS_NAME)) {
        // Returns on the first admin whose class name matches and re-checks that it is still
        // active.
        return dpm.isAdminActive(componentName);
      }
    }

    return false;
  }

  public boolean isNetworkRoaming() {
    return (telephonyManager != null) && telephonyManager.isNetworkRoaming();
  }

  /**
   * Shares its name with the platform's ApplicationInfo, which is why the constructor refers to
   * that type by its full name. It copies each package's fields once, when it is built.
   */
  private class ApplicationInfo {
    private String packageName;
    private String appName;
    private String versionName;
    private int versionCode;
    private long firstInstallTime;
    private long lastUpdateTime;

    ApplicationInfo(PackageManager pm, PackageInfo packageInfo) {
      packageName = packageInfo.packageName;
      // loadLabel resolves the user-visible label through the PackageManager, falling back to
      // other names when no label is set.
      appName = packageInfo.applicationInfo.loadLabel(pm).toString();
      versionName = packageInfo.versionName;
      versionCode = packageInfo.versionCode;
      firstInstallTime = packageInfo.firstInstallTime;
      lastUpdateTime = packageInfo.lastUpdateTime;
    }

    public String getAppName() {
      return appName;
    }
    public long getFirstInstallTime() {
      return firstInstallTime;
    }
    public long getLastUpdateTime() {
      return lastUpdateTime;
    }
    public String getPackageName() {
      return packageName;
    }
    public int getVersionCode() {
      return versionCode;
    }
    public String getVersionName() {
      return versionName;
    }
  }
}
