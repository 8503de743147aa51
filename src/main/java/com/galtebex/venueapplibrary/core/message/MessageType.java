package com.galtebex.venueapplibrary.core.message;

/**
 * ------------------------------------------------------------------------
 * Enumeration of Status Message Types
 *
 */
public enum MessageType
{
    /**
     * The constant names are lowercase, so name() yields these exact lowercase strings.
     */
    statusupdate,
    playercommand,
    diag,
}
