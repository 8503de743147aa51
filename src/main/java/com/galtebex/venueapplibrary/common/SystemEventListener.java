package com.galtebex.venueapplibrary.common;

import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;

/**
 * Told of client settings changes and of system messages (entertainment override, camera inhibit).
 */
public interface SystemEventListener {
    void onSettingsChanged(String settingName, String settingValue, ClientInfo clientInfo);

    /**
     * msgId is "ent_override" or "camera_inhibit", and value is the event's new value.
     */
    void onSystemMessage(String msgId, String value);
}
