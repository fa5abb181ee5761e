/*
 * Compliance provider that fails when the RootBeer library reports the device as rooted. The check
 * runs once per process and its result is cached in static fields shared by all instances, so
 * checkCompliance reflects that first result until the process restarts. Root has no user fix, so
 * showFixDialog logs an error and throws.
 */
package com.lorretec.mobile.manager;

import android.content.Context;

import androidx.annotation.StringRes;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.R;
import com.lorretec.mobile.compliance.ComplianceProvider;
import com.lorretec.mobile.models.Compliance;
import com.lorretec.mobile.util.Log;
import com.scottyab.rootbeer.RootBeer;

public class RootCheck implements ComplianceProvider {

    /**
     * Both fields are static, so the cache is shared by every RootCheck and lasts as long as the
     * process.
     */
    private static boolean rootedResult;
    private static boolean rootCheckDone;

    private boolean isDeviceRooted() {
        if (!rootCheckDone) {
            final RootBeer rootBeer = new RootBeer(MdmApplication.getContext());
            rootedResult = rootBeer.isRooted();
            // Set after the result is stored, so later calls return the cached value without
            // scanning again.
            rootCheckDone = true;
        }
        return rootedResult;
    }

    @Override
    public String getDetails(Context context, Compliance compliance) {
        @StringRes int suggestionResId;
        if (compliance.getCompliant())
            suggestionResId = R.string.compliance_details_not_rooted;
        else
            suggestionResId = R.string.compliance_details_rooted;
        return context.getString(suggestionResId);
    }

    @Override
    public void showFixDialog(Context context, Compliance compliance) {
        Log.error("Cannot user-resolve a rooted device");
        // Callers must not offer a fix for this provider, since this call always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public Compliance checkCompliance() {
        return new Compliance(!isDeviceRooted());
    }

    @SuppressWarnings("TypeMayBeWeakened")
    @Override
    public String getTitle(Context context, Compliance compliance) {
        @StringRes int messageId;
        if (compliance.getCompliant())
            messageId = R.string.compliance_title_not_rooted;
        else
            messageId = R.string.compliance_title_rooted;
        return context.getString(messageId);
    }

    @Override
    public String getShortDetails(Context context, Compliance compliance) {
        // Gives the same short text for compliant and non-compliant results.
        return context.getString(R.string.compliance_short_details_rooted);
    }
}
