/*
 * Checks that EndpointUrl.buildUrl returns null for SYNC when the fresh app state holds no stored
 * server.
 */
package com.lorretec.mobile.util;

import static org.junit.Assert.assertNull;

import com.lorretec.mobile.AppState;
import com.lorretec.mobile.enums.ServerCommand;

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
    public void givesNoUrlWithoutAStoredServer()
    {
        assertNull(EndpointUrl.buildUrl(ServerCommand.SYNC));
    }
}
