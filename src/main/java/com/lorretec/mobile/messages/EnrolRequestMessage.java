/*
 * Enrolment request that adds the password given at construction to live device facts (app
 * version, compliance flags, maker, model, owner status, locale, push token, SDK level and device
 * IDs), each read from its helper when its getter is called.
 */
package com.lorretec.mobile.messages;

import android.os.Build;

import com.lorretec.mobile.manager.ComplianceManager;
import com.lorretec.mobile.util.DeviceInfo;
import com.lorretec.mobile.util.DeviceOwnerUtils;

import java.util.Locale;

public final class EnrolRequestMessage extends BaseRequestMessage {
    private String password;

    /**
     * The base constructor runs first and throws when no email address is stored, so no password
     * is kept in that case.
     */
    public EnrolRequestMessage(String password) {
        this.password = password;
    }

    public String getAgentAppVersion() {
        return DeviceInfo.getAppVersion();
    }

    public int getComplianceStatus() {
        return ComplianceManager.getInstance().getNonCompliantFlags();
    }

    public String getDeviceManufacturer() {
        return DeviceInfo.getManufacturer();
    }

    public String getDeviceModel() {
        return DeviceInfo.getModel();
    }

    public String getGoogleEmmDeviceId() {
        return DeviceInfo.getGoogleDeviceId();
    }

    public boolean getIsCorporateOwned() {
        return DeviceOwnerUtils.isDeviceOwner();
    }

    public String getLocale() {
        // Joins language and country with a dash, e.g. en and US give en-US.
        Locale defaultLocale = Locale.getDefault();
        return defaultLocale.getLanguage() + "-" + defaultLocale.getCountry();
    }

    public String getMdmPushToken() {
        return DeviceInfo.getPushToken();
    }

    public String getPassword() {
        return password;
    }

    public int getPlatformVersion() {
        return Build.VERSION.SDK_INT;
    }

    public String getUniqueDeviceId() {
        return DeviceInfo.getUniqueDeviceId();
    }
}
