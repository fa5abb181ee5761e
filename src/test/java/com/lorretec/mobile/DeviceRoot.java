package com.lorretec.mobile;

import com.scottyab.rootbeer.RootBeer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Whether the device is rooted, as the tests play it: RootBeer inspects the device it runs on,
 * which here would be the machine running the tests. Not rooted unless a test says so.
 */
@Implements(RootBeer.class)
public class DeviceRoot
{
    public static boolean rooted;

    @Implementation
    protected boolean isRooted()
    {
        return rooted;
    }
}
