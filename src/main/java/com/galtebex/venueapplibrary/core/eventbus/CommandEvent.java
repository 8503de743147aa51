/*
 * Immutable bus event carrying one connection command and an optional argument object.
 */
package com.galtebex.venueapplibrary.core.eventbus;

public class CommandEvent
{
    public final Command cmd;
    public final Object args;

    public enum Command
    {
        HANDLE_CONNECTION_LOST,
        CONNECTED,
        RESTART,
        INIT_CONNECTION_FAILED,
    }

    /**
     * Leaves args null, so receivers must check it before use.
     */
    public CommandEvent(Command cmd_)
    {
        cmd = cmd_;
        args = null;
    }

    public CommandEvent(Command cmd_, Object args_)
    {
        cmd = cmd_;
        args = args_;
    }
}
