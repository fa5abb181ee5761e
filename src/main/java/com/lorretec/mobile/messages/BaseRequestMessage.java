package com.lorretec.mobile.messages;

import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.settings.Settings;
import com.lorretec.mobile.manager.JsonUtils;
import com.lorretec.mobile.util.DeviceInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Base class for request messages.
 */
public class BaseRequestMessage {

    /**
     * Read once when the object is built, before the constructor body runs. Later changes to the
     * stored email do not affect this message.
     */
    private final String emailAddress = Settings.getString(PreferenceKey.EMAIL_ADDRESS);

    public BaseRequestMessage() {
        // Every subclass inherits this check, so no request message can be built until an email
        // address has been stored.
        if (emailAddress.isEmpty()) {
            throw new IllegalStateException("Email address has not been stored");
        }
    }

    /**
     * The ID of the current agent app installation.
     *
     * @return A {@link String} representing the ID of the current agent app installation.
     */
    public final String getAgentAppInstallId() {
        // Read on every call rather than captured at construction.
        return DeviceInfo.getInstallId();
    }

    /**
     * The email address associated with the current user account.
     *
     * @return A {@link String} representing the email address associated with the current user account.
     */
    public final String getEmailAddress() {
        return emailAddress;
    }

    /**
     * Determines whether this message type is sent compressed.
     *
     * @return <code>true</code> if the message is sent compressed; otherwise, <code>false</code>.
     */
    @JsonIgnore
    public boolean isSentCompressed() {
        return false;
    }

    /**
     * Returns the JSON representation of this message object.
     *
     * @return A {@link String} containing the JSON representation of this message object.
     */
    public final String toJsonString() {
        return JsonUtils.toJson(this);
    }
}
