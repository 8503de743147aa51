/*
 * Lists the connection error codes with their numeric value and text, and maps a code back to its
 * constant.
 */
package com.galtebex.venueapplibrary.connectionmanager;

/**
 * ErrorCodes for connection failures
 */
public enum  ErrorCode {
  NO_ERROR          (0, "No Error"),
  UNKNOWN_ERROR     (-1, "Unknown Error"),
  CONNECTION_TIMED_OUT (-2, "Connection Timed Out"),
  BROKEN_CONNECTION (-3, "Broken communication");

  public final int code;
  public final String message;

  ErrorCode(int aCode, String aMessage) {
    this.code = aCode;
    this.message = aMessage;
  }

  public int getCode() {
    return  code;
  }

  public String getMessage() {
    return  message;
  }

  /**
   * Scans the constants in order and returns null for a code none of them carries, such as -4.
   */
  public static ErrorCode fromCode (int aCode) {
    for (ErrorCode errCode : values()) {
      if (errCode.code == aCode) {
        return errCode;
      }
    }
    return null;
  }


}
