/*
 * Holds the setup screen's loading flag, percentage, percent text and stage text. updateProgress
 * maps a completion fraction to a capped percentage and one of seven stage strings;
 * onSetupComplete ends loading and announces provisioning on the EventBus.
 */
package com.lorretec.mobile.viewmodels;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lorretec.mobile.R;
import com.lorretec.mobile.holders.StartProvisioningEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * View model for the setup progress.
 */
public class SetupViewModel extends AndroidViewModel {

    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private final MutableLiveData<String> stageText = new MutableLiveData<>();
    private final MutableLiveData<Integer> progressPercent = new MutableLiveData<>();
    private final MutableLiveData<String> progressText = new MutableLiveData<>();

    public SetupViewModel(Application application) {
        super(application);

        // Loading from creation until onSetupComplete; the other values stay unset until the first
        // updateProgress.
        isLoading.setValue(true);
    }

    public MutableLiveData<Integer> getProgressPercent() {
        return progressPercent;
    }

    public MutableLiveData<String> getProgressText() {
        return progressText;
    }

    public MutableLiveData<String> getStageText() {
        return stageText;
    }

    public MutableLiveData<Boolean> isLoading() {
        return isLoading;
    }

    /**
     * Clears loading, resets the percent to 0 and sends a StartProvisioningEvent.
     */
    public void onSetupComplete() {
        isLoading.setValue(false);
        progressPercent.setValue(0);
        // Sticky, so a subscriber registering after this call still receives the event.
        EventBus.getDefault().postSticky(new StartProvisioningEvent());
    }

    public void updateProgress(float fraction) {
        // Rounds and caps at 100, e.g. 0.333 gives 33 and 1.2 gives 100; the text below reads this
        // value back, which setValue has already stored.
        progressPercent.setValue(Math.min(Math.round(fraction * 100), 100));
        progressText.setValue(String.format(Locale.getDefault(), "%d%%", progressPercent.getValue()));

        Context context = getApplication();

        // Thresholds are checked in ascending order so the first match wins: 0.333 passes 0.05 and
        // 0.25 and lands in stage 3; a fraction of 1.0 or more leaves the stage text unchanged.
        if (fraction < 0.05f) {
            stageText.setValue(context.getString(R.string.setup_progress_stage1));
        } else if (fraction < 0.25f) {
            stageText.setValue(context.getString(R.string.setup_progress_stage2));
        } else if (fraction < 0.40f) {
            stageText.setValue(context.getString(R.string.setup_progress_stage3));
        } else if (fraction < 0.45f) {
            stageText.setValue(context.getString(R.string.setup_progress_stage4));
        } else if (fraction < 0.70f) {
            stageText.setValue(context.getString(R.string.setup_progress_stage5));
        } else if (fraction < 0.80f) {
            stageText.setValue(context.getString(R.string.setup_progress_stage6));
        } else if (fraction < 1.0f) {
            stageText.setValue(context.getString(R.string.setup_progress_stage7));
        }
    }
}
