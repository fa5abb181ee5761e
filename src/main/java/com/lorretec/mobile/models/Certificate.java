/*
 * Holds a certificate's body and subject as strings; both start empty, but the setters accept
 * null, so readers must allow for null once a setter has run.
 */
package com.lorretec.mobile.models;

import androidx.annotation.Nullable;

public final class Certificate {
    private String certificateBody = "";
    private String subject = "";


    public String getCertificateBody() {
        return certificateBody;
    }


    public String getSubject() {
        return subject;
    }


    public void setCertificateBody(@Nullable String certificateBody) {
        this.certificateBody = certificateBody;
    }


    public void setSubject(@Nullable String subject) {
        this.subject = subject;
    }
}
