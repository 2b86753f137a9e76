package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Hands a bound service's instance to the clients in this process.
 */
public class LocalBinder<S> extends Binder
{
    public final WeakReference<S> serviceRef;

    public LocalBinder(S service)
    {
        serviceRef = new WeakReference<S>(service);
    }
}
