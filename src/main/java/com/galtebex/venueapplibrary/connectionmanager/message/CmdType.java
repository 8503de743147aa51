package com.galtebex.venueapplibrary.connectionmanager.message;

import com.google.gson.annotations.SerializedName;

/**
 * Command carried in the application header
 */
public enum CmdType {
    /** Internal command for message not initialized */
    @SerializedName("") UNDEFINED,
    /** Send to connect to SDK CM */
    CONNECT,
    /** Send to subscribe to data updates */
    SUBSCRIBE,
    /** Send to unsubscribe to data updates */
    UNSUBSCRIBE,
    /** Send to get data */
    GET,
    /** Send to set data */
    SET,
    /** Returned when an error occurs during processing */
    ERROR
}
