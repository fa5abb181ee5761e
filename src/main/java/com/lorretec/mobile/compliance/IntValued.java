package com.lorretec.mobile.compliance;

/**
 * Interface indicating that the implementing class contains an integer value.
 */
public interface IntValued {
    /**
     * The integer value this object carries. Its range is set by each implementer.
     */
    int getValue();
}
