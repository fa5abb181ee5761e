package com.lorretec.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorretec.mobile.AppState;
import com.lorretec.mobile.enums.ServerCommand;
import com.lorretec.mobile.models.Enrolment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndpointUrlTest
{
    @Rule
    public final AppState appState = new AppState();

    @Test
    public void buildsTheCommandUrlOfTheStoredServerWithItsQuery()
    {
        Enrolment.setServer("mdm.example.com:8443");

        assertEquals("https://mdm.example.com:8443/LorretecEndpointServer/MdmAndroid/GetBookmarkIcon/?id=7&size=2",
                EndpointUrl.buildUrl(ServerCommand.GET_BOOKMARK_ICON, new QueryParam("id", 7), new QueryParam("size", 2)));
        assertEquals("https://mdm.example.com:8443/LorretecEndpointServer/MdmAndroid/Sync/",
                EndpointUrl.buildUrl(ServerCommand.SYNC));
    }

    @Test
    public void givesNoUrlWithoutAStoredServer()
    {
        assertNull(EndpointUrl.buildUrl(ServerCommand.SYNC));
    }
}
