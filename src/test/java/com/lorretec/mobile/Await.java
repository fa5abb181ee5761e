package com.lorretec.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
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

    /**
     * Waits until the app's background tasks (the AsyncTask pool) have all finished, running the
     * main looper meanwhile.
     */
    public static void backgroundWork()
    {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        int idleChecks = 0;
        while (idleChecks < 3 && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            idleChecks = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? idleChecks + 1 : 0;
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return;
            }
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
