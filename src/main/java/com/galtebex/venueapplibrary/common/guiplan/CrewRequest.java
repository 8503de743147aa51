package com.galtebex.venueapplibrary.common.guiplan;

/**
 * Crew authentication request of the role seat management device (532, control 1); sent back with
 * its result on control 3.
 */
public class CrewRequest {

    private boolean show;
    private String clientId;
    private String clientName;
    private String result;

    public boolean getShow() {
        return show;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    /**
     * The only setter: show, clientId and clientName keep the values of the received request when
     * it is sent back on control 3.
     */
    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "CrewRequest{show=" + show + ", clientId='" + clientId + "', clientName='" + clientName
                + "', result='" + result + "'}";
    }
}
