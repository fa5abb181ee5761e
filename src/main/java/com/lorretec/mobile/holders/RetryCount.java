package com.lorretec.mobile.holders;

/**
 * Immutable retry count. Any int is accepted without range checks.
 */
public class RetryCount
{
    public final int retryCount;

    public RetryCount(int count) { this.retryCount = count; }
}
