/*
 * Read and write contract for stored device state values. Clock format and units are read as typed
 * objects but written as a raw int and string, so implementations convert between the two forms.
 */
package com.galtebex.venueapplibrary.filedb;

import com.galtebex.venueapplibrary.common.clientinfo.ClockFormat;
import com.galtebex.venueapplibrary.common.clientinfo.SystemOfUnits;

public interface FileDBStatusApi {
    String getDeviceUUID();

    void setDeviceUUID(String deviceUuid);

    String getLocation();

    void setLocation(String location);

    ClockFormat getClockFormat();

    void setClockFormat(int clock_format);

    SystemOfUnits getSystemOfUnit();

    void setSystemOfUnit(String system_unit);

    String getLocale();

    void setLocale(String locale);

    String getICSHashValue();

    void setICSHashValue(String icsHashValue);

    void setTPOrientation(String tpOrientation);

    String getTPOrientation();
}
