/*
 * Builds Gson instances with HTML escaping turned off, so characters such as <, > and = stay
 * literal in JSON output.
 */
package com.galtebex.venueapplibrary.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Utility class around JSON.
 */

public class JsonTool {
    private JsonTool() {
    }

    public static Gson newGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        return builder.create();
    }
}
