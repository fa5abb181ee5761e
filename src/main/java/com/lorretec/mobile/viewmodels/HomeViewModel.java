/*
 * Backs the home screen with LiveData for enrolment details, last sync and inventory times,
 * compliance state, a details toggle and a banner colour reflecting file logging. The constructor
 * seeds each value, then registers a preference listener and itself on the EventBus; onCleared
 * undoes both. Preference changes refresh the two time texts, sync replies refresh compliance, and
 * a storage-permission result re-shows the logging state. Two five-tap gestures toggle file
 * logging or post a sync request.
 */
package com.lorretec.mobile.viewmodels;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Toast;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lorretec.mobile.R;
import com.lorretec.mobile.database.ComplianceRepository;
import com.lorretec.mobile.holders.SyncReplyEvent;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.holders.SyncRequestedEvent;
import com.lorretec.mobile.holders.FixComplianceEvent;
import com.lorretec.mobile.holders.StoragePermissionResultEvent;
import com.lorretec.mobile.holders.StoragePermissionNeededEvent;
import com.lorretec.mobile.manager.ComplianceManager;
import com.lorretec.mobile.manager.PermissionHelper;
import com.lorretec.mobile.models.Compliance;
import com.lorretec.mobile.models.Enrolment;
import com.lorretec.mobile.util.Log;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * View model exposing the enrolment details, the compliance state and the tap gestures for logging and sync.
 */
@SuppressWarnings("FieldCanBeLocal")
public class HomeViewModel extends AndroidViewModel {

    /**
     * Starts white; showLoggingToast switches it to the logging colour while file logging is on.
     */
    private final MutableLiveData<ColorDrawable> bannerColor = new MutableLiveData<>();
    private final MutableLiveData<String> syncText = new MutableLiveData<>();
    private final MutableLiveData<String> inventoryText = new MutableLiveData<>();
    private final MutableLiveData<String> userName = new MutableLiveData<>();
    private final MutableLiveData<String> emailAddress = new MutableLiveData<>();
    private final MutableLiveData<String> serverAddress = new MutableLiveData<>();
    /**
     * Taken as-is from the repository's observeCompliances; this class never sets it.
     */
    private final LiveData<List<Compliance>> complianceList;
    private final MutableLiveData<String> complianceTitle = new MutableLiveData<>();
    private final MutableLiveData<Boolean> compliant = new MutableLiveData<>();
    private final MutableLiveData<Boolean> detailsVisible = new MutableLiveData<>();
    /**
     * Kept in a field so the same instance can be unregistered in onCleared and stays reachable
     * while registered.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the last-sync and last-inventory keys matter; each rebuilds its text from
            // Enrolment, and other keys are ignored.
            if (key.equals(PreferenceKey.LAST_SYNC_TIME.toString())) {
                syncText.setValue(getApplication().getString(R.string.last_sync_time, Enrolment.getLastSync()));
            }
            if (key.equals(PreferenceKey.LAST_INVENTORY_TIME.toString())) {
                inventoryText.setValue(getApplication().getString(R.string.last_inventory_time, Enrolment.getLastInventory()));
            }
        }
    };
    /**
     * Shared by both tap gestures and showLoggingToast, so any new tap cancels whatever toast is
     * still showing.
     */
    private Toast toast;
    /**
     * Consecutive quick taps of the logging gesture and when the last one counted; lastTapTime can
     * lie five seconds in the future during the lockout.
     */
    private int tapCount = 0;
    private long lastTapTime = 0;
    private int syncTapCount = 0;
    private long lastSyncTapTime = 0;

    public HomeViewModel(Application application) {
        super(application);

        bannerColor.setValue(new ColorDrawable(Color.WHITE));
        userName.setValue(Enrolment.getUserDisplayName());
        emailAddress.setValue(Enrolment.getEmailAddress());
        serverAddress.setValue(Enrolment.getServer());
        detailsVisible.setValue(false);

        complianceList = ComplianceRepository.getInstance().observeCompliances();

        // Same title and flag logic as refreshCompliance, run once so the screen has a value
        // before any sync reply.
        boolean complianceStatus = ComplianceManager.getInstance()
                .isCompliant();
        complianceTitle.setValue(getApplication().getString(complianceStatus ? R.string.compliance_title_compliant : R.string.compliance_title_not_compliant));
        compliant.setValue(complianceStatus);

        syncText.setValue(getApplication().getString(R.string.last_sync_time, Enrolment.getLastSync()));
        inventoryText.setValue(getApplication().getString(R.string.last_inventory_time, Enrolment.getLastInventory()));

        // false: set the banner colour to match the logging state without showing a toast at
        // startup.
        showLoggingToast(false);

        // The preference file name must match the one in onCleared or the listener would never be
        // removed.
        application.getSharedPreferences("MdmAgentAppSettings", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(preferenceListener);

        // Registered last, after every LiveData has a value, so events delivered to the
        // subscribers find the state ready.
        EventBus.getDefault().register(this);
    }

    /**
     * Sets the banner colour from Log's current file-logging state; only when the user asked does
     * it also show a long toast saying whether logging is now on or off.
     */
    private void showLoggingToast(boolean userRequested) {
        if (Log.isFileLoggingEnabled()) {
            bannerColor.setValue(new ColorDrawable(getApplication().getResources().getColor(R.color.logging_enabled)));
            if (userRequested) {
                Context context = getApplication();
                toast = Toast.makeText(context, context.getString(R.string.logging_enabled), Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            bannerColor.setValue(new ColorDrawable(Color.WHITE));
            if (userRequested) {
                Context context = getApplication();
                toast = Toast.makeText(context, context.getString(R.string.logging_disabled), Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    @Override
    protected void onCleared() {
        getApplication().getSharedPreferences("MdmAgentAppSettings", Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(preferenceListener);

        EventBus.getDefault().unregister(this);
    }

    public LiveData<List<Compliance>> getComplianceList() {
        return complianceList;
    }

    public MutableLiveData<String> getComplianceTitle() {
        return complianceTitle;
    }

    public MutableLiveData<Boolean> getDetailsVisible() {
        return detailsVisible;
    }

    public MutableLiveData<ColorDrawable> getBannerColor() {
        return bannerColor;
    }

    public MutableLiveData<Boolean> getCompliant() {
        return compliant;
    }

    /**
     * Delivered on the main thread because it touches the toast and banner. The event's payload is
     * not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStoragePermissionGranted(StoragePermissionResultEvent event) {
        showLoggingToast(true);
    }

    /**
     * A sync reply came: the compliance shown is refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncReply(SyncReplyEvent event) {
        refreshCompliance();
    }

    public MutableLiveData<String> getInventoryText() {
        return inventoryText;
    }

    public MutableLiveData<String> getSyncText() {
        return syncText;
    }

    public MutableLiveData<String> getServerAddress() {
        return serverAddress;
    }

    public MutableLiveData<String> getEmailAddress() {
        return emailAddress;
    }

    public MutableLiveData<String> getUserName() {
        return userName;
    }

    /**
     * Only posts the flag in a FixComplianceEvent; nothing here acts on it.
     */
    public void requestComplianceFix(int complianceFlag) {
        EventBus.getDefault().post(new FixComplianceEvent(complianceFlag));
    }

    public void onLoggingTap() {
        long now = System.currentTimeMillis();
        if (toast != null) {
            toast.cancel();
        }

        // Five taps, each within a second of the last, toggle file logging;
        // afterwards taps are ignored for five seconds.
        long diff;
        // A non-positive diff occurs while the five-second lockout runs, so the tap is ignored
        // without touching the count or the stored time.
        if ((diff = (now - lastTapTime)) > 0) {
            // From idle the first tap only resets the count, so six taps are needed: taps two to
            // five show 4, 3, 2 and 1 remaining and the sixth toggles.
            if (diff <= 1000) {
                boolean isEnabled = Log.isFileLoggingEnabled();
                ++tapCount;
                if (tapCount >= 5) {
                    if (!isEnabled) {
                        // Without the storage permission logging stays off and a
                        // StoragePermissionNeededEvent goes to the bus instead; the count still
                        // resets and the lockout still applies.
                        if (!PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            EventBus.getDefault().post(new StoragePermissionNeededEvent());
                        } else {
                            Log.setFileLogging(true);
                            showLoggingToast(true);
                        }
                    } else {
                        Log.setFileLogging(false);
                        showLoggingToast(true);
                    }
                    tapCount = 0;
                    // Pushes lastTapTime five seconds ahead, e.g. a toggle at t=10000 stores
                    // 15000, so earlier taps give a negative diff; a tap at 15400 already counts
                    // as a quick tap.
                    now += 5000;
                } else {
                    Context context = getApplication();
                    toast = Toast.makeText(
                            context,
                            isEnabled ? context.getString(R.string.tap_to_log_disable, (5 - tapCount)) : context.getString(R.string.tap_to_log_enable, (5 - tapCount)),
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                // A gap over one second restarts the sequence; this tap itself is not counted.
                tapCount = 0;
            }
            // Stored even for reset taps so the next tap measures its gap from this one.
            lastTapTime = now;
        }
    }

    public void onSyncTap() {
        long now = System.currentTimeMillis();
        if (toast != null) {
            toast.cancel();
        }

        // Five taps, each within a second of the last, request a sync.
        long diff = (now - lastSyncTapTime);
        // As with logging, the first tap after a gap over one second only resets; five more quick
        // taps reach the SyncRequestedEvent post. There is no lockout after it.
        if (diff <= 1000) {
            syncTapCount++;
            Context context = getApplication();
            // Counts 1 to 4 show 4 down to 1 taps remaining; the fifth quick tap posts the request
            // instead of a toast.
            if (syncTapCount < 5) {
                toast = Toast.makeText(
                        context,
                        String.format(context.getString(R.string.tap_to_sync), (5 - syncTapCount)),
                        Toast.LENGTH_SHORT);
                toast.show();
            } else {
                EventBus.getDefault().post(new SyncRequestedEvent());
                syncTapCount = 0;
            }
        } else {
            syncTapCount = 0;
        }
        lastSyncTapTime = now;
    }

    public void toggleDetails() {
        // Unboxing relies on the constructor having set false; each call flips the flag.
        detailsVisible.setValue(!detailsVisible.getValue());
    }

    /**
     * Re-reads ComplianceManager and updates title and flag together; setValue means it must run
     * on the main thread, as onSyncReply's MAIN delivery ensures.
     */
    public void refreshCompliance() {
        boolean complianceStatus = ComplianceManager.getInstance()
                .isCompliant();
        complianceTitle.setValue(getApplication().getString(complianceStatus ? R.string.compliance_title_compliant : R.string.compliance_title_not_compliant));
        compliant.setValue(complianceStatus);
    }
}
