/*
 * Marker subtype of IntValued that adds no members of its own.
 */
package com.lorretec.mobile.compliance;

public interface IntValuedKey extends IntValued {
}
