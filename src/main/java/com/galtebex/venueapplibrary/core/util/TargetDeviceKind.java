package com.galtebex.venueapplibrary.core.util;

/**
 * Assigned by DeviceInfo from the diagonal rounded to one decimal.
 */
public enum TargetDeviceKind {

    PHONE, // when display size is less than 6.6"
    PHABLET, // when display size is at least 6.6" and less than 7.5"
    TABLET; // when display size is 7.5" or more

}
