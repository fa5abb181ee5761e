package com.lorretec.mobile.util;

import com.lorretec.mobile.compliance.IntValuedKey;

/**
 * Wraps a set of bit flags, using a flag type E, which implements
 * IntValuedKey to define bit values of type integer
 *
 * @param <E> flag type whose getValue() gives the bit value
 */
public class BitFlags<E extends IntValuedKey> {
	private int bits;

	public BitFlags(int bits) {
		this.bits = bits;
	}

	public BitFlags() {}

	public void add(E flag) { bits |= flag.getValue(); }

	public int getBits() {
		return bits;
	}

	public boolean has(E flag) {
		// True only when every bit of the flag is set, so a multi-bit flag needs all of its bits.
		return ((bits & flag.getValue()) == flag.getValue());
	}

	/**
	 * An empty iterable yields true.
	 */
	public boolean hasAll(Iterable<E> flags) {
		for (E flag : flags) {
			if ( !has(flag)) {
				return false;
			}
		}
		return true;
	}

	public void remove(E flag) {
		bits &= ~flag.getValue();
	}

	public void clear() {
		bits = 0;
	}
}
