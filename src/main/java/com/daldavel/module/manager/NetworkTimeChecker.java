/*
 * Counts down a fixed number of retries and grows the wait interval between them within clamped
 * bounds. Each errorOccured call spends one retry, then either throws once none are left or raises
 * timeToWait by addTimeToWait. It never sleeps; it only updates the value getTimeToWait returns.
 * MIN_TIME_TO_WAIT is static and mutable, so setMinTime moves the floor for every instance at its
 * next setTimeToWait.
 */
package com.daldavel.module.manager;

public class NetworkTimeChecker
{
    private static String TAG = "NetworkTimeChecker";

    public static final int DEFAULT_RETRIES = 3;
    public static final long NORMAL_TIME_TO_WAIT = 10000;
    public static final long MAX_TIME_TO_WAIT = 15000;
    public static long MIN_TIME_TO_WAIT = 5000;

    private int retryCountLeft;
    private int retryCountTotal;
    private long timeToWait;
    private long addTimeToWait = NORMAL_TIME_TO_WAIT/2;

    public static void setMinTime(long minTimeMillis)
    {
        // Clamps the shared floor to the range 5000 to 15000 ms, e.g. 2000 becomes 5000 and 20000
        // becomes 15000.
        if(minTimeMillis <= 5000)
        {
            MIN_TIME_TO_WAIT = 5000;
        }
        else if(minTimeMillis >= 15000)
        {
            MIN_TIME_TO_WAIT = 15000;
        }
        else
        {
            MIN_TIME_TO_WAIT = minTimeMillis;
        }
    }

    public NetworkTimeChecker()
    {
        this(DEFAULT_RETRIES, MIN_TIME_TO_WAIT);
    }

    public NetworkTimeChecker(int retries, long intervalTimeMS)
    {
        retryCountTotal = retries;
        retryCountLeft = retries;
        setTimeToWait(intervalTimeMS);
    }

    public void errorOccured() throws Exception
    {
        // With the defaults (3 retries, 5000 ms), the first error computes 10000, which already
        // reaches the upper bound, so the wait becomes 15000 and stays there. The third error
        // throws. After stopRetry, the next call drops the count below zero and throws.
        retryCountLeft--;
        if(!shouldRetry())
        {
            throw new Exception("Retry Failed: Total " + retryCountTotal + " attempts made at interval " + getTimeToWait() + "ms");
        }
        else
        {
            waitUntilNextTry();
        }
    }

    public long getTimeToWait()
    {
        return timeToWait;
    }

    public void setTimeToWait(long time)
    {
        // Snaps the input to one of three values: at or below the floor gives the floor; at or
        // above floor plus step gives MAX_TIME_TO_WAIT; anything between rounds up to floor plus
        // step. With the defaults, 7000 becomes 10000.
        long upper_bound = MIN_TIME_TO_WAIT + addTimeToWait;

        if(time <= MIN_TIME_TO_WAIT)
        {
            timeToWait = MIN_TIME_TO_WAIT;
        }
        else if(time >= upper_bound)
        {
            timeToWait = MAX_TIME_TO_WAIT;
        }
        else
        {
            timeToWait = upper_bound;
        }
    }

    public boolean shouldRetry()
    {
        return retryCountLeft > 0;
    }

    public void stopRetry()
    {
        retryCountLeft = 0;
    }

    private void waitUntilNextTry()
    {
        long nextTime = timeToWait + addTimeToWait;
        setTimeToWait(nextTime);
    }
}
