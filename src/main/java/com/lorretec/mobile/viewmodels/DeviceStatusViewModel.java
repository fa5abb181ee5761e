/*
 * Collects the device's managed-policy state into observable properties for a status screen. The
 * constructor calls loadDeviceState, which reads the DevicePolicy instance and its PasswordPolicy
 * once and turns each flag, count and code into display text through yesOrNo, formatNumberOrDash
 * and the two label switches. The system update policy read there is cached in updatePolicy, which
 * refreshFreezePeriods later reuses. Three plain string lists back StringListAdapter instances.
 * Each refresh method clears its list, refills it from a LiveData snapshot or the cached policy,
 * and notifies the adapter passed in, so callers rerun them whenever the underlying data changes.
 */
package com.lorretec.mobile.viewmodels;

import static android.app.admin.DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC;
import static android.app.admin.DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
import static android.app.admin.DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
import static android.app.admin.DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
import static android.app.admin.DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
import static android.app.admin.DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.admin.FreezePeriod;
import android.app.admin.SystemUpdatePolicy;
import android.os.Build;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lorretec.mobile.R;
import com.lorretec.mobile.adapters.StringListAdapter;
import com.lorretec.mobile.database.CertificateRepository;
import com.lorretec.mobile.database.WifiNetworkRepository;
import com.lorretec.mobile.enums.PermissionPolicy;
import com.lorretec.mobile.manager.DevicePolicy;
import com.lorretec.mobile.manager.PasswordPolicy;
import com.lorretec.mobile.models.Certificate;
import com.lorretec.mobile.models.WifiNetwork;

import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ViewModel for the Device Status screen. Queries the device policy singleton to determine
 * the current state of all managed configuration restrictions and exposes the results
 * as observable properties for display in the view.
 * Passcode policy, system updates, freeze periods, Wi‑Fi networks, and certificates
 * are included when available from the device and the repositories.
 */
public class DeviceStatusViewModel extends AndroidViewModel {

    // Observable properties holding the state of device restrictions and policies
    private final MutableLiveData<Boolean> restrictionsEnforced = new MutableLiveData<>();
    /**
     * The string-valued restriction properties hold localised yes/no text from yesOrNo, or digits
     * or an en dash from formatNumberOrDash, rather than raw booleans or ints.
     */
    private final MutableLiveData<String> cameraDisabled = new MutableLiveData<>();
    private final MutableLiveData<String> dataRoamingDisabled = new MutableLiveData<>();
    private final MutableLiveData<String> secureCameraDisabled = new MutableLiveData<>();
    private final MutableLiveData<String> keyguardWidgetsDisabled = new MutableLiveData<>();
    private final MutableLiveData<String> maximumTimeToLock = new MutableLiveData<>();
    private final MutableLiveData<String> debuggingDisabled = new MutableLiveData<>();
    private final MutableLiveData<String> unknownSourcesDisabled = new MutableLiveData<>();
    /**
     * Set from the SDK check in loadDeviceState; it decides whether debuggingDisabled and
     * unknownSourcesDisabled are filled at all, so below API 24 those two stay null.
     */
    private final MutableLiveData<Boolean> apiAtLeast24 = new MutableLiveData<>();
    private final MutableLiveData<Boolean> supportedByDevice = new MutableLiveData<>();
    private final MutableLiveData<String> managementModeText = new MutableLiveData<>();
    private final MutableLiveData<Boolean> hasPassword = new MutableLiveData<>();
    private final MutableLiveData<String> passwordQualityText = new MutableLiveData<>();
    private final MutableLiveData<String> minLetters = new MutableLiveData<>();
    private final MutableLiveData<String> minNonLetters = new MutableLiveData<>();
    private final MutableLiveData<String> minSymbols = new MutableLiveData<>();
    private final MutableLiveData<String> minNumeric = new MutableLiveData<>();
    private final MutableLiveData<Boolean> updatePolicySupported = new MutableLiveData<>();
    private final MutableLiveData<Boolean> updatePolicySet = new MutableLiveData<>();
    private final MutableLiveData<String> updatePolicyText = new MutableLiveData<>();
    private final MutableLiveData<Boolean> windowedPolicy = new MutableLiveData<>();
    private final MutableLiveData<String> installWindowText = new MutableLiveData<>();
    /**
     * These three lists are plain, non-observable collections handed out by reference and changed
     * only inside the refresh methods, which is why each refresh must notify its adapter itself.
     */
    private final ArrayList<String> freezePeriods = new ArrayList<>();
    private final ArrayList<String> wifiNetworkNames = new ArrayList<>();
    private final ArrayList<String> certificateSubjects = new ArrayList<>();

    /**
     * Field initialisers run before the constructor body, so both repository LiveData objects
     * exist before loadDeviceState; their values may still be null until the repositories deliver
     * data, and the refresh methods treat null like an empty list.
     */
    private final LiveData<List<WifiNetwork>> wifiNetworks =
            WifiNetworkRepository.getInstance().getAllNetworks();

    private final LiveData<List<Certificate>> certificates =
            CertificateRepository.getInstance().getAllCertificates();

    /**
     * Holds the policy fetched by the last loadDeviceState, or null when none is set;
     * refreshFreezePeriods reads it instead of asking DevicePolicy again, so freeze periods
     * reflect the last load rather than the live device.
     */
    private SystemUpdatePolicy updatePolicy;

    /**
     * Initialises the view model and queries the current device policy state.
     *
     * @param application The application context
     */
    public DeviceStatusViewModel(Application application) {
        super(application);
        // Loading here means every observable property has a value, or a deliberate null, as soon
        // as the view model exists; the three lists stay empty until their refresh methods run.
        loadDeviceState();
    }

    /**
     * Queries the {@link DevicePolicy} singleton for the current state of all managed
     * restrictions and populates the corresponding observable properties.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public void loadDeviceState() {
        // Every setValue below must run on the main thread, as LiveData requires, so calling
        // loadDeviceState again from a background thread would throw.
        DevicePolicy policy = DevicePolicy.getInstance();
        PasswordPolicy passwordPolicy = policy.getPasswordPolicy();

        restrictionsEnforced.setValue(policy.isRestrictionsEnforced());
        cameraDisabled.setValue(yesOrNo(policy.isCameraDisabled()));
        dataRoamingDisabled.setValue(yesOrNo(policy.isDataRoamingDisabled()));
        secureCameraDisabled.setValue(yesOrNo(policy.isSecureCameraDisabled()));
        keyguardWidgetsDisabled.setValue(yesOrNo(policy.isKeyguardWidgetsDisabled()));
        // A maximum lock time of 0 shows as an en dash; any other value, for example 30000, is
        // shown as its digits.
        maximumTimeToLock.setValue(formatNumberOrDash(policy.getMaximumTimeToLock()));

        apiAtLeast24.setValue(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);

        // The Boolean was set on the line above, so unboxing it cannot meet null.
        if (apiAtLeast24.getValue()) {
            debuggingDisabled.setValue(yesOrNo(policy.isDebuggingDisabled()));
            unknownSourcesDisabled.setValue(yesOrNo(policy.isUnknownSourcesDisabled()));
        }

        PermissionPolicy permissionPolicy = policy.getPermissionPolicy();

        // NOT_SUPPORTED is the only value treated as unsupported, which hides the row. Its message
        // id is still resolved like any other mode's.
        supportedByDevice.setValue(permissionPolicy != PermissionPolicy.NOT_SUPPORTED);
        managementModeText.setValue(getApplication().getString(permissionPolicy.getMessageId()));

        // hasPassword comes straight from the policy, while the label on the next line falls back
        // to the unspecified text for unknown quality codes, so the two can disagree.
        hasPassword.setValue(passwordPolicy.hasPasswordQuality());
        passwordQualityText.setValue(passwordQualityLabel(passwordPolicy.getPasswordQuality()));
        minLetters.setValue(formatNumberOrDash(passwordPolicy.getMinLetters()));
        minNonLetters.setValue(formatNumberOrDash(passwordPolicy.getMinNonLetters()));
        minSymbols.setValue(formatNumberOrDash(passwordPolicy.getMinSymbols()));
        minNumeric.setValue(formatNumberOrDash(passwordPolicy.getMinNumeric()));

        // Records whether the SDK is API 26 or higher, for the view to decide whether the
        // update-policy rows apply.
        updatePolicySupported.setValue(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);

        updatePolicy = policy.getSystemUpdatePolicy();

        // A null policy, or any type other than automatic, windowed or postpone, gives false.
        updatePolicySet.setValue(updatePolicy != null
                && (updatePolicy.getPolicyType() == SystemUpdatePolicy.TYPE_INSTALL_AUTOMATIC
                || updatePolicy.getPolicyType() == SystemUpdatePolicy.TYPE_INSTALL_WINDOWED
                || updatePolicy.getPolicyType() == SystemUpdatePolicy.TYPE_POSTPONE));

        // When the policy is null, updatePolicyText, windowedPolicy and installWindowText keep
        // whatever they held before, which is null on the first load.
        if (updatePolicy != null) {
            updatePolicyText.setValue(updatePolicyLabel(updatePolicy.getPolicyType()));

            windowedPolicy.setValue(updatePolicy.getPolicyType() == SystemUpdatePolicy.TYPE_INSTALL_WINDOWED);

            // For any non-windowed type installWindowText is left untouched, so it keeps the
            // previous load's value.
            if (updatePolicy.getPolicyType() == SystemUpdatePolicy.TYPE_INSTALL_WINDOWED) {
                int start = updatePolicy.getInstallWindowStart();
                int end = updatePolicy.getInstallWindowEnd();
                // Window bounds are minutes after midnight, split into hours and minutes for the
                // format string: a start of 90 and an end of 1410 pass 1, 30, 23 and 30.
                installWindowText.setValue(getApplication().getString(R.string.update_window, (start / 60), (start % 60), (end / 60), (end % 60)));
            }
        }
    }

    /**
     * Getters return the MutableLiveData itself, so a caller can also write to it; the next
     * loadDeviceState overwrites any such value.
     */
    public MutableLiveData<Boolean> getHasPassword() {
        return hasPassword;
    }

    public MutableLiveData<String> getPasswordQualityText() {
        return passwordQualityText;
    }

    public MutableLiveData<String> getMinLetters() {
        return minLetters;
    }

    public MutableLiveData<String> getMinNonLetters() {
        return minNonLetters;
    }

    public MutableLiveData<String> getMinSymbols() {
        return minSymbols;
    }

    public MutableLiveData<String> getMinNumeric() {
        return minNumeric;
    }

    public MutableLiveData<Boolean> getUpdatePolicySupported() {
        return updatePolicySupported;
    }

    public MutableLiveData<Boolean> getUpdatePolicySet() {
        return updatePolicySet;
    }

    public MutableLiveData<String> getUpdatePolicyText() {
        return updatePolicyText;
    }

    public MutableLiveData<Boolean> getWindowedPolicy() {
        return windowedPolicy;
    }

    public MutableLiveData<String> getInstallWindowText() {
        return installWindowText;
    }

    public ArrayList<String> getFreezePeriods() {
        return freezePeriods;
    }

    public ArrayList<String> getWifiNetworkNames() {
        return wifiNetworkNames;
    }

    public LiveData<List<WifiNetwork>> getWifiNetworks() {
        return wifiNetworks;
    }

    public ArrayList<String> getCertificateSubjects() {
        return certificateSubjects;
    }

    public LiveData<List<Certificate>> getCertificates() {
        return certificates;
    }

    /**
     * Fills {@link #certificateSubjects} from {@link #getCertificates()} so the
     * adapter reflects the latest database snapshot.
     *
     * @param adapter adapter to notify after updating the list
     */
    public void refreshCertificates(StringListAdapter adapter) {
        certificateSubjects.clear();

        // A null or empty snapshot produces one placeholder entry, so the certificate list always
        // has at least one row after this call.
        if (certificates.getValue() == null || certificates.getValue().isEmpty()) {
            certificateSubjects.add(getApplication().getString(R.string.config_none_installed));
        } else {
            for (Certificate certificate : certificates.getValue()) {
                certificateSubjects.add(certificate.getSubject());
            }
        }

        // The adapter is notified on every call, even when the contents did not change, because
        // the list was cleared and rebuilt in place.
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds {@link #freezePeriods} from the cached {@link SystemUpdatePolicy} (requires API 28+).
     *
     * @param adapter adapter to notify after updating the list
     */
    public void refreshFreezePeriods(StringListAdapter adapter) {
        freezePeriods.clear();

        // Freeze periods need API 28; below that, or without a cached policy, the list is left
        // empty with no placeholder, unlike the Wi-Fi and certificate lists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && updatePolicy != null) {
            List<FreezePeriod> periods = updatePolicy.getFreezePeriods();

            for (FreezePeriod period : periods) {
                // Each bound is a month and day in the default locale's full month name: a period
                // from 20 December to 5 January gives "December 20" and "January 5" in English,
                // which R.string.freeze_period then combines.
                String start = period.getStart().getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault())
                        + " " + period.getStart().getDayOfMonth();

                String end = period.getEnd().getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault())
                        + " " + period.getEnd().getDayOfMonth();

                freezePeriods.add(getApplication().getString(R.string.freeze_period, start, end));
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Fills {@link #wifiNetworkNames} from {@link #getWifiNetworks()} so the adapter
     * reflects the latest database snapshot.
     *
     * @param adapter adapter to notify after updating the list
     */
    public void refreshWifiNetworks(StringListAdapter adapter) {
        wifiNetworkNames.clear();

        // Reading the value once into a local keeps the null check and the loop on the same
        // snapshot.
        List<WifiNetwork> networks = wifiNetworks.getValue();
        if (networks == null || networks.isEmpty()) {
            wifiNetworkNames.add(getApplication().getString(R.string.config_none_installed));
        } else {
            for (WifiNetwork network : networks) {
                // Each network contributes its SSID in the repository list's order, and duplicate
                // SSIDs are kept.
                wifiNetworkNames.add(network.getSsid());
            }
        }

        adapter.notifyDataSetChanged();
    }

    // —— Accessors ——

    public MutableLiveData<Boolean> getRestrictionsEnforced() {
        return restrictionsEnforced;
    }

    public MutableLiveData<String> getCameraDisabled() {
        return cameraDisabled;
    }

    public MutableLiveData<String> getDataRoamingDisabled() {
        return dataRoamingDisabled;
    }

    public MutableLiveData<String> getSecureCameraDisabled() {
        return secureCameraDisabled;
    }

    public MutableLiveData<String> getKeyguardWidgetsDisabled() {
        return keyguardWidgetsDisabled;
    }

    public MutableLiveData<String> getMaximumTimeToLock() {
        return maximumTimeToLock;
    }

    public MutableLiveData<String> getDebuggingDisabled() {
        return debuggingDisabled;
    }

    public MutableLiveData<String> getUnknownSourcesDisabled() {
        return unknownSourcesDisabled;
    }

    public MutableLiveData<Boolean> getApiAtLeast24() {
        return apiAtLeast24;
    }

    public MutableLiveData<Boolean> getSupportedByDevice() {
        return supportedByDevice;
    }

    public MutableLiveData<String> getManagementModeText() {
        return managementModeText;
    }

    /**
     * Maps DevicePolicyManager quality constants to labels; any value outside the six listed falls
     * back to the same text as PASSWORD_QUALITY_UNSPECIFIED.
     */
    private String passwordQualityLabel(int quality) {
        switch (quality) {
            case PASSWORD_QUALITY_UNSPECIFIED:
                return getApplication().getString(R.string.password_quality_unspecified);
            case PASSWORD_QUALITY_SOMETHING:
                return getApplication().getString(R.string.password_quality_any);
            case PASSWORD_QUALITY_NUMERIC:
                return getApplication().getString(R.string.password_quality_numeric);
            case PASSWORD_QUALITY_ALPHABETIC:
                return getApplication().getString(R.string.password_quality_alphabetic);
            case PASSWORD_QUALITY_ALPHANUMERIC:
                return getApplication().getString(R.string.password_quality_alphanumeric);
            case PASSWORD_QUALITY_COMPLEX:
                return getApplication().getString(R.string.password_quality_complex);
            default:
                return getApplication().getString(R.string.password_quality_unspecified);
        }
    }

    /**
     * Unknown policy types yield an en dash, the same marker formatNumberOrDash uses for zero.
     */
    private String updatePolicyLabel(int policyType) {
        switch (policyType) {
            case SystemUpdatePolicy.TYPE_INSTALL_AUTOMATIC:
                return getApplication().getString(R.string.update_policy_automatic);
            case SystemUpdatePolicy.TYPE_INSTALL_WINDOWED:
                return getApplication().getString(R.string.update_policy_windowed);
            case SystemUpdatePolicy.TYPE_POSTPONE:
                return getApplication().getString(R.string.update_policy_postponed);
            default:
                return "\u2013";
        }
    }

    /**
     * Zero counts as not set: 0 gives an en dash and 4 gives "4", while negative values are
     * printed as they are.
     */
    private String formatNumberOrDash(int value) {
        return value == 0 ? "\u2013" : String.valueOf(value);
    }

    /**
     * Returns localised "Yes" or "No" text for the given flag.
     *
     * @param restrictionEnforced {@code true} if the restriction is enforced on the device
     * @return a localised "Yes" or "No" string
     */
    private String yesOrNo(boolean restrictionEnforced) {
        // Both strings are resolved from resources through the application, so the text follows
        // the device locale.
        return restrictionEnforced ? getApplication().getString(R.string.yes) : getApplication().getString(R.string.no);
    }
}
