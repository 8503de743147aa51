/*
 * Sends a plain HTTP request through HttpURLConnection and records the outcome in the
 * NetworkStatus given at registration. registerConnection stores the URL, status and body, and
 * clears per-call streams. createConnection then opens the connection through the default proxy
 * selector, applies headers and method, and writes the body. On status 200 it reads the whole
 * response into the status. Any other status, or any exception, marks the status as an error with
 * an "Http Error - code" message. The finally block closes the streams and disconnects whatever
 * the outcome.
 */
package com.galtebex.venueapplibrary.restapi;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.util.List;

import timber.log.Timber;

class HttpConnection implements Connection {
  /**
   * Used for both the connect and read timeouts, in milliseconds (30 seconds).
   */
  private static final int TIMEOUT_DURATION = 30000;
  private static final String ACCEPT = "Accept";

  private String url;
  private NetworkStatus networkStatus;
  private byte[] datatowrite;
  private HttpURLConnection httpURLConnection = null;
  private ByteArrayOutputStream byteArrayOutputStream = null;
  private DataInputStream dataInputStream = null;

  @Override
  public void registerConnection(String url, NetworkStatus networkStatus, byte[] dataToWrite) {
    this.url = url;
    this.networkStatus = networkStatus;
    this.datatowrite = dataToWrite;
    // Resets leftovers so that a reused instance starts without open streams or connection.
    httpURLConnection = null;
    byteArrayOutputStream = null;
    dataInputStream = null;
  }

  @Override
  public void createConnection(String requestMethod) {
    int networkResponseCode = -1;
    OutputStream os = null;
    try {
      URL url = new URL(this.url);
      ProxySelector proxySelector = ProxySelector.getDefault();
      List<Proxy> proxyList = proxySelector.select(url.toURI());
      // Uses the first proxy the default selector offers unless it is the direct NO_PROXY marker;
      // an empty list also gives a direct connection.
      if (proxyList.size() > 0 && proxyList.get(0) != Proxy.NO_PROXY) {
        httpURLConnection = (HttpURLConnection) url.openConnection(proxyList.get(0));
      } else {
        httpURLConnection = (HttpURLConnection) url.openConnection();
      }
      // Header setup assigns POST first; setRequestMethod below replaces it when a method is
      // passed.
      setUpHttpsRequestHeader(httpURLConnection);
      setRequestMethod(requestMethod);
      httpURLConnection.setConnectTimeout(TIMEOUT_DURATION);
      httpURLConnection.setReadTimeout(TIMEOUT_DURATION);
      if (datatowrite != null) {
        // Fixed-length mode sends the body with a Content-Length header instead of buffering it; a
        // zero-length array still declares length zero.
        httpURLConnection.setFixedLengthStreamingMode(datatowrite.length);
      }
      httpURLConnection.connect();
      // An empty body skips the write step entirely.
      if (datatowrite != null && datatowrite.length > 0) {
        try {
          os = httpURLConnection.getOutputStream();
          os.write(datatowrite);
          os.flush();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          if (os != null) {
            try {
              os.close();
            } catch (IOException e) {
              Timber.e(e, "HttpConnection:createConnection:IOException");
            }
          }
        }
        datatowrite = null;
      }
      // getResponseCode blocks until the status line arrives or the read timeout expires.
      networkResponseCode = httpURLConnection.getResponseCode();
      networkStatus.setNetworkResponseCode(networkResponseCode);
      if (networkResponseCode == RestAPIConnection.SUCCESS_CODE) {
        InputStream iStream = httpURLConnection.getInputStream();
        dataInputStream = new DataInputStream(iStream);
        // Copies the response in 1024-byte chunks until read returns -1 at end of stream.
        byte[] buf = new byte[1024];
        int read = 0;
        byteArrayOutputStream = new ByteArrayOutputStream();
        while ((read = dataInputStream.read(buf)) != -1) {
          byteArrayOutputStream.write(buf, 0, read);
        }
        // NetworkStatus turns these bytes into a String with the platform default charset.
        networkStatus.setServerResponseData(byteArrayOutputStream.toByteArray());
        networkStatus.setNetworkConnectionException(null);
        if (byteArrayOutputStream != null) {
          byteArrayOutputStream.close();
        }
        if (dataInputStream != null) {
          dataInputStream.close();
        }
        dataInputStream = null;
        byteArrayOutputStream = null;
        if (httpURLConnection != null) {
          httpURLConnection.disconnect();
        }
        httpURLConnection = null;
      } else {
        Timber.d("Something went wrong");
        setErrorMessage(networkResponseCode);
        if (httpURLConnection != null) {
          httpURLConnection.disconnect();
        }
        httpURLConnection = null;
        networkStatus.setServerResponseData(null);
        networkStatus.setNetworkError(true);
      }
    } catch (Exception e) {
      Timber.e(e);
      // The message reports 500, but the stored response code keeps its earlier value: -1 when the
      // failure came before the status was read.
      setErrorMessage(HttpURLConnection.HTTP_INTERNAL_ERROR);
      networkStatus.setServerResponseData(null);
      networkStatus.setNetworkConnectionException(e);
      networkStatus.setNetworkError(true);
    } finally {
      try {
        // Runs after every outcome; streams already closed and nulled on the success path are
        // skipped by the null checks.
        if (byteArrayOutputStream != null) {
          byteArrayOutputStream.close();
        }
        if (dataInputStream != null) {
          dataInputStream.close();
        }
        dataInputStream = null;
      } catch (IOException ioe) {
        Timber.e(ioe, "HttpConnection : createConnection : IOException");
      }
      byteArrayOutputStream = null;
      if (httpURLConnection != null) {
        httpURLConnection.disconnect();
        httpURLConnection = null;
      }
    }
  }

  /**
   * A null method leaves the POST set during header setup; POST also enables output so that a body
   * can be written.
   */
  private void setRequestMethod(String requestMethod) {
    if (requestMethod != null) {
      try {
        httpURLConnection.setRequestMethod(requestMethod);
        if (requestMethod.equals(NetworkConstants.REQUEST_METHOD_POST)) {
          httpURLConnection.setDoOutput(true);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void setErrorMessage(int responseCode) {
    String errorMessage = "Http Error - " + responseCode;
    networkStatus.setNetworkErrorMessage(errorMessage);
  }

  /**
   * Sets POST as the default method, asks the server to close the connection after replying, and
   * declares a form-encoded body.
   */
  private void setUpHttpsRequestHeader(HttpURLConnection connection) throws ProtocolException {
    connection.setRequestMethod("POST");
    connection.setRequestProperty("Connection", "close");
    connection.setRequestProperty(NetworkConstants.CONTENT_TYPE, NetworkConstants.FORM_TYPE);
  }
}
