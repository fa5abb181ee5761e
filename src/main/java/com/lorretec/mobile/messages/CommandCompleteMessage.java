/*
 * Request naming one completed command by its request ID; like every request, construction fails
 * when no email address is stored.
 */
package com.lorretec.mobile.messages;

public class CommandCompleteMessage extends BaseRequestMessage {
    private final long commandRequestId;

    public CommandCompleteMessage(long commandRequestId) {
        super();
        this.commandRequestId = commandRequestId;
    }

    public final long getCommandRequestId() {
        return commandRequestId;
    }

}
