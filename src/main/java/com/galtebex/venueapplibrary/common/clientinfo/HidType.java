package com.galtebex.venueapplibrary.common.clientinfo;

import com.google.gson.annotations.SerializedName;

public enum HidType {
    /**
     * Written to and read from JSON as an empty string.
     */
    @SerializedName("")
    UNK,
    NA,
    GTS,
    LAM_HD,
    LAM_4K,
    VMD,
    TP_LANDSCAPE_RIGHT,
    TP_LANDSCAPE_LEFT,
    TP_PORTRAIT_UP,
    TP_PORTRAIT_DOWN,;

    /**
     * Touch input defaults to enabled. The static block below turns it off for UNK, LAM_HD, LAM_4K
     * and VMD after the constants exist.
     */
    private boolean mIsTouchEnabled = true;

    static {
        // HID types without touch input
        UNK.mIsTouchEnabled = false;
        LAM_HD.mIsTouchEnabled = false;
        LAM_4K.mIsTouchEnabled = false;
        VMD.mIsTouchEnabled = false;
    }

    /**
     * Returns true if this HID type can receive touch input
     *
     * @return true if this HID type can receive touch input, or false otherwise
     */
    public boolean isTouchEnabled() {
        return mIsTouchEnabled;
    }
}
