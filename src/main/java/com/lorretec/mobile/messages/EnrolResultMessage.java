/*
 * Server reply to enrolment carrying the certificate-pinning and location-sync switches and the
 * user's display name, alongside the inherited response code.
 */
package com.lorretec.mobile.messages;

public final class EnrolResultMessage extends BaseResultMessage {
    private boolean enableCertificatePinning;
    private boolean syncDeviceLocation;
    private String userDisplayName;

    /**
     * Setters are private, so outside code can read these values but only this class can assign
     * them.
     */
    private void setEnableCertificatePinning(boolean value) {
        enableCertificatePinning = value;
    }

    private void setSyncDeviceLocation(boolean value) {
        syncDeviceLocation = value;
    }

    private void setUserDisplayName(String value) {
        userDisplayName = value;
    }

    public boolean getEnableCertificatePinning() {
        return enableCertificatePinning;
    }

    public boolean getSyncDeviceLocation() {
        return syncDeviceLocation;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }
}
