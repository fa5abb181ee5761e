/*
 * Wipes the device through DevicePolicy. The base class calls doExecute only from requestComplete,
 * after the server has accepted the completion report, so a failed report leaves the device
 * untouched.
 */
package com.lorretec.mobile.commands;

import com.lorretec.mobile.manager.DevicePolicy;
import com.lorretec.mobile.manager.JsonUtils;
import com.lorretec.mobile.util.Log;

public final class WipeCommand extends AbstractMdmCommand {

    public static WipeCommand fromJsonString(final String jsonString) {
        return JsonUtils.fromJson(jsonString, WipeCommand.class);
    }

    @Override
    protected boolean doExecute() {
        Log.info("WIPE DEVICE (command ID %d)", getMdmCommandRequestId());

        DevicePolicy.getInstance().wipeDevice();

        return true;
    }

}
