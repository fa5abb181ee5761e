/*
 * Immutable triple of enrolment status, error and server result. The constructor checks nothing,
 * so any field may be null.
 */
package com.lorretec.mobile.holders;

import com.lorretec.mobile.enums.EnrolmentError;
import com.lorretec.mobile.enums.EnrolmentStatus;
import com.lorretec.mobile.enums.ServerResult;

public class EnrolmentState
{
    public final EnrolmentStatus status;
    public final EnrolmentError error;
    public final ServerResult result;

    public EnrolmentState(EnrolmentStatus status, EnrolmentError error, ServerResult result)
    {
        this.status = status;
        this.error = error;
        this.result = result;
    }
}
