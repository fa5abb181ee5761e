package com.lorretec.mobile.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.IOException;

public class MassEnrolQrCodeTest
{
    @Test
    public void readsTheEnrolmentDetailsOfAQrPayload() throws IOException
    {
        MassEnrolQrCode code = MassEnrolQrCode.fromJsonString(
                "{\"emailAddress\":\"fleet@example.com\",\"serverName\":\"mdm.example.com\",\"password\":\"Qr-1234\"}");

        assertEquals("fleet@example.com", code.getEmailAddress());
        assertEquals("mdm.example.com", code.getServerName());
        assertEquals("Qr-1234", code.getPassword());
    }

    @Test
    public void rejectsTextThatIsNotAPayload()
    {
        for (String text : new String[] {"https://example.com/not-json", "{\"emailAddress\":", null})
        {
            try
            {
                MassEnrolQrCode.fromJsonString(text);
                fail("accepted " + text);
            }
            catch (IOException expected)
            {
                // rejected
            }
        }
    }
}
