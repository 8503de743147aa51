/*
 * Shared header names, content types, method names and the keep-alive property key for the
 * connection classes.
 */
package com.galtebex.venueapplibrary.restapi;

public interface NetworkConstants {
    String CONTENT_TYPE = "content-type";
    String FORM_TYPE = "application/x-www-form-urlencoded";
    String REQUEST_METHOD_GET = "GET";
    String REQUEST_METHOD_POST = "POST";
    String HTTP_KEEP_ALIVE = "http.keepAlive";
    String APPLICATION_JSON_CHARSET_UTF_8 = "application/json; charset=UTF-8";
}
