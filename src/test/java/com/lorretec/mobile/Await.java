package com.lorretec.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * Waits for work that the app hands to background threads (AsyncTask, Room, the work thread of
 * dpcsupport) while running the main looper, where its results are posted.
 */
public final class Await
{
    private Await()
    {
    }

    public static void until(Callable<Boolean> condition)
    {
        long end = System.currentTimeMillis() + 20000;
        try
        {
            while (!condition.call())
            {
                if (System.currentTimeMillis() > end)
                {
                    fail("condition not met in time");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /** Observes the LiveData until its value passes the check, and returns that value. */
    public static <T> T value(LiveData<T> liveData, Predicate<T> check)
    {
        Observer<T> observer = value -> { };
        liveData.observeForever(observer);
        try
        {
            until(() -> liveData.getValue() != null && check.test(liveData.getValue()));
            return liveData.getValue();
        }
        finally
        {
            liveData.removeObserver(observer);
        }
    }
}
