package com.lorretec.mobile;

import com.lorretec.mobile.models.Enrolment;

import org.junit.rules.ExternalResource;

import java.io.File;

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
}
