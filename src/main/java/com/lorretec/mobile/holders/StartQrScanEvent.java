/*
 * Carries nothing; its type alone identifies this event.
 */
package com.lorretec.mobile.holders;

public class StartQrScanEvent
{
}
