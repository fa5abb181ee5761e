/*
 * Locks the device through DevicePolicy and reports success whatever the lock call does; execute
 * then sends the completion report.
 */
package com.lorretec.mobile.commands;

import com.lorretec.mobile.manager.DevicePolicy;
import com.lorretec.mobile.manager.JsonUtils;
import com.lorretec.mobile.util.Log;

public final class LockCommand extends AbstractMdmCommand {

    public static LockCommand fromJsonString(final String jsonString) {
        return JsonUtils.fromJson(jsonString, LockCommand.class);
    }

    @Override
    protected boolean doExecute() {
        Log.info("LOCK DEVICE (command ID %d)", getMdmCommandRequestId());

        DevicePolicy.getInstance().lockDevice();

        return true;
    }
}
