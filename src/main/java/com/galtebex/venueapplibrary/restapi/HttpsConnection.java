/*
 * Sends GET or POST through the shared OkHttpClient from CMWSEndpoint and stores the outcome in
 * the registered NetworkStatus. registerConnection saves the request details and, as a side
 * effect, installs that client's SSL socket factory as the process-wide HttpsURLConnection default
 * and turns off HTTP keep-alive through a system property. createConnection ignores any method
 * other than GET or POST and leaves the status untouched. Otherwise it sends the request with up
 * to three attempts and records the body and code.
 */
package com.galtebex.venueapplibrary.restapi;

import com.galtebex.venueapplibrary.connectionmanager.CMWSEndpoint;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

class HttpsConnection implements Connection {
  /**
   * Static, so every instance shares this client; each call refreshes it from CMWSEndpoint.
   */
  private static OkHttpClient okHttpClient;
  private String url;
  private NetworkStatus networkStatus;
  private byte[] dataToWrite;
  /**
   * Set by the request helper from the last response; it stays -1 when every attempt throws.
   */
  private int responseCode = -1;
  private static final int MAX_RETRY_COUNT = 3;

  @Override
  public void registerConnection(String url, NetworkStatus networkStatus, byte[] dataToWrite) {
    this.url = url;
    this.networkStatus = networkStatus;
    this.dataToWrite = dataToWrite;
    setUpHttpsConnection();
  }

  @Override
  public void createConnection(String requestMethod) {
    okHttpClient = CMWSEndpoint.getOkHttpClient();
    if (requestMethod != null && (requestMethod.equals(NetworkConstants.REQUEST_METHOD_GET)
        || requestMethod.equals(NetworkConstants.REQUEST_METHOD_POST))) {
      try {
        String responseBody = doGetRequest(url, requestMethod);
        networkStatus.setNetworkResponseCode(responseCode);
        if (responseCode == RestAPIConnection.SUCCESS_CODE) {
          // The offset argument has no effect, so the body is stored as is.
          networkStatus.setServerResponseData(responseBody, 0);
          networkStatus.setNetworkError(false);
        } else {
          Timber.e("createConnection, Something went wrong, response code: %d, response: %s",
              responseCode, responseBody);
          setErrorMessage(responseCode);
          // Error paths store an empty string rather than null as the response data.
          networkStatus.setServerResponseData("", 0);
          networkStatus.setNetworkError(true);
        }
      } catch (IOException e) {
        Timber.e(e, "createConnection, Exception for URL: %s",url);
        setErrorMessage(HttpURLConnection.HTTP_INTERNAL_ERROR);
        networkStatus.setServerResponseData("", 0);
        networkStatus.setNetworkConnectionException(e);
        networkStatus.setNetworkError(true);
      }
    }
  }

  /**
   * Builds one request for either method. POST carries the body as form-encoded content; GET gets
   * a null body, which OkHttp requires for GET.
   */
  private String doGetRequest(String url, String requestMethod) throws IOException {
    IOException ioException = null;
    Request request = new Request.Builder()
        .url(url)
        .header("Connection", "close")
        .method(requestMethod, requestMethod.equals(NetworkConstants.REQUEST_METHOD_POST)
            ? RequestBody.create(MediaType.parse(NetworkConstants.FORM_TYPE), dataToWrite) : null)
        .build();
    // Only an IOException triggers another attempt; a response with any status code, errors
    // included, returns at once. After three failed attempts the last exception is rethrown.
    for (int retryCount = 0; retryCount < MAX_RETRY_COUNT; retryCount++) {
      try {
        Response response = okHttpClient.newCall(request).execute();
        responseCode = response.code();
        // string() reads the whole body into memory and closes it.
        return response.body().string();
      } catch (IOException e) {
        ioException = e;
      }
    }
    throw ioException;
  }

  private void setErrorMessage(int responseCode) {
    String errorMessage = "Http Error - " + responseCode;
    networkStatus.setNetworkErrorMessage(errorMessage);
  }

  private void setUpHttpsConnection() {
    try {
      okHttpClient = CMWSEndpoint.getOkHttpClient();
      // Changes the default for every HttpsURLConnection created later in the process, not only
      // for this class.
      HttpsURLConnection.setDefaultSSLSocketFactory(okHttpClient.sslSocketFactory());
      System.setProperty(NetworkConstants.HTTP_KEEP_ALIVE, "false");
    } catch (Exception e) {
      Timber.e(e, "setUpHttpsConnection, Exception");
    }
  }
}
