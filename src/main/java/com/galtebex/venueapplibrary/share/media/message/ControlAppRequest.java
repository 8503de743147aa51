/*
 * Carries a control command, its parameter and the id of the request it belongs to.
 */
package com.galtebex.venueapplibrary.share.media.message;

public class ControlAppRequest {
    public String requestId;
    public String control;
    public String param;
}
