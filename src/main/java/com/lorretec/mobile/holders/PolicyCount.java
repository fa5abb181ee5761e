package com.lorretec.mobile.holders;

/**
 * Immutable count. Any int is accepted, including negatives.
 */
public class PolicyCount
{
    public final int value;

    public PolicyCount(int count) { this.value = count; }
}
