/*
 * Permission policy states, each with a message resource. PROMPT, AUTO_GRANT and AUTO_DENY hold 0
 * to 2, and NOT_SUPPORTED holds -1, outside that range.
 */
package com.lorretec.mobile.enums;

import com.lorretec.mobile.R;
import com.lorretec.mobile.compliance.IntValued;

public enum PermissionPolicy implements IntValued
{
	//DevicePolicyManager API policy states
	NOT_SUPPORTED(-1, R.string.app_permission_policy_not_supported),
	PROMPT(0, R.string.app_permission_policy_prompt),
	AUTO_GRANT(1, R.string.app_permission_policy_auto_grant),
	AUTO_DENY(2, R.string.app_permission_policy_auto_deny);

	private final int value;
	private final int messageId;

	PermissionPolicy(int targetValue, int messageId) { this.value = targetValue; this.messageId = messageId; }

	public int getMessageId() { return messageId; }

	@Override
	public int getValue() { return value; }
}
