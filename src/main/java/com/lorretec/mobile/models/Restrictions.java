/*
 * Holds a device restriction policy and applies it to the device. save pushes every field to the
 * DevicePolicy singleton and its PasswordPolicy, stores and then applies the per-app permissions,
 * and marks restrictions as enforced in Settings. clearRestrictions resets the same device and
 * password settings to permissive values and removes that mark. Every setter is private, and the
 * public getters expose only the update-policy, window and freeze values, which are also the
 * values save passes along by handing this whole object to applySystemUpdatePolicy.
 */
package com.lorretec.mobile.models;

import androidx.annotation.NonNull;

import com.lorretec.mobile.database.AppPermissionRepository;
import com.lorretec.mobile.enums.PermissionPolicy;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.manager.DevicePolicy;
import com.lorretec.mobile.manager.PasswordPolicy;
import com.lorretec.mobile.settings.Settings;
import com.lorretec.mobile.util.EnumUtils;

@SuppressWarnings({"MismatchedReadAndWriteOfArray", "unused"})
public final class Restrictions {
    // Each disable flag defaults to false, and save passes the value straight through, so a flag
    // left unset leaves that feature enabled.
    private boolean disableCamera;
    private boolean disableDataRoaming;
    private boolean disableDebugging;
    private boolean disableInstallFromUnknownSources;
    private boolean disableLockScreenCamera;
    private boolean disableLockScreenWidgets;
    // Passed unchanged to setMaximumTimeToLock; the default 0 is also the value clearRestrictions
    // uses to reset the timeout.
    private int maxTimeToLockSeconds;
    // Holds whatever EnumUtils.fromValue returned in setAppPermissionPolicy, or null if that
    // setter never ran; save passes it on without checking.
    private PermissionPolicy appPermissionPolicy;
    // Null by default, which is the same value clearRestrictions applies to clear the message.
    private String lockScreenMessage;
    // Read through getUpdatePolicy together with the window and freeze values when save hands this
    // object to applySystemUpdatePolicy.
    private int updatePolicy;
    private int windowStart;
    private int windowEnd;
    // Five freeze periods, each given by a start month, start day, end month and end day stored as
    // bytes; all default to 0, and outside this class they are only read.
    private byte freeze1StartMonth;
    private byte freeze1StartDay;
    private byte freeze1EndMonth;
    private byte freeze1EndDay;
    private byte freeze2StartMonth;
    private byte freeze2StartDay;
    private byte freeze2EndMonth;
    private byte freeze2EndDay;
    private byte freeze3StartMonth;
    private byte freeze3StartDay;
    private byte freeze3EndMonth;
    private byte freeze3EndDay;
    private byte freeze4StartMonth;
    private byte freeze4StartDay;
    private byte freeze4EndMonth;
    private byte freeze4EndDay;
    private byte freeze5StartMonth;
    private byte freeze5StartDay;
    private byte freeze5EndMonth;
    private byte freeze5EndDay;
    // Null until set; save passes it to AppPermissionRepository.insert as it stands.
    private AppPermission[] individualAppPermissions;
    // The password fields go to PasswordPolicy in save. Their int, byte and short types match the
    // argument types that clearRestrictions casts its zeros to.
    private int passwordQuality;
    private byte passwordMaxFailsBeforeWipe;
    private int passwordExpiryDays;
    private short passwordHistoryLength;
    private short passwordMinLength;


    // Resets every device and password setting that save writes to 0, false, null or PROMPT, then
    // removes the enforced mark. It is static, so it needs no instance, and it leaves the stored
    // per-app permissions in AppPermissionRepository untouched.
    public static void clearRestrictions() {
        DevicePolicy devicePolicy = DevicePolicy.getInstance();

        PasswordPolicy pwPolicy = devicePolicy.getPasswordPolicy();

        devicePolicy.setCameraDisabled(false);

        devicePolicy.setDataRoamingDisabled(false);

        devicePolicy.setDebuggingDisabled(false);

        devicePolicy.setUnknownSourcesDisabled(false);

        // Re-enables both lock screen features in one call; the arguments go in the same order as
        // in save, camera first and then widgets.
        devicePolicy.setKeyguardDisabledFeatures(false, false);

        devicePolicy.setLockScreenMessage(null);

        // Zero is the reset value here, as it is for every numeric password setting below.
        devicePolicy.setMaximumTimeToLock(0);

        // PROMPT is the fixed reset value, whereas save passes whatever appPermissionPolicy holds.
        devicePolicy.setPermissionPolicy(PermissionPolicy.PROMPT);

        // null takes the place of the Restrictions object that save passes as this.
        devicePolicy.applySystemUpdatePolicy(null);

        pwPolicy.setPasswordExpirationDays(0);

        pwPolicy.setPasswordHistoryLength((short)0);

        pwPolicy.setPasswordMinimumLength((short)0);

        pwPolicy.setPasswordQuality(0);

        pwPolicy.setMaxFailedPasswordsForWipe((byte)0);

        // Removes the key instead of writing false, so later reads see it as absent.
        Settings.removeAll(PreferenceKey.RESTRICTIONS_ENFORCED);
    }


    // Takes the raw int and stores the PermissionPolicy that EnumUtils.fromValue returns for it.
    private void setAppPermissionPolicy(int value) {
        appPermissionPolicy = EnumUtils.fromValue(PermissionPolicy.class, value);
    }


    // Setters are private, so only this class, or reflection, can fill the fields; the class-level
    // "unused" suppression covers them.
    private void setDisableCamera(boolean disableCamera) {
        this.disableCamera = disableCamera;
    }


    private void setDisableDataRoaming(boolean disableDataRoaming) {
        this.disableDataRoaming = disableDataRoaming;
    }


    private void setDisableDebugging(boolean disableDebugging) {
        this.disableDebugging = disableDebugging;
    }


    private void setDisableInstallFromUnknownSources(boolean disableInstallFromUnknownSources) {
        this.disableInstallFromUnknownSources = disableInstallFromUnknownSources;
    }


    private void setDisableLockScreenCamera(boolean disableLockScreenCamera) {
        this.disableLockScreenCamera = disableLockScreenCamera;
    }


    private void setDisableLockScreenWidgets(boolean disableLockScreenWidgets) {
        this.disableLockScreenWidgets = disableLockScreenWidgets;
    }


    // Each freeze setter stores one byte as given, with no check here that a month or day is in
    // range.
    private void setFreeze1EndDay(byte freeze1EndDay) {
        this.freeze1EndDay = freeze1EndDay;
    }


    private void setFreeze1EndMonth(byte freeze1EndMonth) {
        this.freeze1EndMonth = freeze1EndMonth;
    }


    private void setFreeze1StartDay(byte freeze1StartDay) {
        this.freeze1StartDay = freeze1StartDay;
    }


    private void setFreeze1StartMonth(byte freeze1StartMonth) {
        this.freeze1StartMonth = freeze1StartMonth;
    }


    private void setFreeze2EndDay(byte freeze2EndDay) {
        this.freeze2EndDay = freeze2EndDay;
    }


    private void setFreeze2EndMonth(byte freeze2EndMonth) {
        this.freeze2EndMonth = freeze2EndMonth;
    }


    private void setFreeze2StartDay(byte freeze2StartDay) {
        this.freeze2StartDay = freeze2StartDay;
    }


    private void setFreeze2StartMonth(byte freeze2StartMonth) {
        this.freeze2StartMonth = freeze2StartMonth;
    }


    private void setFreeze3EndDay(byte freeze3EndDay) {
        this.freeze3EndDay = freeze3EndDay;
    }


    private void setFreeze3EndMonth(byte freeze3EndMonth) {
        this.freeze3EndMonth = freeze3EndMonth;
    }


    private void setFreeze3StartDay(byte freeze3StartDay) {
        this.freeze3StartDay = freeze3StartDay;
    }


    private void setFreeze3StartMonth(byte freeze3StartMonth) {
        this.freeze3StartMonth = freeze3StartMonth;
    }


    private void setFreeze4EndDay(byte freeze4EndDay) {
        this.freeze4EndDay = freeze4EndDay;
    }


    private void setFreeze4EndMonth(byte freeze4EndMonth) {
        this.freeze4EndMonth = freeze4EndMonth;
    }


    private void setFreeze4StartDay(byte freeze4StartDay) {
        this.freeze4StartDay = freeze4StartDay;
    }


    private void setFreeze4StartMonth(byte freeze4StartMonth) {
        this.freeze4StartMonth = freeze4StartMonth;
    }


    private void setFreeze5EndDay(byte freeze5EndDay) {
        this.freeze5EndDay = freeze5EndDay;
    }


    private void setFreeze5EndMonth(byte freeze5EndMonth) {
        this.freeze5EndMonth = freeze5EndMonth;
    }


    private void setFreeze5StartDay(byte freeze5StartDay) {
        this.freeze5StartDay = freeze5StartDay;
    }


    private void setFreeze5StartMonth(byte freeze5StartMonth) {
        this.freeze5StartMonth = freeze5StartMonth;
    }


    // Keeps the caller's array reference rather than a copy, so later changes to that array are
    // seen when save runs.
    private void setIndividualAppPermissions(@NonNull AppPermission[] individualAppPermissions) {
        this.individualAppPermissions = individualAppPermissions;
    }


    private void setLockScreenMessage(String lockScreenMessage) {
        this.lockScreenMessage = lockScreenMessage;
    }


    private void setMaxTimeToLockSeconds(int maxTimeToLockSeconds) {
        this.maxTimeToLockSeconds = maxTimeToLockSeconds;
    }


    private void setPasswordExpiryDays(int passwordExpiryDays) {
        this.passwordExpiryDays = passwordExpiryDays;
    }


    private void setPasswordHistoryLength(short passwordHistoryLength) {
        this.passwordHistoryLength = passwordHistoryLength;
    }


    private void setPasswordMaxFailsBeforeWipe(byte passwordMaxFailsBeforeWipe) {
        this.passwordMaxFailsBeforeWipe = passwordMaxFailsBeforeWipe;
    }


    private void setPasswordMinLength(short passwordMinLength) {
        this.passwordMinLength = passwordMinLength;
    }


    private void setPasswordQuality(int passwordQuality) {
        this.passwordQuality = passwordQuality;
    }


    private void setUpdatePolicy(int updatePolicy) {
        this.updatePolicy = updatePolicy;
    }


    private void setWindowEnd(int windowEnd) {
        this.windowEnd = windowEnd;
    }


    private void setWindowStart(int windowStart) {
        this.windowStart = windowStart;
    }


    // Public read access is limited to the freeze, window and update-policy values; every other
    // field can only be read from inside this class.
    public byte getFreeze1EndDay() {
        return freeze1EndDay;
    }


    public byte getFreeze1EndMonth() {
        return freeze1EndMonth;
    }


    public byte getFreeze1StartDay() {
        return freeze1StartDay;
    }


    public byte getFreeze1StartMonth() {
        return freeze1StartMonth;
    }


    public byte getFreeze2EndDay() {
        return freeze2EndDay;
    }


    public byte getFreeze2EndMonth() {
        return freeze2EndMonth;
    }


    public byte getFreeze2StartDay() {
        return freeze2StartDay;
    }


    public byte getFreeze2StartMonth() {
        return freeze2StartMonth;
    }


    public byte getFreeze3EndDay() {
        return freeze3EndDay;
    }


    public byte getFreeze3EndMonth() {
        return freeze3EndMonth;
    }


    public byte getFreeze3StartDay() {
        return freeze3StartDay;
    }


    public byte getFreeze3StartMonth() {
        return freeze3StartMonth;
    }


    public byte getFreeze4EndDay() {
        return freeze4EndDay;
    }


    public byte getFreeze4EndMonth() {
        return freeze4EndMonth;
    }


    public byte getFreeze4StartDay() {
        return freeze4StartDay;
    }


    public byte getFreeze4StartMonth() {
        return freeze4StartMonth;
    }


    public byte getFreeze5EndDay() {
        return freeze5EndDay;
    }


    public byte getFreeze5EndMonth() {
        return freeze5EndMonth;
    }


    public byte getFreeze5StartDay() {
        return freeze5StartDay;
    }


    public byte getFreeze5StartMonth() {
        return freeze5StartMonth;
    }


    public int getUpdatePolicy() {
        return updatePolicy;
    }


    public int getWindowEnd() {
        return windowEnd;
    }


    public int getWindowStart() {
        return windowStart;
    }


    // Writes every setting to the device, including unchanged ones, in a fixed order: device
    // settings, password settings, stored per-app permissions, applied per-app permissions, and
    // finally the enforced flag. Because the flag is written last, it is set only if every earlier
    // call returned without throwing.
    public void save() {
        DevicePolicy devicePolicy = DevicePolicy.getInstance();
        // Password settings go through the PasswordPolicy that the DevicePolicy singleton hands
        // out.
        PasswordPolicy pwPolicy = devicePolicy.getPasswordPolicy();

        //region Non-password policy-related
        devicePolicy.setCameraDisabled(disableCamera);
        devicePolicy.setDataRoamingDisabled(disableDataRoaming);
        devicePolicy.setDebuggingDisabled(disableDebugging);
        devicePolicy.setUnknownSourcesDisabled(disableInstallFromUnknownSources);
        // Camera comes first and widgets second, matching clearRestrictions.
        devicePolicy.setKeyguardDisabledFeatures(disableLockScreenCamera, disableLockScreenWidgets);
        devicePolicy.setLockScreenMessage(lockScreenMessage);
        devicePolicy.setMaximumTimeToLock(maxTimeToLockSeconds);
        devicePolicy.setPermissionPolicy(appPermissionPolicy);
        // Passes this object so that the update policy, window and freeze values can be read
        // through the public getters.
        devicePolicy.applySystemUpdatePolicy(this);
        //endregion

        //region Password policy-related
        pwPolicy.setPasswordExpirationDays(passwordExpiryDays);
        pwPolicy.setPasswordHistoryLength(passwordHistoryLength);
        pwPolicy.setPasswordMinimumLength(passwordMinLength);
        pwPolicy.setPasswordQuality(passwordQuality);
        pwPolicy.setMaxFailedPasswordsForWipe(passwordMaxFailsBeforeWipe);
        //endregion

        // Store the individual permissions before applying them
        AppPermissionRepository.getInstance().insert(individualAppPermissions);

        // Apply app permissions after the permission policy has been set
        devicePolicy.applyAppPermissions(null);

        // Record that restrictions are now enforced.
        Settings.putBoolean(PreferenceKey.RESTRICTIONS_ENFORCED, true);
    }

}
