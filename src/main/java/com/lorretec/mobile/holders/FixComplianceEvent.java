package com.lorretec.mobile.holders;

/**
 * The value of the ComplianceFlag whose fix is asked for. Any int is accepted, including
 * negatives.
 */
public class FixComplianceEvent
{
    public final int complianceFlag;

    public FixComplianceEvent(int complianceFlag) { this.complianceFlag = complianceFlag; }
}
