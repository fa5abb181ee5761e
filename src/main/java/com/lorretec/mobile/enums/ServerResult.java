/*
 * Server reply outcomes with explicit codes from UNKNOWN (0) to ENROLMENT_LOCKED (9). Each code
 * equals its ordinal but is fixed independently.
 */
package com.lorretec.mobile.enums;

import com.lorretec.mobile.compliance.IntValued;

public enum ServerResult implements IntValued
{
	UNKNOWN(0),
	SUCCESS(1),
	FAILED(2),
	CREATED(3),
	UPDATED(4),
	ACCESS_DENIED(5),
	ALREADY_EXISTS(6),
	PASSWORD_EXPIRED(7),
	SERVER_NOT_READY(8),
	ENROLMENT_LOCKED(9);

	private final int value;

	ServerResult(int targetValue) { this.value = targetValue; }

	@Override
	public int getValue() { return value; }
}
