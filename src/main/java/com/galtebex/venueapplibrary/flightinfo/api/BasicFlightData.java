/*
 * A mutable holder for three flight values: ttd, the destination airport code and the flight-path
 * percent. FlightInfoManager's status callback fills it field by field and passes it to listeners
 * as is. The fields read 0 or null until set, and FlightInfoManager may store -1 when a value is
 * given as its default.
 */
package com.galtebex.venueapplibrary.flightinfo.api;

/**
 * BasicFlightData class to store information regarding flight data points
 *
 */

public class BasicFlightData {
    private long ttd;
    private String destAirportCode;
    private int flightPathPercent;
    
    public BasicFlightData() {
    
    }
    
    public void setTtd(long ttd) {
        this.ttd = ttd;
    }
    
    public long getTtd() {
        return ttd;
    }
    
    public void setDestAirportCode(String destAirportCode) {
        this.destAirportCode = destAirportCode;
    }
    
    public String getDestAirportCode() {
        return destAirportCode;
    }
    
    public void setFlightPathPercent(int flightPathPercent) {
        this.flightPathPercent = flightPathPercent;
    }
    
    public int getFlightPathPercent() {
        return flightPathPercent;
    }
}
