/*
 * Holds one data item of a message: a device id and instance, a control id, a string value and an
 * error record with a numeric code and description. Keys built from the device and control fields
 * identify the item. toJson renders the whole object through Gson, error included. The error
 * accessors on AppData read and write through the held error object, so that object must not be
 * null.
 */
package com.galtebex.venueapplibrary.connectionmanager.message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AppData {

    @SuppressWarnings("unused")
    public class AppDataError
    {
        private int code;
        private String desc;

        /**
         * The defaults are code -1 and an empty description, which is the state every AppData
         * starts with unless it is given an error.
         */
        public AppDataError()
        {
            this.code = -1;
            this.desc = "";
        }

        public AppDataError(final int code, final String desc) {
            this.code = code;
            this.desc = desc;
        }

        public AppDataError(final AppDataError appDataError) {
            this.code = appDataError.code;
            this.desc = appDataError.desc;
        }

        public int getCode() {
            return code;
        }

        public void setCode(final int code) {
            this.code = code;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(final String desc) {
            this.desc = desc;
        }
    }

    private String              devId;
    private String              devInst;
    private String              controlId;
    private String              value;
    /**
     * Built at declaration so that each constructor without an error parameter still gets its own
     * default record.
     */
    private AppDataError        error = new AppDataError();

    public AppData() {
        this.devId = "";
        this.devInst =  "";
        this.controlId = "";
        this.value = "";
        this.error = new AppDataError();
    }

    /**
     * Device id and instance are left empty, so getKey returns "." and getControlKey returns ".:"
     * followed by the control id.
     */
    public AppData(final String controlId, final String value) {
        this.devId = "";
        this.devInst =  "";
        this.controlId = controlId;
        this.value = value;
    }

    public AppData(final String devId, final String devInst, final String controlId, final String value) {
        this.devId = devId;
        this.devInst = devInst;
        this.controlId = controlId;
        this.value = value;
    }

    /**
     * Stores the passed reference without copying it, so later setErrorCode or setErrorDesc calls
     * change the caller's object too.
     */
    public AppData(final String devId, final String devInst, final String controlId, final String value, AppDataError error) {
        this.devId = devId;
        this.devInst = devInst;
        this.controlId = controlId;
        this.value = value;
        this.error = error;
    }

    public void setDevInfo(final String devId, final String devInst) {
        this.devId = devId;
        this.devInst = devInst;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(final String devId) {
        this.devId = devId;
    }

    public String getDevInst() {
        return devInst;
    }

    public void setDevInst(final String devInst) {
        this.devInst = devInst;
    }

    public String getControlId() {return controlId;}

    public void setControlId(final String controlId) {
        this.controlId = controlId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public AppDataError getError() { return error; }

    public void setError(final AppDataError error) {
        this.error = error;
    }

    public int getErrorCode()
    {
        return error.getCode();
    }

    public void setErrorCode(final int code)
    {
        this.error.setCode(code);
    }

    public String getErrorDesc()
    {
        return error.getDesc();
    }

    public void setErrorDesc(final String desc)
    {
        this.error.setDesc(desc);
    }

    /**
     * Joins device id and instance with a dot: devId "12" and devInst "3" give "12.3", and a null
     * part appears as "null".
     */
    public String getKey() {
        return devId + "." + devInst;
    }

    /**
     * Adds a colon and the control id to the getKey form: "12.3" with controlId "vol" gives
     * "12.3:vol".
     */
    public String getControlKey() {
        return devId + "." + devInst + ":" + controlId;
    }

    /**
     * Builds a new Gson on each call and writes null fields as JSON null instead of dropping them,
     * indenting the output over several lines.
     */
    public String toJson()
    {
        Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
        return gson.toJson(this);
    }
}
