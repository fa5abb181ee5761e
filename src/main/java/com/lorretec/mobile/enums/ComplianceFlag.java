/*
 * Compliance conditions as distinct single bits (0x01, 0x02, 0x04, 0x10), each marking whether it
 * requires a permission. COMPLIANT is 0, the empty set.
 */
package com.lorretec.mobile.enums;

import com.lorretec.mobile.compliance.IntValuedKey;

public enum ComplianceFlag implements IntValuedKey
{
	COMPLIANT(0, false),
	ROOTED(0x01, false),
	LOCATION(0x02, true),
	WIFI(0x04, true),
	PASSWORD(0x10, true);

	private final int value;
	private final boolean requiresPermission;

	ComplianceFlag(int targetValue, boolean permission)
	{
		this.value = targetValue;
		this.requiresPermission = permission;
	}

	public boolean isRequiresPermission() { return requiresPermission; }

	@Override
	public int getValue() { return value; }
}
