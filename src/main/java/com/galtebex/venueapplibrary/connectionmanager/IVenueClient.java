package com.galtebex.venueapplibrary.connectionmanager;

/**
 * This interface is used for all official Venue clients
 */
public interface IVenueClient {

  /**
   * Obtain the Technology's ID
   * @return the clients unique identifier
   */
  long getClientId();

  /**
   * Obtain the Technology's name
   * @return the clients name
   */
  String getClientName();
}
