package com.lorretec.mobile.models;

import org.junit.Test;

import java.io.IOException;

public class MassEnrolQrCodeTest
{
    /** A scan that gives no text is rejected like one that is not a payload (the enrol tests scan the latter). */
    @Test(expected = IOException.class)
    public void rejectsAScanWithoutText() throws IOException
    {
        MassEnrolQrCode.fromJsonString(null);
    }
}
