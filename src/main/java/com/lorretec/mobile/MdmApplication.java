package com.lorretec.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.google.firebase.FirebaseApp;
import com.lorretec.mobile.manager.ComplianceManager;
import com.lorretec.mobile.manager.DeviceAdminManager;

/**
 * The application. Its context is kept from the moment the base context is attached, before any
 * content provider, activity, service or receiver is created, so managers may read it in field
 * initialisers.
 */
public final class MdmApplication extends Application
{
    private static Context context;

    public static Context getContext()
    {
        return context;
    }

    /**
     * Shows the message and quits: every activity of the task is finished.
     */
    public static void quitWithResource(Activity activity, @StringRes int messageId)
    {
        Toast.makeText(activity.getApplicationContext(), messageId, Toast.LENGTH_LONG).show();
        activity.finishAffinity();
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        context = this;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        // The subscribers of the compliance checks' and the app installs' events exist before
        // anything can post them.
        ComplianceManager.getInstance();
        DeviceAdminManager.getInstance();
    }
}
