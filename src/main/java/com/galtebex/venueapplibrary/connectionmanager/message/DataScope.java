/*
 * Scopes that data can belong to; AppHdr defaults to VENUE.
 */
package com.galtebex.venueapplibrary.connectionmanager.message;

public enum  DataScope {

    VENUE,
    LOCAL,
    DEVLOCAL,
    DEVLOCALPERSIST
}
