/*
 * Records one compliance check: a flag id, installed and required counts, a compliant result and a
 * reason code. The constructors fill these for the common cases, and the flag id is turned back
 * into a ComplianceFlag through EnumUtils.
 */
package com.lorretec.mobile.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorretec.mobile.enums.ComplianceFlag;
import com.lorretec.mobile.util.EnumUtils;

public class Compliance {
    private int complianceFlagId;
    private int installed;
    private int required;
    private boolean compliant;
    private int reasonCode;

    public Compliance() {
    }

    /**
     * Compliant only when the counts match exactly: installed 3 with required 3 is compliant,
     * while 2 with 3 or 4 with 3 is not. The reason code is reset to 0.
     */
    public Compliance(int installed, int required) {
        this.installed = installed;
        this.required = required;
        compliant = (installed == required);
        reasonCode = 0;
    }

    /**
     * For checks with no counts, both counts stay at 0 and the reason code is 0.
     */
    public Compliance(boolean compliant) {
        installed = 0;
        required = 0;
        this.compliant = compliant;
        reasonCode = 0;
    }

    /**
     * Same as the boolean-only form but keeps a caller-supplied reason code; the counts are still
     * 0.
     */
    public Compliance(boolean compliant, int reasonCode) {
        installed = 0;
        required = 0;
        this.compliant = compliant;
        this.reasonCode = reasonCode;
    }

    @Nullable
    public ComplianceFlag getComplianceFlag() {
        // May be null, as the annotation states, when no ComplianceFlag constant matches the
        // stored id.
        return EnumUtils.fromValue(ComplianceFlag.class, complianceFlagId);
    }


    public int getComplianceFlagId() {
        return complianceFlagId;
    }


    public boolean getCompliant() {
        return compliant;
    }


    public int getInstalled() {
        return installed;
    }


    public int getReasonCode() {
        return reasonCode;
    }


    public int getRequired() {
        return required;
    }


    /**
     * Stores only the flag's numeric value, so getComplianceFlag rebuilds the enum from that
     * number on each call.
     */
    public void setComplianceFlag(@NonNull ComplianceFlag complianceFlag) {
        complianceFlagId = complianceFlag.getValue();
    }


    public void setComplianceFlagId(int complianceFlagId) {
        this.complianceFlagId = complianceFlagId;
    }


    public void setCompliant(boolean compliant) {
        this.compliant = compliant;
    }


    public void setInstalled(int installed) {
        this.installed = installed;
    }


    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }


    public void setRequired(int required) {
        this.required = required;
    }
}
