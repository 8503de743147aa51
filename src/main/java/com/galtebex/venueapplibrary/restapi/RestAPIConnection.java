/*
 * Runs one HTTP or HTTPS request off the main thread and delivers its NetworkStatus to a listener
 * on the main thread. The constructor starts the work at once. A LiveData observer is registered
 * on the main looper, while a shared single-thread executor picks a connection class from the URL
 * scheme, runs it, and posts the status into the LiveData. The observer calls the listener once
 * and then removes itself.
 */
package com.galtebex.venueapplibrary.restapi;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class RestAPIConnection {
  public static final int SUCCESS_CODE = 200;
  private static final String PROTOCOL_HTTP = "http";
  private static final String PROTOCOL_HTTPS = "https";
  /**
   * One worker thread for the whole class, so requests from all instances run one after another in
   * submission order.
   */
  private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

  public RestAPIConnection(String url, byte[] jSonMessage, ConnectionStatusListener networkUpdater,
                           String requestMethod) {
    execute(url, jSonMessage, networkUpdater, requestMethod);
  }

  private void execute(final String url, final byte[] requestData, final ConnectionStatusListener networkUpdater,
                        final String requestType) {
    final MutableLiveData<NetworkStatus> networkStatObserver = new MutableLiveData<>();
    // observeForever must be called on the main thread, hence the post to the main looper.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public synchronized void run() {
        // If the value is set before this observer attaches, LiveData still delivers the latest
        // value on registration.
        networkStatObserver.observeForever(new Observer<NetworkStatus>() {
          @Override
          public void onChanged(NetworkStatus networkStatus) {
            try {
              networkUpdater.onNetworkStatus(networkStatus);
            } catch (Throwable throwable) {
              Timber.e(throwable, "onPostExecute: Throwable ");
            } finally {
              // Removing itself after the first value makes delivery one-shot and releases the
              // observer.
              networkStatObserver.removeObserver(this);
            }
          }
        });
      }
    });

    executorService.execute(new Runnable() {
      @Override
      public void run() {

        NetworkStatus networkStatus = new NetworkStatus();
        int protocolIndex = url != null ? url.indexOf(":") : -1;
        if (url != null && protocolIndex > 0) {
          String protocol = url.substring(0, protocolIndex);
          Connection connection = getConnection(protocol);
          // Schemes other than http and https yield no connection, and the status is posted with
          // its defaults.
          if (connection != null) {
            connection.registerConnection(url, networkStatus, requestData);
            connection.createConnection(requestType);
          }
        } else {
          networkStatus.setNetworkError(true);
          networkStatus.setNetworkResponseCode(400);
          networkStatus.setNetworkErrorMessage("Protocol info missing in URL. Probably Server is NOT connected. - " + url);
        }
        // postValue hands the status to the main thread, where the observer runs.
        networkStatObserver.postValue(networkStatus);
      }
    });
  }

  /**
   * Matching is exact and case-sensitive, so "HTTPS" yields null.
   */
  private Connection getConnection(String protocol) {
    Connection connection;
    if (protocol.equals(PROTOCOL_HTTP)) {
      connection = new HttpConnection();
    } else if (protocol.equals(PROTOCOL_HTTPS)) {
      connection = new HttpsConnection();
    } else {
      connection = null;
    }
    return connection;
  }
}
