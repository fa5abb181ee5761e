package com.lorretec.mobile.database;

import java.util.Date;

/**
 * Converts between Date and its epoch-millisecond Long for storage. Null maps to null both ways,
 * so nullable columns stay NULL; for example, 1000L is one second after the epoch.
 */
public class DateConverter {
    // <editor-fold desc="Public Methods">

    /**
     * "Converts" a nullable Long into a nullable Date, or null if the Long is null.
     *
     * @param timestamp the Long object to be converted
     *
     * @return the converted Date object
     */
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    /**
     * "Converts" a nullable Date into a nullable Long, or null if the Date is null.
     *
     * @param date the Date object to be converted
     *
     * @return the converted long object
     */
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    // </editor-fold>
}
