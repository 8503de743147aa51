package com.galtebex.venueapplibrary.connectionmanager;

import com.galtebex.venueapplibrary.connectionmanager.api.ClientConfigApi;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

/**
 * This class holds the client configuration used by the connection manager
 */
class ClientConfiguration implements ClientConfigApi {

  /**
   * Every id handed out or accepted is recorded here and never removed, so a freed id is not
   * reused.
   */
  private Set<Long> set = new HashSet<Long>();

  /**
   * This is the client config file.
   */
  private File mCcFile;

  private static ClientConfiguration ourInstance = new ClientConfiguration();

  /**
   * Generated ids start above the reserved range: this holds 1001, and the pre-increment makes
   * 1002 the first generated id.
   */
  private long mClientId = VenueClient.END_RC_CLIENT_ID.getClientId() + 1;

  /**
   * This constructor needs to be private to ensure a singleton
   */
  private ClientConfiguration() {
  }

  /**
   * Gets the Singleton for this class
   *
   * @return instance of this class
   */
  public static ClientConfiguration getInstance() {
    return ourInstance;
  }

  public File getClientConfigFile() {
    return mCcFile;
  }

  /**
   * Stores the client config file and logs its path
   *
   * @param aCcFile the client config File
   */
  public void setClientConfigFile(File aCcFile) {
    mCcFile = aCcFile;
    Timber.d(aCcFile.toString());
  }

  /*
  This is to handle 3rd party clients which will have the client id 0.
   */
  public long checkClientId(long aClientId) {

    if (aClientId == 0) {
      // Skips past ids that were already accepted as given.
      while (!set.add(++mClientId)) {
        // skip the ids that clients already hold
      }
      return mClientId;
    } else if ((aClientId > VenueClient.START_RC_CLIENT_ID.getClientId() &&
        aClientId < VenueClient.END_RC_CLIENT_ID.getClientId())) {
      set.add(aClientId);
      return aClientId;
    } else if (set.contains(aClientId)) {
      while (!set.add(++mClientId)) {
        // skip the ids that clients already hold
      }
      return mClientId;
    } else {
      set.add(aClientId);
      return aClientId;
    }
  }

  @Override
  public String getGCBUrl() {
    return "http://10.104.62.24:50318/index.html";
  }
}
