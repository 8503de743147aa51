/*
 * Bus event that carries one StatusMessage in its final field response, stored as given, null
 * included.
 */
package com.galtebex.venueapplibrary.core.eventbus;

import com.galtebex.venueapplibrary.core.message.StatusMessage;

/**
 * ------------------------------------------------------------------------
 * Event carrying a StatusMessage
 *
 */
public class StatusMessageEvent
{
    public final StatusMessage response;

    public StatusMessageEvent(StatusMessage response_)
    {
        response = response_;
    }
}
