package com.lorretec.mobile.holders;

/**
 * Immutable message text. Null or empty strings are stored unchanged.
 */
public class MessageText
{
    public final String message;

    public MessageText(String text) { this.message = text; }
}
