package com.galtebex.venueapplibrary.common.clientinfo;

/**
 * LruType specifies the type of LRU the app runs on.
 */
public enum LruType {
    /**
     * IDs are matched against the third octet of the Android address. PED's -1 lies outside the
     * 0–255 octet range, so PED is normally reached only as the fallback.
     */
    PED(-1, false),
    DEU(12, true),
    SIB(13, true),
    ECU(14, true),
    MSU(16, true);

    final int mTypeId;
    final boolean mIsWired;

    /**
     * Create an LruType from the given typeId and whether or not this device is hardwired
     *
     * @param typeId the id for this LRU type
     * @param isWired whether or not this LRU is hardwired
     */
    LruType(int typeId, boolean isWired) {
        mTypeId = typeId;
        mIsWired = isWired;
    }

    /**
     * Gets this LruType's id as an integer
     *
     * @return this LruTypes id
     */
    public int getTypeId() {
        return mTypeId;
    }

    /**
     * Returns the LruType for the integer typeId. If no LruType is found for the passed in typeId,
     * the default PED is returned
     *
     * @param typeId the id for the type of LRU
     * @return The LruType for the passed in typeId, or the default type of PED if not found.
     */
    public static LruType fromTypeId(int typeId) {
        // Scans in declaration order and returns the first match. ECU and MSU are matched here,
        // but LruInfo turns them back into PED.
        for (LruType lruType : LruType.values()) {
            if (lruType.getTypeId() == typeId) {
                return lruType;
            }
        }

        return PED;
    }

    /**
     * Returns true if this LRU type is hardwired. False if this device is not.
     *
     * @return true if the device is hardwired or false if it is not.
     */
    public boolean isWired() {
        return mIsWired;
    }
}
