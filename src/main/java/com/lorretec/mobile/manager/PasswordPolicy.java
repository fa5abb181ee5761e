/*
 * Serves as the compliance provider for the device password and wraps the password settings of
 * DevicePolicyManager for this app's admin component. checkCompliance combines the system's
 * sufficiency check with the stored PASSWORD_EXPIRED preference. On failure it reports reason code
 * 1 in profile-owner mode and 2 otherwise, and getDetails and getShortDetails pick their text from
 * that code. showFixDialog passes the code on as a FixPasswordEvent. The getters and setters act
 * only when a DevicePolicyManager was supplied: without one, getters return 0 and setters do
 * nothing, and each setter logs the new value with a Profile or Device label.
 */
package com.lorretec.mobile.manager;

import static android.app.admin.DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC;
import static android.app.admin.DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
import static android.app.admin.DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
import static android.app.admin.DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
import static android.app.admin.DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
import static android.app.admin.DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.format.DateUtils;

import androidx.annotation.StringRes;

import com.lorretec.mobile.R;
import com.lorretec.mobile.compliance.ComplianceProvider;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.holders.FixPasswordEvent;
import com.lorretec.mobile.models.Compliance;
import com.lorretec.mobile.receivers.MdmAdminReceiver;
import com.lorretec.mobile.settings.Settings;
import com.lorretec.mobile.util.DeviceOwnerUtils;
import com.lorretec.mobile.util.Log;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no mutable state; the owner mode and the admin component are fixed at construction.
 */
public final class PasswordPolicy implements ComplianceProvider {

    /**
     * Admin component passed to every DevicePolicyManager call, so each value read or written is
     * this app's own policy.
     */
    private final ComponentName adminComponent;
    private final boolean isProfileOwner;
    private final DevicePolicyManager devicePolicyManager;
    /**
     * Prefix for the setter log lines, chosen once from the owner mode.
     */
    private final String ownerLabel;

    /**
     * Package-private. devicePolicyManager may be null, and every method below checks for that.
     * The owner mode is read only here, so checkCompliance keeps using the value seen at
     * construction.
     */
    PasswordPolicy(Context context, DevicePolicyManager devicePolicyManager) {
        adminComponent = MdmAdminReceiver.getComponentName(context);
        this.devicePolicyManager = devicePolicyManager;
        isProfileOwner = DeviceOwnerUtils.isProfileOwner();
        ownerLabel = isProfileOwner ? "Profile" : "Device";
    }

    /**
     * Integer division truncates to whole days: 129,600,000 ms (36 hours) gives 1, and any timeout
     * under a day gives 0.
     */
    public int getPasswordExpirationDays() {
        if (devicePolicyManager != null) {
            long expirationMillis = devicePolicyManager.getPasswordExpirationTimeout(adminComponent);
            return (int)(expirationMillis / DateUtils.DAY_IN_MILLIS);
        }
        return 0;
    }

    @Override
    public String getDetails(Context context, Compliance compliance) {
        @StringRes int suggestionResId;
        if (compliance.getCompliant()) {
            suggestionResId = R.string.compliance_details_password_compliant;
        } else {
            // checkCompliance reports reason 2 outside profile-owner mode; any other code, 1
            // included, gets the profile text.
            if (compliance.getReasonCode() == 2)
                suggestionResId = R.string.compliance_details_device_password_not_compliant;
            else
                suggestionResId = R.string.compliance_details_profile_password_not_compliant;
        }
        return context.getString(suggestionResId);
    }

    @Override
    public void showFixDialog(Context context, Compliance compliance) {
        Log.debug("fixCompliance(): reasonCode = %d", compliance.getReasonCode());
        // No dialog is opened here; the reason code is posted in a FixPasswordEvent.
        EventBus.getDefault().post(new FixPasswordEvent(compliance.getReasonCode()));
    }

    @Override
    public Compliance checkCompliance() {
        // 0 means compliant, 1 non-compliant as profile owner, and 2 non-compliant otherwise.
        int reason = 0;
        // A single & evaluates both sides. Compliant only if the active password is sufficient (as
        // it is without a DevicePolicyManager, which sets no requirement) and PASSWORD_EXPIRED is
        // not set.
        if (!((devicePolicyManager == null || devicePolicyManager.isActivePasswordSufficient()) &
                !Settings.getBoolean(PreferenceKey.PASSWORD_EXPIRED))) {
            if (isProfileOwner)
                reason = 1;
            else reason = 2;
        }
        // Compliant results are built without a reason code.
        if (reason == 0)
            return new Compliance(true);
        return new Compliance(false, reason);
    }

    @SuppressWarnings("TypeMayBeWeakened")
    @Override
    public String getTitle(Context context, Compliance compliance) {
        // Returns the same title for every result; the compliance argument is not used.
        return context.getString(R.string.compliance_title_password_policy);
    }

    @SuppressWarnings("TypeMayBeWeakened")
    @Override
    public String getShortDetails(Context context, Compliance compliance) {
        // Defaults to the profile text; only reason code 2 switches to the device text.
        @StringRes int messageId = R.string.compliance_short_details_profile_password;
        if (compliance.getReasonCode() == 2)
            messageId = R.string.compliance_short_details_device_password;
        return context.getString(messageId);
    }

    /**
     * The int from DevicePolicyManager is cast to short, the type that setPasswordHistoryLength
     * takes.
     */
    public short getPasswordHistoryLength() {
        return (devicePolicyManager != null) ? (short) devicePolicyManager.getPasswordHistoryLength(adminComponent) : 0;
    }

    /**
     * Cast to byte, the type that setMaxFailedPasswordsForWipe takes.
     */
    public byte getMaxFailedPasswordsForWipe() {
        return (devicePolicyManager != null) ? (byte) devicePolicyManager.getMaximumFailedPasswordsForWipe(adminComponent) : 0;
    }

    public short getPasswordMinimumLength() {
        return (devicePolicyManager != null) ? (short) devicePolicyManager.getPasswordMinimumLength(adminComponent) : 0;
    }

    public int getMinLetters() {
        return (devicePolicyManager != null) ? devicePolicyManager.getPasswordMinimumLetters(adminComponent) : 0;
    }

    public int getMinNonLetters() {
        return (devicePolicyManager != null) ? devicePolicyManager.getPasswordMinimumNonLetter(adminComponent) : 0;
    }

    public int getMinSymbols() {
        return (devicePolicyManager != null) ? devicePolicyManager.getPasswordMinimumSymbols(adminComponent) : 0;
    }

    public int getMinNumeric() {
        return (devicePolicyManager != null) ? devicePolicyManager.getPasswordMinimumNumeric(adminComponent) : 0;
    }

    /**
     * Without a DevicePolicyManager this returns 0, the value of PASSWORD_QUALITY_UNSPECIFIED, so
     * hasPasswordQuality is then false.
     */
    public int getPasswordQuality() {
        return (devicePolicyManager != null) ? devicePolicyManager.getPasswordQuality(adminComponent) : 0;
    }

    public boolean hasPasswordQuality() {
        return getPasswordQuality() != PASSWORD_QUALITY_UNSPECIFIED;
    }

    public void setPasswordExpirationDays(int days) {
        if (devicePolicyManager != null) {
            // Multiplied as a long because 30 days is 2,592,000,000 ms, which is beyond the int
            // maximum of 2,147,483,647.
            long expirationMillis = (long)days * DateUtils.DAY_IN_MILLIS;
            Log.info("%s password expiration timeout: %dms (%dm)", ownerLabel, expirationMillis, days);
            devicePolicyManager.setPasswordExpirationTimeout(adminComponent, expirationMillis);
        }
    }

    public void setPasswordHistoryLength(short length) {
        if (devicePolicyManager != null) {
            Log.info("%s password history length: %d", ownerLabel, length);
            devicePolicyManager.setPasswordHistoryLength(adminComponent, length);
        }
    }

    public void setMaxFailedPasswordsForWipe(byte count) {
        if (devicePolicyManager != null) {
            Log.info("%s password max fails before wipe: %d", ownerLabel, count);
            devicePolicyManager.setMaximumFailedPasswordsForWipe(adminComponent, count);
        }
    }

    public void setPasswordMinimumLength(short minimum) {
        if (devicePolicyManager != null) {
            Log.info("%s password min length: %d", ownerLabel, minimum);
            devicePolicyManager.setPasswordMinimumLength(adminComponent, minimum);
        }
    }

    public void setPasswordQuality(int quality) {
        if (devicePolicyManager != null) {
            String qualityStr;
            // Only these six constants are passed through unchanged. Any other value, for example
            // 7, is logged as an error and replaced by PASSWORD_QUALITY_UNSPECIFIED before it is
            // applied.
            switch (quality) {
                case PASSWORD_QUALITY_UNSPECIFIED :
                    qualityStr = "PASSWORD_QUALITY_UNSPECIFIED";
                    break;
                case PASSWORD_QUALITY_SOMETHING :
                    qualityStr = "PASSWORD_QUALITY_SOMETHING";
                    break;
                case PASSWORD_QUALITY_NUMERIC :
                    qualityStr = "PASSWORD_QUALITY_NUMERIC";
                    break;
                case PASSWORD_QUALITY_ALPHABETIC :
                    qualityStr = "PASSWORD_QUALITY_ALPHABETIC";
                    break;
                case PASSWORD_QUALITY_ALPHANUMERIC :
                    qualityStr = "PASSWORD_QUALITY_ALPHANUMERIC";
                    break;
                case PASSWORD_QUALITY_COMPLEX :
                    qualityStr = "PASSWORD_QUALITY_COMPLEX";
                    break;
                default :
                    Log.error("Invalid value %d passed to setPasswordQuality", quality);
                    qualityStr = "PASSWORD_QUALITY_UNSPECIFIED (value was invalid)";
                    quality = PASSWORD_QUALITY_UNSPECIFIED;
            }
            Log.info("%s password quality: %s (%d)", ownerLabel, qualityStr, quality);
            devicePolicyManager.setPasswordQuality(adminComponent, quality);
        }
    }

}
