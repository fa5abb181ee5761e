/*
 * Pairs a command id, of the same long type as FailedCommand's, with the date the command
 * completed; the date stays null until it is set.
 */
package com.lorretec.mobile.models;

import java.util.Date;

public class FailedCommandComplete {
    private long commandId;

    private Date dateCompleted;


    public long getCommandId() {
        return commandId;
    }


    public Date getDateCompleted() {
        return dateCompleted;
    }


    public void setCommandId(long commandId) {
        this.commandId = commandId;
    }


    public void setDateCompleted(Date dateCompleted) {
        this.dateCompleted = dateCompleted;
    }
}
