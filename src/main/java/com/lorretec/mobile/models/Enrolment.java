package com.lorretec.mobile.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.R;
import com.lorretec.mobile.enums.EnrolmentStatus;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.settings.Settings;
import com.lorretec.mobile.util.EnumUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Static accessors over Settings for the enrolment details. The class holds no state of its own.
 */
public class Enrolment {
    /**
     * Get the email address used to enrol
     *
     * @return Email address
     */
    @Nullable
    public static String getEmailAddress() {
        return Settings.getString(PreferenceKey.EMAIL_ADDRESS);
    }


    /**
     * Get the enrolment status
     *
     * @return {@link EnrolmentStatus}
     */
    @NonNull
    public static EnrolmentStatus getEnrolmentStatus() {
        // A status that was never stored reads as UNENROLLED.
        EnrolmentStatus enrolmentStatus = EnumUtils.fromValue(EnrolmentStatus.class, Settings.getIntOr(PreferenceKey.ENROLMENT_STATUS, EnrolmentStatus.UNENROLLED.getValue()));

        // Crash reports are tagged with the status on every read, not only when it changes.
        FirebaseCrashlytics.getInstance().setCustomKey("EnrolmentStatus", enrolmentStatus.name());

        return enrolmentStatus;
    }


    /**
     * Get the last time MDM checked in with the server
     *
     * @return Date and time or "Never"
     */
    @NonNull
    public static String getLastInventory() {
        // When no time has been stored, this returns the localised "never" string resource.
        return Settings.getStringOr(PreferenceKey.LAST_INVENTORY_TIME, MdmApplication.getContext().getString(R.string.never));
    }


    /**
     * Get the last time MDM successfully synced data to the server
     *
     * @return Date and time, or "Never"
     */
    @NonNull
    public static String getLastSync() {
        // Same fallback as getLastInventory(): the localised "never" string when nothing is
        // stored.
        return Settings.getStringOr(PreferenceKey.LAST_SYNC_TIME, MdmApplication.getContext().getString(R.string.never));
    }


    /**
     * Get the password used to enrol
     *
     * @return Password
     */
    @Nullable
    public static String getPassword() {
        return Settings.getString(PreferenceKey.PASSWORD);
    }


    /**
     * Get the name of the MDM server
     *
     * @return  Name of MDM server
     */
    @Nullable
    public static String getServer() {
        return Settings.getString(PreferenceKey.SERVER_NAME);
    }


    /**
     * Should we sync device location to the MDM server
     *
     * @return Whether we sync device location to the MDM server
     */
    public static boolean getSyncDeviceLocation() {
        return Settings.getBoolean(PreferenceKey.SYNC_DEVICE_LOCATION);
    }


    /**
     * Get the name of the user that enrolled
     *
     * @return Display name
     */
    @Nullable
    public static String getUserDisplayName() {
        return Settings.getString(PreferenceKey.USER_DISPLAY_NAME);
    }


    /**
     * Set the email address used to enrol
     *
     * @param email Email address
     */
    public static void setEmailAddress(@NonNull String email) {
        Settings.putString(PreferenceKey.EMAIL_ADDRESS, email);
    }


    /**
     * Set the enrolment status
     *
     * @param enrolmentStatus {@link EnrolmentStatus}
     */
    public static void setEnrolmentStatus(EnrolmentStatus enrolmentStatus) {
        // The crash-report key is set before the value is stored, so a null status throws here and
        // nothing is written.
        FirebaseCrashlytics.getInstance().setCustomKey("EnrolmentStatus", enrolmentStatus.name());
        Settings.putInt(PreferenceKey.ENROLMENT_STATUS, enrolmentStatus.getValue());
    }


    /**
     * Set the password used to enrol
     *
     * @param password Password
     */
    public static void setPassword(@NonNull String password) {
        Settings.putString(PreferenceKey.PASSWORD, password);
    }


    /**
     * Set the name of the MDM server
     *
     * @param server  Name of MDM server
     */
    public static void setServer(@NonNull String server) {
        Settings.putString(PreferenceKey.SERVER_NAME, server);
    }


    /**
     * Set whether we sync device location to the MDM server
     *
     * @param syncDeviceLocation  Whether we sync device location to the MDM server
     */
    public static void setSyncDeviceLocation(boolean syncDeviceLocation) {
        Settings.putBoolean(PreferenceKey.SYNC_DEVICE_LOCATION, syncDeviceLocation);
    }


    /**
     * Set the name of the user that enrolled
     *
     * @param userDisplayName Display name
     */
    public static void setUserDisplayName(@NonNull String userDisplayName) {
        Settings.putString(PreferenceKey.USER_DISPLAY_NAME, userDisplayName);
    }
}
