/*
 * Triggers for a job. Their codes are the ordinals 0 to 3, so declaration order matters.
 */
package com.lorretec.mobile.enums;

import com.lorretec.mobile.compliance.IntValued;

public enum JobTrigger implements IntValued
{
	DO_CHECK_COMPLIANCE,
	DO_SYNC,
	ON_DEVICE_BOOT,
	ON_WIFI_CONNECTED;

	@Override
	public int getValue() { return this.ordinal(); }
}
