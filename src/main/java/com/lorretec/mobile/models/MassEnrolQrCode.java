package com.lorretec.mobile.models;

import com.lorretec.mobile.manager.JsonUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The payload of a mass-enrolment QR code: a JSON object with the keys that the provisioning
 * extras also use (emailAddress, serverName, password).
 */
public final class MassEnrolQrCode {
    private String emailAddress;
    private String serverName;
    private String password;

    /**
     * @throws IOException when the text is not a JSON object of this shape
     */
    public static MassEnrolQrCode fromJsonString(String json) throws IOException {
        if (json == null) {
            throw new IOException("No QR code text");
        }
        return JsonUtils.fromJsonBytes(json.getBytes(StandardCharsets.UTF_8), MassEnrolQrCode.class);
    }


    public String getEmailAddress() {
        return emailAddress;
    }


    public String getPassword() {
        return password;
    }


    public String getServerName() {
        return serverName;
    }


    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }


    public void setPassword(String password) {
        this.password = password;
    }


    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
