package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request codes that no other PendingIntent of the app uses.
 */
final class RequestCodes
{
    /**
     * Atomic, so two threads never get the same code; the first call returns 1001.
     */
    private static final AtomicInteger lastCode = new AtomicInteger(1000);

    private RequestCodes()
    {
    }

    static int next()
    {
        return lastCode.incrementAndGet();
    }
}
