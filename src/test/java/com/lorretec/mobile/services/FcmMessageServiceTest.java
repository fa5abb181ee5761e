/*
 * Checks that a new push token given to FcmMessageService's onNewToken is stored in DeviceInfo,
 * posted as a sticky PushTokenUpdatedEvent, and sent to the server in a Sync once the scheduled
 * jobs run.
 */
package com.lorretec.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lorretec.mobile.AppState;
import com.lorretec.mobile.Await;
import com.lorretec.mobile.Host;
import com.lorretec.mobile.StandIn;
import com.lorretec.mobile.holders.PushTokenUpdatedEvent;
import com.lorretec.mobile.util.DeviceInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Firebase hands the app a new push token, as its messaging service would. */
@RunWith(RobolectricTestRunner.class)
public class FcmMessageServiceTest
{
    @Rule
    public final AppState appState = new AppState();
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aNewTokenIsKeptAnnouncedAndSyncedWhenEnrolled()
    {
        standIn.enrol("jo@example.com", "2468");

        Robolectric.buildService(FcmMessageService.class).create().get().onNewToken("push-token-2");

        assertEquals("push-token-2", DeviceInfo.getPushToken());
        assertNotNull(EventBus.getDefault().getStickyEvent(PushTokenUpdatedEvent.class));
        // The Sync is awaited only after runScheduledJobs, because the test expects the upload to
        // come from a scheduled job rather than from onNewToken itself.
        Host.runScheduledJobs();
        Await.until(() -> standIn.server.received("Sync").size() == 1);
        // Index 0 is safe because the wait above required exactly one Sync, and Sync bodies carry
        // the token under mdmPushToken.
        assertEquals("push-token-2", standIn.server.received("Sync").get(0).get("mdmPushToken").asText());
    }
}
