package com.lorretec.mobile;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lorretec.mobile.enums.EnrolmentStatus;
import com.lorretec.mobile.enums.ServerCommand;
import com.lorretec.mobile.manager.SyncManager;
import com.lorretec.mobile.messages.EnrolRequestMessage;
import com.lorretec.mobile.models.Enrolment;
import com.lorretec.mobile.pinning.Messaging;
import com.lorretec.mobile.pinning.RequestResult;
import com.lorretec.mobile.util.DeviceInfo;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;

import standin.MdmServer;

/**
 * Runs the stand-in MDM server (stubs/server) on a free loopback port for a test, and points the
 * app at it the way a user does: by the server name.
 */
public class StandIn extends ExternalResource
{
    public MdmServer server;
    private int port;

    @Override
    protected void before() throws Exception
    {
        server = new MdmServer(new File("stubs/server/data"), new File("target/mdm-server"));
        port = server.start(0);
    }

    @Override
    protected void after()
    {
        server.stop();
    }

    /** Takes the server off the network, or back on at the same port. */
    public void setOnline(boolean online) throws Exception
    {
        server.stop();
        if (online)
        {
            server.start(port);
        }
    }

    /** The server name the app is given, 127.0.0.1:PORT. */
    public String name()
    {
        return "127.0.0.1:" + port;
    }

    /** Stores the server name and the email address, as enrolment phase one does. */
    public void pointAppAt(String emailAddress)
    {
        Enrolment.setServer(name());
        Enrolment.setEmailAddress(emailAddress);
    }

    /**
     * An enrolled device: the app's phase-two request with the user's pass code and a push token,
     * and the status that its reply leaves.
     */
    public void enrol(String emailAddress, String passCode)
    {
        pointAppAt(emailAddress);
        DeviceInfo.setPushToken("push-token-1");
        final RequestResult[] reply = new RequestResult[1];
        Messaging.send(ServerCommand.ENROL_PHASE_TWO, new EnrolRequestMessage(passCode), new Messaging.RequestCallback()
        {
            @Override
            public void requestComplete(RequestResult result)
            {
                reply[0] = result;
            }

            @Override
            public void requestFailed(RequestResult result)
            {
                reply[0] = result;
            }
        });
        Await.until(() -> reply[0] != null);
        if (!server.devices().containsKey(DeviceInfo.getInstallId()))
        {
            throw new AssertionError("not enrolled: " + reply[0].getContentAsString());
        }
        Enrolment.setEnrolmentStatus(EnrolmentStatus.ENROLLED);
    }

    /**
     * Queues a command (JSON) for the user, syncs as the app does, and waits until the app has
     * reported the command complete. Returns the command as sent, with its request id.
     */
    public ObjectNode runCommand(String emailAddress, String command) throws IOException
    {
        ObjectNode queued = server.queue(emailAddress, (ObjectNode) new ObjectMapper().readTree(command));
        long id = queued.get("mdmCommandRequestId").asLong();
        SyncManager.getInstance().sync();
        Await.until(() -> server.received("CommandComplete").stream().anyMatch(body -> body.get("commandRequestId").asLong() == id));
        return queued;
    }
}
