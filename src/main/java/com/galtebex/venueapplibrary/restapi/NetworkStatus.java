/*
 * Mutable result holder for one request. A connection class fills in the code, data, error flag,
 * message and exception, and RestAPIConnection then hands the object to the listener.
 */
package com.galtebex.venueapplibrary.restapi;

public class NetworkStatus {
    //Private Network Connection status
    private boolean isNetworkError = false;
    //@response code received from the server
    //will be -ve value in case of any exceptions
    private int networkResponseCode = -1;
    private String networkResponse = null;
    private String networkErrorMessage = null;
    /**
     * Null until a failure is recorded; the HTTP path clears it again after a successful read.
     */
    private Exception networkConnectionException;
    private String serverResponseData = null;

    /**
     * Package-private, so only classes in this package can create instances.
     */
    NetworkStatus() {
    }

    public String getNetworkErrorMessage() {
        return networkErrorMessage;
    }

    public void setNetworkErrorMessage(String networkErrorMessage) {
        this.networkErrorMessage = networkErrorMessage;
    }

    public String getNetworkResponse() {
        return networkResponse;
    }

    public void setNetworkResponse(String networkResponse) {
        this.networkResponse = networkResponse;
    }

    public int getNetworkResponseCode() {
        return networkResponseCode;
    }

    public void setNetworkResponseCode(int networkResponseCode) {
        this.networkResponseCode = networkResponseCode;
    }

    public boolean getIsNetworkError() {
        return isNetworkError;
    }

    public void setNetworkError(boolean isNetworkError) {
        this.isNetworkError = isNetworkError;
    }

    public Exception getNetworkConnectionException() {
        return networkConnectionException;
    }

    public void setNetworkConnectionException(Exception networkConnectionException) {
        this.networkConnectionException = networkConnectionException;
    }

    public String getServerResponseData() {
        return serverResponseData;
    }

    /**
     * Decodes with the platform default charset; a null array leaves the earlier value in place.
     */
    public void setServerResponseData(byte[] serverResponseData) {
        if(serverResponseData != null) {
            this.serverResponseData = new String(serverResponseData);
        }
    }

    // "offset" is ignored
    public void setServerResponseData(String serverResponseData, int offset) {
        this.serverResponseData = serverResponseData;
    }
}
