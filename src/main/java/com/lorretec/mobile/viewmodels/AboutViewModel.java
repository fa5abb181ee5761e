package com.lorretec.mobile.viewmodels;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lorretec.mobile.R;

/**
 * ViewModel for the About screen, responsible for fetching and exposing the current app version
 * from the package manager for display.
 */
public class AboutViewModel extends AndroidViewModel {

    private final MutableLiveData<String> versionText = new MutableLiveData<>();

    /**
     * Initialises the view model and immediately queries the installed package to populate the
     * version display text.
     *
     * @param application the Android application context
     */
    public AboutViewModel(Application application) {
        super(application);

        // Obtain a context reference for all subsequent package queries and string lookups.
        Context context = getApplication();

        // If the package lookup throws, no version text is ever stored, so getVersionText returns
        // null and callers must handle that.
        try {
            // Retrieve the installed version name and substitute it into the localised format string.
            String version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            versionText.setValue(context.getString(R.string.about_version_prefix, version));
        } catch (PackageManager.NameNotFoundException exception) {
            // The version text stays unset when the package cannot be found.
        }
    }

    /**
     * Returns the version display string, suitable for direct binding to a text view.
     *
     * @return the current version text
     */
    public String getVersionText() {
        // This reads the value once rather than observing it, so it only ever reflects what the
        // constructor produced.
        return versionText.getValue();
    }
}
