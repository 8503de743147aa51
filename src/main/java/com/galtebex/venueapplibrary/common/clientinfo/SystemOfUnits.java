/*
 * Unit system choice; without annotations Gson writes each constant by its name.
 */
package com.galtebex.venueapplibrary.common.clientinfo;

public enum SystemOfUnits {
    IMPERIAL,
    METRIC
}
