/*
 * Asks the server for an inventory, passing whether application inventory is wanted. It then
 * records the local time of the request in settings and as a Crashlytics key, and tells the UI to
 * update. It reports success whatever the send does.
 */
package com.lorretec.mobile.commands;

import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.enums.ServerCommand;
import com.lorretec.mobile.holders.UpdateUiEvent;
import com.lorretec.mobile.manager.JsonUtils;
import com.lorretec.mobile.messages.InventoryMessage;
import com.lorretec.mobile.pinning.Messaging;
import com.lorretec.mobile.settings.Settings;
import com.lorretec.mobile.util.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.greenrobot.eventbus.EventBus;

import java.text.DateFormat;
import java.util.Calendar;

public final class InventoryCommand extends AbstractMdmCommand {

    private CommandData commandData;

    public static InventoryCommand fromJsonString(final String jsonString) {
        return JsonUtils.fromJson(jsonString, InventoryCommand.class);
    }

    private void setCommandData(final InventoryCommand.CommandData commandData) {
        this.commandData = commandData;
    }

    /**
     * Messaging.send is asynchronous, so true only means the request was started. Its outcome is
     * only logged; requestComplete and requestFailed hear the completion report alone.
     */
    @Override
    protected boolean doExecute() {

        InventoryMessage inventoryMessage = new InventoryMessage(getMdmCommandRequestId(), this.commandData.includeApplicationInventory);
        Log.info("Sending inventory request");
        Messaging.send(ServerCommand.INVENTORY, inventoryMessage, null);

        // The time is taken when the request starts, not when the server answers, and is formatted
        // in the default locale's date-time style.
        String lastInventoryTime = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
        Settings.putString(PreferenceKey.LAST_INVENTORY_TIME, lastInventoryTime);
        FirebaseCrashlytics.getInstance().setCustomKey("LastInventoryTime", lastInventoryTime);

        // Posted after the new time has been stored in Settings.
        EventBus.getDefault().post(new UpdateUiEvent());
        return true;
    }

    public final class CommandData {

        private boolean includeApplicationInventory;

        private void setIncludeApplicationInventory(final boolean includeApplicationInventory) {
            this.includeApplicationInventory = includeApplicationInventory;
        }
    }
}
