/*
 * Device command kinds. Each has a fixed numeric code returned by getValue and a display label
 * returned by toString; no constant uses code 4.
 */
package com.lorretec.mobile.enums;

import com.lorretec.mobile.compliance.IntValued;

public enum CommandType implements IntValued
{
	INVENTORY(1, "Inventory"),
	LOCK_DEVICE(2, "Lock Device"),
	WIPE_DEVICE(3, "Wipe Device"),
	CONFIGURATION_SETTINGS(5, "Configuration Settings"),
	REMOVE_CONFIGURATION_SETTINGS(6, "Remove Configuration Settings");

	private final int value;
	private final String label;

	CommandType(int targetValue, String label) { this.value = targetValue; this.label = label; }

	@Override
	public int getValue() { return value; }

	@Override
	public String toString() { return label; }
}
