/*
 * Starts the test MDM server, opens the app's launcher activity under Robolectric and prints the
 * visible contents of its screen. The activity comes from the package manager's launch intent, so
 * it follows the manifest rather than a fixed class. The server is stopped even if opening the
 * activity throws.
 */
package com.lorretec.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.MdmServer;

/**
 * The host's part of README's start command: with the stand-in MDM server running, Robolectric
 * creates the application from the app's own manifest and opens its launcher activity, and this
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
    @Test
    public void start() throws Exception
    {
        MdmServer server = new MdmServer(new File("stubs/server/data"), new File("target/mdm-server"));
        // Integer.getInteger returns 0 when mdm.port is unset or not a number. The port that start
        // returns is the one printed as the server name.
        int port = server.start(Integer.getInteger("mdm.port", 0));
        try
        {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // setup() takes the activity through create, start and resume and makes it visible, so
            // its views exist before they are printed.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            System.out.println("MDM stand-in: server name 127.0.0.1:" + port);
            System.out.println("Screen of " + launch.getComponent().getShortClassName() + ":");
            print(activity.getWindow().getDecorView());
        }
        finally
        {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE, along with everything
     * under it. Button and EditText are tested before TextView because both are TextViews. A
     * TextView with empty text prints nothing.
     */
    private static void print(View view)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof Button)
        {
            System.out.println("  [" + ((Button) view).getText() + "] " + (view.isEnabled() ? "enabled" : "disabled"));
        }
        else if (view instanceof EditText)
        {
            System.out.println("  field: " + ((EditText) view).getHint() + " = \"" + ((EditText) view).getText() + "\"");
        }
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            System.out.println("  " + ((TextView) view).getText());
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
