/*
 * Parses the server's reply to a sync request. fromJsonBytes maps the scalar flags through
 * JsonUtils, then extracts the nested "command" object as separate JSON and builds a concrete
 * command from it with AbstractMdmCommand.buildCommand. The command field is excluded from direct
 * mapping. All setters are private, so other code can only read the parsed values.
 */
package com.lorretec.mobile.messages;

import com.lorretec.mobile.commands.AbstractMdmCommand;
import com.lorretec.mobile.manager.JsonUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class SyncResultMessage extends BaseResultMessage {

  @JsonIgnore
  private AbstractMdmCommand command;

  private boolean enableCertificatePinning;
  private int nextSyncTime;
  private boolean refreshPushToken;
  private boolean syncDeviceLocation;

  public static SyncResultMessage fromJsonBytes(final byte[] bytes) throws IOException {
    final SyncResultMessage syncResultMessage =
        JsonUtils.fromJsonBytes(bytes, SyncResultMessage.class);
    final String commandJson =
        JsonUtils.getNestedJson(new String(bytes, StandardCharsets.UTF_8), "command");

    // When the reply has no command, the field stays null and getCommand returns null.
    if (commandJson != null) {
      syncResultMessage.command = AbstractMdmCommand.buildCommand(commandJson);
    }

    return syncResultMessage;
  }

  private void setEnableCertificatePinning(final boolean enableCertificatePinning) {
    this.enableCertificatePinning = enableCertificatePinning;
  }

  private void setNextSyncTime(final int nextSyncTime) {
    this.nextSyncTime = nextSyncTime;
  }

  private void setRefreshPushToken(final boolean refreshPushToken) {
    this.refreshPushToken = refreshPushToken;
  }

  private void setSyncDeviceLocation(final boolean syncDeviceLocation) {
    this.syncDeviceLocation = syncDeviceLocation;
  }

  public AbstractMdmCommand getCommand() {
    return command;
  }

  public boolean getEnableCertificatePinning() {
    return enableCertificatePinning;
  }

  public int getNextSyncTime() {
    return nextSyncTime;
  }

  public boolean getRefreshPushToken() {
    return refreshPushToken;
  }

  public boolean getSyncDeviceLocation() {
    return syncDeviceLocation;
  }

}
