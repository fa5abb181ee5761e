package com.lorretec.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MdmApplicationTest
{
    @Test
    public void quitWithResourceShowsTheMessageAndFinishes()
    {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MdmApplication);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MdmApplication.quitWithResource(activity, R.string.error_message_device_does_not_support_work_profile);

        assertEquals(activity.getString(R.string.error_message_device_does_not_support_work_profile),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
