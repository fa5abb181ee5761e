/*
 * Describes a command that failed: its id and numeric type, its payload as JSON text, how many
 * attempts were made, and when it was added and last attempted.
 */
package com.lorretec.mobile.models;

import java.util.Date;

public class FailedCommand {
    private long commandId;

    private int commandType;

    private String json;

    /**
     * Starts at 0, and nothing in this class increments it, so callers set it after each attempt.
     */
    private int attempts;

    /**
     * Both dates stay null until they are set.
     */
    private Date dateAdded;

    private Date dateLastAttempted;


    public int getAttempts() {
        return attempts;
    }


    public long getCommandId() {
        return commandId;
    }


    public int getCommandType() {
        return commandType;
    }


    public Date getDateAdded() {
        return dateAdded;
    }


    public Date getDateLastAttempted() {
        return dateLastAttempted;
    }


    public String getJson() {
        return json;
    }


    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }


    public void setCommandId(long commandId) {
        this.commandId = commandId;
    }


    public void setCommandType(int commandType) {
        this.commandType = commandType;
    }


    public void setDateAdded(Date dateAdded) {
        this.dateAdded = dateAdded;
    }


    public void setDateLastAttempted(Date dateLastAttempted) {
        this.dateLastAttempted = dateLastAttempted;
    }


    public void setJson(String json) {
        this.json = json;
    }
}
