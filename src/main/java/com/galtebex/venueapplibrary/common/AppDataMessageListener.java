package com.galtebex.venueapplibrary.common;

import com.galtebex.venueapplibrary.connectionmanager.message.AppData;

/**
 * Told of the display device values (launch requests, briefing) received for this display.
 */
public interface AppDataMessageListener {
    /**
     * Only non-empty values that are not control app requests arrive here.
     */
    void onMessage(AppData message);
}
