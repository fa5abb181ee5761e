package com.lorretec.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.lorretec.mobile.receivers.MdmAdminReceiver;

/** The device's part, as the tests play it. */
public final class Host
{
    private Host()
    {
    }

    /** Makes the app's admin receiver the active admin and the device owner. */
    public static DevicePolicyManager deviceOwner()
    {
        Context context = MdmApplication.getContext();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = MdmAdminReceiver.getComponentName(context);
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setDeviceOwner(admin);
        return dpm;
    }
}
