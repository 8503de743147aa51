package com.galtebex.venueapplibrary.core.message;

/**
 * ------------------------------------------------------------------------
 * Status Message: a message of a {@link MessageType}
 *
 */
public class StatusMessage
{
    /**
     * Public and mutable. It stays null until a sender sets it.
     */
    public MessageType type;
}
