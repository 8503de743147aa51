package com.galtebex.venueapplibrary.connectionmanager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.message.SysHdr;

/**
 * This is the root POJO for mesages that are sent between the Venue Webservice and client services.
 *
 * System messages (i.e. Registration messages) are identified by SysHdr and Application messages
 * are identified by ControlStatus.
 *
 */
public class ClientMessage {

  /**
   * Public, unannotated fields are serialized by Gson under their field names, so renaming them
   * changes the JSON.
   */
  public SysHdr mSysHdr;
  public ControlStatus mControlStatus;

  /**
   * Both headers stay null until set.
   */
  public ClientMessage() {
  }

  public ClientMessage(ControlStatus aControlStatus, SysHdr aSysHdr) {
    mSysHdr = aSysHdr;
    mControlStatus = aControlStatus;
  }

  /**
   * This POJO identifies a system message for the Venue Webservice
   *
   * @param aSysHdr the value to set
   */
  public void setSysHdr(SysHdr aSysHdr) {
    mSysHdr = aSysHdr;
  }

  public SysHdr getSysHdr() {
    return mSysHdr;
  }

  /**
   * This POJO identifies an application message for the Venue Webservice
   *
   * @param aControlStatus the value to set
   */
  public void setControlStatus(ControlStatus aControlStatus) {
    mControlStatus = aControlStatus;
  }

  public ControlStatus getmControlStatus() {
    return mControlStatus;
  }

  /**
   * Translate this POJO to a JSon message
   *
   * @param aCm the POJO to translate
   * @return the JSon string
   */
  public static String toJson(ClientMessage aCm) {
    // Null headers are written as explicit nulls instead of being omitted. Pretty printing adds
    // line breaks and indentation to the output.
    Gson gson = new GsonBuilder()
        .serializeNulls()
        .setPrettyPrinting()
        .create();

    String json = gson.toJson(aCm);
    return json;
  }

  /**
   * Translate a JSon message to this POJO
   *
   * @param aClientMsg the JSon string to translate
   * @return the POJO
   */
  public static ClientMessage fromJson(String aClientMsg) {
    // Headers absent from the JSON are left null.
    return new Gson().fromJson(aClientMsg, ClientMessage.class);
  }
}
