package com.lorretec.mobile.compliance;

import android.content.Context;

import com.lorretec.mobile.models.Compliance;

/**
 * Contract for one compliance area. checkCompliance produces the counts, and the other methods
 * turn a Compliance into display text or a fix dialog.
 */
public interface ComplianceProvider {
    /**
     * Gets the compliance details.
     * @return The compliance details.
     */
    Compliance checkCompliance();

    /**
     * Gets the compliance title.
     */
    String getTitle(Context context, Compliance compliance);

    /**
     * Gets a short descriptive text indicating the number of missing items.
     * @return The short compliance text.
     */
    String getShortDetails(Context context, Compliance compliance);

    /**
     * Gets a compliance description text.
     * @param context The controlling context.
     * @param compliance The current compliance details.
     * @return The compliance description.
     */
    String getDetails(Context context, Compliance compliance);

    /**
     * Shows a dialog allowing the user to fix the non-compliance.
     * @param context The hosting context.
     */
    void showFixDialog(Context context, Compliance compliance);
}
