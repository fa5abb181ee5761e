/*
 * Turns a JSON command from the server into one of five command subclasses and runs it, with this
 * object as the callback for the completion report. buildCommand picks the subclass from the
 * integer commandType member and keeps the raw JSON. execute runs doExecute and then sends
 * COMMAND_COMPLETE. A wipe reverses that order: the report goes first, and the wipe happens in
 * requestComplete once the server accepts the report. A failed report is stored as a
 * FailedCommandComplete record, and a later successful one deletes that record by command id.
 */
package com.lorretec.mobile.commands;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.database.FailedCommandCompleteRepository;
import com.lorretec.mobile.enums.CommandType;
import com.lorretec.mobile.enums.JobTrigger;
import com.lorretec.mobile.enums.ServerCommand;
import com.lorretec.mobile.manager.JsonUtils;
import com.lorretec.mobile.messages.CommandCompleteMessage;
import com.lorretec.mobile.models.FailedCommandComplete;
import com.lorretec.mobile.pinning.Messaging;
import com.lorretec.mobile.pinning.Messaging.RequestCallback;
import com.lorretec.mobile.pinning.RequestResult;
import com.lorretec.mobile.services.MdmJobService;
import com.lorretec.mobile.util.EnumUtils;
import com.lorretec.mobile.util.Log;

import java.io.IOException;
import java.util.Date;

public abstract class AbstractMdmCommand implements RequestCallback {

    private CommandType commandType;
    private String jsonString;
    private long mdmCommandRequestId;

    public static AbstractMdmCommand buildCommand(final String jsonString) throws IOException {
        // The enum value is read from the commandType member of the JSON text, so the same string
        // is parsed again by the chosen subclass's fromJsonString.
        CommandType commandType = EnumUtils.fromValue(CommandType.class, JsonUtils.getIntOrMinusOne(jsonString, "commandType"));
        Log.info("Building %s command", commandType.toString());

        AbstractMdmCommand command;
        switch (commandType) {
            case INVENTORY:
                command = InventoryCommand.fromJsonString(jsonString);
                break;
            case LOCK_DEVICE:
                command = LockCommand.fromJsonString(jsonString);
                break;
            case WIPE_DEVICE:
                command = WipeCommand.fromJsonString(jsonString);
                break;
            case CONFIGURATION_SETTINGS:
                command = ConfigurationCommand.fromJsonString(jsonString);
                break;
            case REMOVE_CONFIGURATION_SETTINGS:
                command = RemoveConfigurationCommand.fromJsonString(jsonString);
                break;

            // Any other command type yields null, so callers must check the result before calling
            // execute.
            default:
                Log.error("Unhandled command type %s", commandType);
                command = null;
        }

        if (command != null) {
            // The raw JSON is attached only after the subclass has been built, so it is not yet
            // set while fromJsonString runs.
            command.jsonString = jsonString;
        }
        return command;
    }

    @Override
    public void requestComplete(RequestResult result) {
        // Reached when the COMMAND_COMPLETE report succeeds. For a wipe this is where the device
        // is actually wiped, so a report that fails means no wipe takes place.
        if (commandType == CommandType.WIPE_DEVICE) {
            doExecute();
        } else {
            // Removes any record left by an earlier failed report for the same command id before a
            // sync job is scheduled.
            FailedCommandCompleteRepository.getInstance().deleteByCommandId(mdmCommandRequestId);
            MdmJobService.scheduleJob(MdmApplication.getContext(), JobTrigger.DO_SYNC);
        }
    }

    @Override
    public void requestFailed(RequestResult result) {
        // Called when the report's result has response code 0 or 400 and above; the command id and
        // the current time are stored.
        FailedCommandComplete fcc = new FailedCommandComplete();
        fcc.setCommandId(mdmCommandRequestId);
        fcc.setDateCompleted(new Date());
        FailedCommandCompleteRepository.getInstance().insert(fcc);
    }

    /**
     * Executes the request on the device. Called by execute(), or for a wipe command once the
     * command completion has been reported to the server.
     *
     * @return true if the command was executed successfully, false otherwise
     */
    protected abstract boolean doExecute();

    public final boolean execute() {

        // Returns true at once without wiping; doExecute runs later from requestComplete.
        if (commandType == CommandType.WIPE_DEVICE) {

            sendCommandComplete();
            return true;
        }

        // The report is sent whether or not doExecute succeeded, and the returned value is
        // doExecute's alone, known before the asynchronous report finishes.
        boolean success = doExecute();
        sendCommandComplete();
        return success;
    }

    public final CommandType getCommandType() {
        return commandType;
    }

    public final String getJsonString() {
        return jsonString;
    }

    public final long getMdmCommandRequestId() {
        return mdmCommandRequestId;
    }

    private void sendCommandComplete() {
        CommandCompleteMessage message = new CommandCompleteMessage(getMdmCommandRequestId());
        Messaging.send(ServerCommand.COMMAND_COMPLETE, message, this);
    }

    private void setCommandType(int commandType) {
        this.commandType = EnumUtils.fromValue(CommandType.class, commandType);
    }

    private void setMdmCommandRequestId(long mdmCommandRequestId) {
        this.mdmCommandRequestId = mdmCommandRequestId;
    }


}
