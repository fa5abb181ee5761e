/*
 * Runs server commands in the background and keeps a retry path for those that fail. A new command
 * runs on an AsyncTask, and if execute returns false it is stored as a failed command with one
 * attempt. processFailedCommands first resends stored command-complete messages, tracking each
 * send's request id against its command id until requestComplete or requestFailed removes it. It
 * then re-runs stored failed commands synchronously on the calling thread, deleting those that
 * succeed and bumping the attempt count on the rest.
 */
package com.lorretec.mobile.manager;

import android.os.AsyncTask;

import com.lorretec.mobile.commands.AbstractMdmCommand;
import com.lorretec.mobile.database.FailedCommandCompleteRepository;
import com.lorretec.mobile.database.FailedCommandRepository;
import com.lorretec.mobile.enums.ServerCommand;
import com.lorretec.mobile.messages.CommandCompleteMessage;
import com.lorretec.mobile.models.FailedCommand;
import com.lorretec.mobile.models.FailedCommandComplete;
import com.lorretec.mobile.pinning.Messaging;
import com.lorretec.mobile.pinning.RequestId;
import com.lorretec.mobile.pinning.RequestResult;
import com.lorretec.mobile.util.Log;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Utility to allow command processing asynchronously, and in case of failure, offload it to be
 * retried later.
 */
public final class CommandProcessor implements Messaging.RequestCallback {

    /**
     * Entries are added when a send returns a handle and removed by whichever callback arrives for
     * that handle.
     */
    private final Map<RequestId, Long> pendingRequests = new HashMap<>();

    private void processFailedCommandCompletes() {
        FailedCommandCompleteRepository completeRepository =
                FailedCommandCompleteRepository.getInstance();

        // Read from the database; this runs off the main thread.
        List<FailedCommandComplete> completeList = completeRepository.loadCompletes();

        if (completeList == null || completeList.isEmpty()) {
            return;
        }

        Log.info("Processing %d failed command complete(s)", completeList.size());

        for (FailedCommandComplete complete : completeList) {
            long commandId = complete.getCommandId();
            CommandCompleteMessage message = new CommandCompleteMessage(commandId);

            // A null handle means nothing is tracked, so no callback deletes that stored complete
            // and it is picked up again on the next pass.
            RequestId handle = Messaging.send(
                    ServerCommand.COMMAND_COMPLETE,
                    message,
                    this);

            if (handle != null) {
                pendingRequests.put(handle, commandId);
            }
        }
    }

    /**
     * Null commands are ignored; otherwise execution and any failure record happen on the
     * AsyncTask, so this returns at once.
     */
    void runCommand(AbstractMdmCommand command) {
        if (command == null) {
            return;
        }

        new CommandExecutionTask(command).execute();
    }

    public void processFailedCommands() {
        processFailedCommandCompletes();

        FailedCommandRepository repository = FailedCommandRepository.getInstance();

        List<FailedCommand> commandList = repository.loadFailedCommands();

        if (commandList == null || commandList.isEmpty()) {
            // No failed commands.
            return;
        }

        Log.info("Processing %d failed command(s)", commandList.size());

        List<FailedCommand> deleteCommands = new LinkedList<>();
        List<FailedCommand> updateCommands = new LinkedList<>();

        for (FailedCommand failedCommand : commandList) {
            Log.info("Processing %s command %d: %s\n(%d previous attempt(s), latest at %s)",
                    failedCommand.getCommandType(),
                    failedCommand.getCommandId(),
                    failedCommand.getJson(),
                    failedCommand.getAttempts(),
                    failedCommand.getDateLastAttempted());

            // TODO: what about this slating the calling thread?
            AbstractMdmCommand command = null;

            try {
                // If the JSON cannot be built, the IOException is only printed, and that record is
                // neither deleted nor updated, so it is retried unchanged next time.
                command = AbstractMdmCommand.buildCommand(failedCommand.getJson());
                if (command.execute()) {
                    deleteCommands.add(failedCommand);
                } else {
                    Log.warning("Failed to execute previously failed %s command %d: storing in "
                                 + "database for retry later.", command.getCommandType(),
                            command.getMdmCommandRequestId());
                    // Example: a record with 2 attempts that fails again is saved with 3 attempts
                    // and the current time.
                    failedCommand.setDateLastAttempted(new Date());
                    failedCommand.setAttempts(failedCommand.getAttempts() + 1);
                    updateCommands.add(failedCommand);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Deletes and updates are batched after the loop, so an exception escaping mid-loop leaves
        // every stored record as it was.
        repository.deleteAll(deleteCommands.toArray(new FailedCommand[0]));

        repository.updateAll(updateCommands.toArray(new FailedCommand[0]));
    }

    @Override
    public void requestComplete(RequestResult requestResult) {
        // Results for ids not in the map are logged and dropped.
        if (!pendingRequests.containsKey(requestResult.getRequestId())) {
            Log.error("requestComplete(): No requestID stored matching %s", requestResult
                    .getRequestId());
            return;
        }

        Long commandId = pendingRequests.remove(requestResult.getRequestId());

        Log.info("Sent command complete for command %d", commandId);

        // Only a confirmed send removes the stored complete; requestFailed keeps it for the next
        // processFailedCommands pass.
        FailedCommandCompleteRepository.getInstance().deleteByCommandId(commandId);
    }

    @Override
    public void requestFailed(RequestResult requestResult) {
        if (!pendingRequests.containsKey(requestResult.getRequestId())) {
            Log.error("requestFailed(): No requestID stored matching %s", requestResult
                    .getRequestId());
            return;
        }

        Long commandId = pendingRequests.remove(requestResult.getRequestId());

        Log.warning("Failed to send command complete for command %d", commandId);
    }

    private static class CommandExecutionTask extends AsyncTask<Void, Void, Void> {

        private final AbstractMdmCommand command;

        CommandExecutionTask(AbstractMdmCommand command) {
            this.command = command;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.info("Processing %s command %d: %s", command.getCommandType(),
                    command.getMdmCommandRequestId(),
                    command.getJsonString());
            if (!command.execute()) {
                Log.warning("Failed to execute %s command %d: storing in database for retry later"
                             + ".", command.getCommandType(), command.getMdmCommandRequestId());

                // Both dates start at now and attempts at 1, counting the run just made; the JSON
                // is kept so buildCommand can rebuild the command on retry.
                FailedCommand failedCommand = new FailedCommand();
                failedCommand.setCommandId(command.getMdmCommandRequestId());
                failedCommand.setCommandType(command.getCommandType().getValue());
                failedCommand.setDateAdded(new Date());
                failedCommand.setDateLastAttempted(new Date());
                failedCommand.setAttempts(1);
                failedCommand.setJson(command.getJsonString());

                FailedCommandRepository.getInstance().insert(failedCommand);
            }

            return null;
        }

    }

}
