/*
 * Checks that work the app could not finish is stored in FailedCommandCompleteRepository or
 * FailedCommandRepository and replayed by MdmJobService when a Wi-Fi-connected job runs. Each test
 * runs a command directly through CommandProcessor while the server or Wi-Fi is off and checks the
 * stored row. It then restores the condition, runs the job through wifiConnects, and waits for the
 * store to empty and for the server to receive CommandComplete.
 */
package com.lorretec.mobile.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.lorretec.mobile.AppState;
import com.lorretec.mobile.Await;
import com.lorretec.mobile.Host;
import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.StandIn;
import com.lorretec.mobile.commands.AbstractMdmCommand;
import com.lorretec.mobile.database.FailedCommandCompleteRepository;
import com.lorretec.mobile.database.FailedCommandRepository;
import com.lorretec.mobile.enums.CommandType;
import com.lorretec.mobile.enums.JobTrigger;
import com.lorretec.mobile.models.FailedCommand;
import com.lorretec.mobile.services.MdmJobService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Reports and commands that failed are kept and tried again when Wi-Fi connects. */
@RunWith(RobolectricTestRunner.class)
public class CommandProcessorTest
{
    @Rule
    public final AppState appState = new AppState();
    @Rule
    public final StandIn standIn = new StandIn();

    private final Context context = MdmApplication.getContext();

    @Before
    public void enrolledDeviceOwner()
    {
        // The DevicePolicyManager it returns is not needed here; only the device-owner state is.
        Host.deviceOwner();
        standIn.enrol("jo@example.com", "2468");
    }

    private static void wifiConnects()
    {
        // Schedules the job with the ON_WIFI_CONNECTED trigger and runs it at once through
        // Host.runScheduledJobs, as if Wi-Fi had just connected.
        MdmJobService.scheduleJob(MdmApplication.getContext(), JobTrigger.ON_WIFI_CONNECTED);
        Host.runScheduledJobs();
    }

    @Test
    public void aReportThatCouldNotBeSentIsSentWhenWifiConnects() throws Exception
    {
        // With the server unreachable, the lock command still runs, but its completion report
        // cannot be sent and is kept as one FailedCommandComplete row.
        standIn.setOnline(false);

        new CommandProcessor().runCommand(AbstractMdmCommand.buildCommand("{\"commandType\":2,\"mdmCommandRequestId\":41}"));
        Await.value(FailedCommandCompleteRepository.getInstance().getCompletes(), list -> list.size() == 1);

        standIn.setOnline(true);
        wifiConnects();
        Await.value(FailedCommandCompleteRepository.getInstance().getCompletes(), List::isEmpty);
        // The replayed report keeps the original mdmCommandRequestId, 41, as its commandRequestId.
        assertEquals(41, standIn.server.received("CommandComplete").get(0).get("commandRequestId").asLong());
    }

    @Test
    public void aCommandThatFailedRunsAgainWhenWifiConnects() throws Exception
    {
        WifiManager wifi = context.getSystemService(WifiManager.class);
        // Wi-Fi is off, so adding the Warehouse network fails, and the whole configuration command
        // counts as failed.
        wifi.setWifiEnabled(false);
        String configuration = "{\"commandType\":5,\"mdmCommandRequestId\":42,\"commandData\":{\"configurationId\":3,"
                + "\"bookmarks\":[],\"wifiNetworks\":[{\"wifiProfileId\":21,\"ssid\":\"Warehouse\",\"preSharedKey\":\"pallets\","
                + "\"autoJoin\":false,\"caCertificateBody\":\"\"}]}}";

        new CommandProcessor().runCommand(AbstractMdmCommand.buildCommand(configuration));
        List<FailedCommand> failed = Await.value(FailedCommandRepository.getInstance().observeFailedCommands(), list -> list.size() == 1);
        // The stored row records command type 5 as CONFIGURATION_SETTINGS with one attempt, and
        // the device has no networks yet.
        assertEquals(CommandType.CONFIGURATION_SETTINGS.getValue(), failed.get(0).getCommandType());
        assertEquals(1, failed.get(0).getAttempts());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());

        wifi.setWifiEnabled(true);
        wifiConnects();
        // Two CommandComplete messages are awaited before the network is checked, so the replay
        // has finished by then.
        Await.until(() -> standIn.server.received("CommandComplete").size() == 2);

        assertEquals("\"Warehouse\"", wifi.getConfiguredNetworks().get(0).SSID);
        Await.value(FailedCommandRepository.getInstance().observeFailedCommands(), List::isEmpty);
    }
}
