/*
 * Enrolment failure reasons, each carrying a string resource id for its message. NO_ERROR carries
 * 0 instead of a resource.
 */
package com.lorretec.mobile.enums;

import com.lorretec.mobile.R;
import com.lorretec.mobile.compliance.IntValued;

public enum EnrolmentError implements IntValued
{
	NO_ERROR(0),
	EMAIL_ADDRESS_EMPTY(R.string.enrol_error_email_address_empty),
	SERVER_NAME_EMPTY(R.string.enrol_error_server_name_empty),
	PASS_CODE_EMPTY(R.string.enrol_error_password_empty),
	ALREADY_BUSY(R.string.enrol_error_already_busy),
	APPLICATION_ERROR(R.string.enrol_error_application_error),
	SERVER_ERROR(R.string.enrol_error_server_error),
	PERMISSION_NEEDED(R.string.enrol_error_permission_needed);

	private final int messageId;

	EnrolmentError(int messageId) { this.messageId = messageId; }

	public int getMessageId() { return messageId; }

	/**
	 * The code is the ordinal, not the messageId, so NO_ERROR is 0 and PERMISSION_NEEDED is 7.
	 * Reordering the constants changes these codes.
	 */
	@Override
	public int getValue() { return this.ordinal(); }
}
