/*
 * Server operation names. toString returns the stored spelling, so SYNC gives "Sync", while name()
 * still returns "SYNC".
 */
package com.lorretec.mobile.enums;

public enum ServerCommand
{
	ENROL_PHASE_ONE("EnrolPhaseOne"),
	ENROL_PHASE_TWO("EnrolPhaseTwo"),
	MASS_ENROL("MassEnrol"),
	UNENROL("Unenrol"),
	SYNC("Sync"),
	INVENTORY("Inventory"),
	COMMAND_COMPLETE("CommandComplete"),
	GET_BOOKMARK_ICON("GetBookmarkIcon"),
	GENERATE_AUTHENTICATION_TOKEN("GenerateAuthenticationToken");

	private final String name;

	ServerCommand(String name) { this.name = name; }

	@Override
	public String toString() { return name; }
}
