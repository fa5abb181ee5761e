package com.lorretec.mobile.manager;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.database.ComplianceRepository;
import com.lorretec.mobile.enums.ComplianceFlag;
import com.lorretec.mobile.holders.UpdateUiEvent;
import com.lorretec.mobile.holders.RefreshComplianceEvent;
import com.lorretec.mobile.compliance.ComplianceProvider;
import com.lorretec.mobile.models.Compliance;
import com.lorretec.mobile.util.BackgroundTask;
import com.lorretec.mobile.util.BitFlags;
import com.lorretec.mobile.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manager which carries out compliance checks on security policy flags.
 */
public final class ComplianceManager {

    private static ComplianceManager instance;

    /**
     * Static and initially null, so the first round calls suspendUnmanagedPackages whatever its
     * result.
     */
    private static Boolean compliantState;

    private final Map<ComplianceFlag, ComplianceProvider>
            providers = new HashMap<>();
    private final BitFlags<ComplianceFlag> checkingFlags =
            new BitFlags<>();
    private final BitFlags<ComplianceFlag> completedFlags =
            new BitFlags<>();

    /**
     * Providers are fixed here; any flag without a provider makes getProvider throw.
     */
    private ComplianceManager() {
        EventBus.getDefault().register(this);

        // Add all providers
        providers.put(ComplianceFlag.LOCATION, GeofenceManager.getInstance());
        providers.put(ComplianceFlag.PASSWORD, DevicePolicy.getInstance().getPasswordPolicy());
        providers.put(ComplianceFlag.ROOTED, new RootCheck());
        providers.put(ComplianceFlag.WIFI, WifiCompliance.getInstance());
    }

    private Compliance loadCompliance(ComplianceFlag flag) {
        Compliance compliance = ComplianceRepository.getInstance().findByFlag(flag);

        // A missing record starts a full recheck and is treated as compliant meanwhile; the
        // placeholder is not saved.
        if (compliance == null) {
            checkAllFlags();

            compliance = new Compliance(true);
        }

        return compliance;
    }

    public static ComplianceManager getInstance() {
        if (instance == null) {
            instance = new ComplianceManager();
        }

        return instance;
    }

    private ComplianceProvider getProvider(ComplianceFlag flag) {
        ComplianceProvider provider = providers.get(flag);

        if (provider == null) {
            Log.error("getProvider(): Unknown complianceFlag %s", flag);
            throw new IllegalArgumentException("getProvider(): Unknown complianceFlag " + flag);
        }

        return provider;
    }

    /**
     * Called on a background thread once a provider returns its result.
     */
    private void onFlagChecked(ComplianceFlag flag, Compliance compliance) {
        // Ensure it's flagged correctly
        compliance.setComplianceFlag(flag);
        ComplianceRepository.getInstance().insert(compliance);

        // Update any outstanding issue for this flag
        ComplianceNotifier.getInstance().updateIssue(compliance);

        // Checks finish on different threads, so updates to the completed set are serialized.
        synchronized (completedFlags) {
            completedFlags.add(flag);

            // If all flags have finished (successfully or not), update the UI
            if (completedFlags.hasAll(providers.keySet())) {
                Log.debug("All compliance checks complete, updating the UI");
                EventBus.getDefault().post(new UpdateUiEvent());

                boolean compliant =
                        isFlagCompliant(ComplianceFlag.ROOTED)
                        && isFlagCompliant(ComplianceFlag.PASSWORD);

                // Packages are re-evaluated after the first round and then only when the combined
                // ROOTED and PASSWORD result changes, not after every round.
                if (compliantState == null || compliant != compliantState) {
                    compliantState = compliant;
                    DeviceAdminManager.getInstance().suspendUnmanagedPackages();
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void checkFlagAsync(final ComplianceFlag complianceFlag) {
        // A flag already being checked is not started again, so overlapping refreshes share one
        // check. Checks end on other threads, so the set is read and changed under its lock.
        synchronized (checkingFlags) {
            if (!checkingFlags.has(complianceFlag)) {
                checkingFlags.add(complianceFlag);

                new BackgroundTask() {

                    @Override
                    protected void runInBackground() {
                        // Providers run off the main thread and may block.
                        Compliance compliance = getProvider(complianceFlag).checkCompliance();

                        onFlagChecked(complianceFlag, compliance);

                        // Reset state
                        synchronized (checkingFlags) {
                            checkingFlags.remove(complianceFlag);
                        }
                    }

                }.execute();
            }
        }
    }

    private void checkAllFlags() {
        // Cleared first so the completion event reflects only checks finished after this point.
        synchronized (completedFlags) {
            completedFlags.clear();
        }

        for (ComplianceFlag flag : providers.keySet()) {
            checkFlagAsync(flag);
        }
    }

    /**
     * Attempts to fix compliance for a specific flag.
     *
     * @param flag The compliance feature to fix compliance for.
     */
    public void fixCompliance(Context context, ComplianceFlag flag) {
        Log.debug("Fixing compliance for flag value %s", flag);

        // With no stored record this reports compliant, so nothing is fixed until the checks have
        // saved a result.
        Compliance compliance = loadCompliance(flag);

        // Don't do anything if this flag is compliant
        if (compliance.getCompliant()) {
            return;
        }

        // Only permission-based compliance rules can be fixed
        if (flag.isRequiresPermission()) {
            getProvider(flag).showFixDialog(context, compliance);
        }
    }

    /**
     * Details for a specific compliance flag.
     *
     * @param flag       The compliance feature to check.
     * @param compliance The specific compliance object.
     * @return A string containing details of this compliance policy.
     */
    public String getDetails(ComplianceFlag flag, Compliance compliance) {
        return getProvider(flag).getDetails(MdmApplication.getContext(), compliance);
    }

    public int getNonCompliantFlags() {

        // Starts empty, so a missing compliance list gives 0.
        BitFlags<ComplianceFlag> nonCompliantFlags = new BitFlags<>(0);

        List<Compliance> compliances = ComplianceRepository.getInstance().getCompliances();

        if (compliances != null) {
            for (Compliance compliance : compliances) {
                if (!compliance.getCompliant()) {
                    nonCompliantFlags.add(compliance.getComplianceFlag());
                }
            }
        }

        return nonCompliantFlags.getBits();
    }

    /**
     * Title for a specific compliance flag.
     *
     * @param flag The compliance feature to check.
     * @return A string representing the current status of the flag value.
     */
    public String getTitle(ComplianceFlag flag, Compliance compliance) {
        return getProvider(flag).getTitle(MdmApplication.getContext(), compliance);
    }

    /**
     * Short details for a specific compliance flag.
     *
     * @param flag       The compliance feature to check.
     * @param compliance The specific compliance object.
     * @return A string containing short details, suitable for a support report.
     */
    public String getShortDetails(ComplianceFlag flag, Compliance compliance) {
        return getProvider(flag).getShortDetails(MdmApplication.getContext(), compliance);
    }

    public boolean isCompliant() {
        List<Compliance> compliances = ComplianceRepository.getInstance().getCompliances();

        // With nothing stored yet the device counts as compliant while the first checks run.
        if (compliances == null || compliances.isEmpty()) {
            checkAllFlags();
            return true;
        }

        for (Compliance compliance : compliances) {
            if (!compliance.getCompliant()) {
                return false;
            }
        }

        return true;
    }

    boolean isFlagCompliant(ComplianceFlag flag) {
        return loadCompliance(flag).getCompliant();
    }

    @Subscribe
    public void onRefreshCompliance(RefreshComplianceEvent event) {
        checkAllFlags();
    }

}
