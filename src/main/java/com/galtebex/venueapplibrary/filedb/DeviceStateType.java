/*
 * Gson-mapped record of one device's state, whose JSON keys come from Const and SimulationDataApi.
 * It holds the orientation, location, headset, clock format, units, locale, HID type, test IPs and
 * a restart hash. Some getters replace null with defaults, and setLocale normalises its input.
 * Gson fills fields directly, so deserialised values skip that normalisation.
 */
package com.galtebex.venueapplibrary.filedb;

import com.google.gson.annotations.SerializedName;
import com.galtebex.venueapplibrary.common.clientinfo.HidType;

import java.util.Locale;

public class DeviceStateType {

    @SerializedName(Const.DEVICE_UUID)
    private String uuid;

    @SerializedName(Const.TP_ORIENTATION)
    private String tpOrientation;

    @SerializedName(Const.LOCATION)
    private String location;

    @SerializedName(Const.PAIRED_HEADSET)
    private String pairedHeadset;

    @SerializedName(Const.CLOCK_FORMAT)
    private int clock_format;

    @SerializedName(Const.SYSTEM_UNIT)
    private String system_unit;

    @SerializedName(SimulationDataApi.LRU_IP_TEST)
    private String lruIpTest;

    @SerializedName(SimulationDataApi.LINUX_IP_TEST)
    private String linuxIpTest;

    @SerializedName(Const.LOCALE)
    private String locale;

    @SerializedName(Const.IS_LOCALE_DEVICE_DEFAULT)
    private boolean isLocaleDeviceDefault;

    @SerializedName(Const.HID_TYPE)
    private HidType hidType;

    @SerializedName(Const.VENUE_ICS_RESTART_HASH)
    private String icsRestartHash;

    public String getIcsRestartHash() {
        return icsRestartHash;
    }

    public void setIcsRestartHash(String icsRestartHash) {
        this.icsRestartHash = icsRestartHash;
    }

    public void setLocale(String locale) {
        // An empty or null locale is replaced by the device default in Locale.toString form, such
        // as "en_US", and the flag is set to true. Any other value is stored as given with the
        // flag false.
        setLocaleDeviceDefault(false);

        if(locale == null || locale.equals("")) {
            locale = Locale.getDefault().toString();
            setLocaleDeviceDefault(true);
        }

        this.locale = locale;
    }

    public void setClock_format(int clock_format) {
        this.clock_format = clock_format;
    }

    public void setSystem_unit(String system_unit) {
        this.system_unit = system_unit;
    }

    public void setLruIpTest(String lruIpTest) {
        this.lruIpTest = lruIpTest;
    }

    public void setLinuxIpTest(String linuxIpTest) {
        this.linuxIpTest = linuxIpTest;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPairedHeadset(String pairedHeadset) {
        this.pairedHeadset = pairedHeadset;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getLocation() {
        // Null becomes an empty string, so callers can compare without a null check.
        // getPairedHeadset does the same.
        if (location == null) {
            return "";
        }

        return location;
    }

    public String getPairedHeadset() {
        if (pairedHeadset == null) {
            return "";
        }

        return pairedHeadset;
    }

    public int getClock_format() {
        return clock_format;
    }

    public String getSystem_unit() {
        return system_unit;
    }

    public String getLocale() {
        return locale;
    }

    public String getLruIpTest() {
        return lruIpTest;
    }

    public String getLinuxIpTest() {
        return linuxIpTest;
    }

    public HidType getHidType() {
        return hidType;
    }

    public boolean isLocaleDeviceDefault() {
        return isLocaleDeviceDefault;
    }

    public void setLocaleDeviceDefault(boolean localeDeviceDefault) {
        isLocaleDeviceDefault = localeDeviceDefault;
    }

    public String getTpOrientation() {
        // With no stored orientation, the first orientation constant is reported.
        if (tpOrientation == null) {
            return Const.PORTRAIT_UP;
        }

        return tpOrientation;
    }

    public void setTpOrientation(String tpOrientation) {
        this.tpOrientation = tpOrientation;
    }

    public void setHidType(HidType hidType) {
        this.hidType = hidType;
    }
}
