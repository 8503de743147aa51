package com.galtebex.venueapplibrary.common;

/**
 * Told when the set of visible overlays changes. The status is a mask of {@link VALOverlayValues}:
 * native overlays in the lower 16 bits, the GCB in the upper 16 bits.
 */
public interface OverlayStatusChange {
    void onOverlayStatusChangeEvent(int overlayStatus);

    enum VALOverlayValues {
        VENUE_HOME(1),
        CALL_MAP(1 << 1),
        FLIGHT_INFO(1 << 2),
        MEDIA_SHARE(1 << 3),
        SKY_VIEW(1 << 4),
        AIRSHOW(1 << 5),
        /**
         * The GCB sits at bit 16, clear of the native bits 0–15. For example, home plus GCB gives
         * 0x10001.
         */
        GCB(1 << 16);

        public final int overlayMask;

        VALOverlayValues(int overlayMask) {
            this.overlayMask = overlayMask;
        }
    }
}
