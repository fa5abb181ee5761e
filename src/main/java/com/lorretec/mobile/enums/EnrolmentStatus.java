/*
 * Enrolment stages with fixed codes 0, 99, 100 and 102, each with a message resource. The codes do
 * not depend on declaration order.
 */
package com.lorretec.mobile.enums;

import com.lorretec.mobile.R;
import com.lorretec.mobile.compliance.IntValued;

public enum EnrolmentStatus implements IntValued
{
	UNENROLLED(0, R.string.enrolment_status_unenrolled),
	QR_CONFIGURATION(99, R.string.enrolment_status_corporate_QR),
	PHASE_ONE_COMPLETE(100, R.string.enrolment_status_phase_one_complete),
	ENROLLED(102, R.string.enrolment_status_enrolled);

	private final int value;
	private final int messageId;

	EnrolmentStatus(int targetValue, int messageId) { this.value = targetValue; this.messageId = messageId; }

	public int getMessageId() { return messageId; }

	@Override
	public int getValue() { return value; }
}
