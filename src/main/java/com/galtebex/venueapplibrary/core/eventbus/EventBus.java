/*
 * Wraps one process-wide Otto bus so every event reaches subscribers on the Android main thread.
 * Components register and unregister subscriber objects, and any thread may post. A post made on
 * the main thread is dispatched at once; one made elsewhere is queued on a main-looper Handler and
 * dispatched later. postCommand wraps a command in a CommandEvent and sends it the same way.
 */
package com.galtebex.venueapplibrary.core.eventbus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import timber.log.Timber;

/**
 * ------------------------------------------------------------------------
 * Event Bus
 * <p/>
 *
 * ------------------------------------------------------------------------
 */
@SuppressWarnings("unused")
public final class EventBus
{
    /**
     * ANY turns off Otto's own thread check; main-thread delivery is enforced by post instead.
     */
    private static final Bus                BUS         = new Bus(ThreadEnforcer.ANY);
    private static final Handler            mHandler    = new Handler(Looper.getMainLooper());

    // Private Ctor
    private EventBus()
    {
    }

    public static void register(Object object)
    {
        BUS.register(object);
    }

    public static void unregister(Object object)
    {
        BUS.unregister(object);
    }

    public static void post(final Object event)
    {
        if( Looper.myLooper() == Looper.getMainLooper() )
        {
            BUS.post(event);
            Timber.d("Posted: %s", event.getClass().getSimpleName());
        }
        else
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    BUS.post(event);
                    Timber.d("Posted via Handler: %s", event.getClass().getSimpleName());
                }
            });
        }
    }

    public static void postCommand(final Object sender_, final CommandEvent.Command cmd_)
    {
        // The sender is only checked for null; it is not put into the event.
        if( ( sender_ == null ) || ( cmd_ == null ) )
        {
            Timber.w("PostCommand() - Null argument");
            return;
        }

        post(new CommandEvent(cmd_));
    }
}
