package com.lorretec.mobile.util;

import com.lorretec.mobile.compliance.IntValued;

import java.util.EnumSet;

/**
 * Utility methods for enum classes that implement IntValued
 */

public final class EnumUtils {
	/**
	 * Finds the constant of an IntValued implementing enum by its integer value
	 *
	 * @param enumType of enum class, which must implement IntValued
	 * @param value    to search for
	 * @param <T>      here, an enum type that is expected to implement the IntValued interface
	 * @return the enum whose value matches, or throw if none found
	 */
	public static <T extends Enum<T>> T fromValue(Class<T> enumType, int value) {
		// Checked at runtime because the generic bound only guarantees an enum, not IntValued.
		if ( ! IntValued.class.isAssignableFrom(enumType)) {
			throw new IllegalArgumentException(
					"enumType " + enumType.getSimpleName() + " does not implement IntValued");
		}
		// Constants are scanned in declaration order, so if two share a value the first one wins.
		for (T enumInstance : EnumSet.allOf(enumType)) {
			if (((IntValued) enumInstance).getValue() == value) {
				return enumInstance;
			}
		}
		// Never returns null; an unmatched value always throws.
		throw new IllegalArgumentException("Int value " + value +
				" does not correspond to a value of " + enumType.getSimpleName());
	}
}
