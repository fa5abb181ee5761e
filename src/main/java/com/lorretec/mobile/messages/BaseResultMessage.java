/*
 * Holds a server result's raw integer response code, settable only privately, and maps it to a
 * ServerResult on each read.
 */
package com.lorretec.mobile.messages;

import com.lorretec.mobile.enums.ServerResult;
import com.lorretec.mobile.util.EnumUtils;

public class BaseResultMessage {
    private int responseCode;

    private void setResponseCode(int value) {
        responseCode = value;
    }

    public ServerResult getResponseCode() {
        return EnumUtils.fromValue(ServerResult.class, responseCode);
    }
}
