package com.lorretec.mobile.holders;

/**
 * The reason code of the password's non-compliance. Any int is accepted without range checks.
 */
public class FixPasswordEvent
{
    public final int reasonCode;

    public FixPasswordEvent(int reasonCode) { this.reasonCode = reasonCode; }
}
