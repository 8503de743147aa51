/*
 * Tracks the device's network connection and tells registered listeners when the network name
 * changes. Two paths feed it: onReceive handles connectivity and Wi-Fi state broadcasts, and
 * handleNetworkCallbacks registers a ConnectivityManager callback on API 21 and up. Both work out
 * a candidate name and pass it to handleNetworkChange, which notifies listeners only when that
 * name differs from the stored one. The names and isConnected are static and shared by every
 * instance, while the listener set and hasWiFiConnection belong to each instance. Some paths show
 * a "Wi-Fi not enabled" notification through AppNotificationManager and others cancel it.
 */
package com.galtebex.venueapplibrary.connectionmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.galtebex.venueapplibrary.notificationmanager.AppNotificationManager;

import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

/**
 * This is async listener which waits for WIFI connectivity change alters the client with both the SSID and the status of the network
 */
public class WiFiReceiver extends BroadcastReceiver {

    private static String ETHERNET = "Ethernet";
    /**
     * The SSID text the platform returns when it withholds the real network name; both
     * fetchNetworkName and checkWifiConnectivity compare against it.
     */
    private static String LOCATION_DISABLED = "<unknown ssid>";
    private static String NETWORK_UNAVAILABLE = "Network Unavailable";

    /**
     * Set true only in onAvailable's Wi-Fi branch and false in its Ethernet branch;
     * fetchNetworkName reads it.
     */
    private boolean hasWiFiConnection = false;
    /**
     * Written before each handleNetworkChange call, so listeners read the new value during
     * notification.
     */
    public static boolean isConnected = false;
    /**
     * Holds the last name listeners were told about, and is null until the first change.
     * checkWifiConnectivity and fetchNetworkName also overwrite it without notifying, and the next
     * comparison uses whatever they wrote.
     */
    public static String networkName;
    /**
     * Ends equal to networkName after every notification, and fetchNetworkName also sets it.
     */
    public static String previousNetworkName;
    private Set<WiFiStatusListener> mStatusListeners = new HashSet<>();

    /**
     * Re-reads the SSID only while on Wi-Fi with the withheld-name placeholder stored, and updates
     * both static names directly without notifying listeners.
     */
    public void fetchNetworkName(Context context) {
        if (hasWiFiConnection && networkName.equals(LOCATION_DISABLED)) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null) {
                networkName = connectionInfo.getSSID();
                previousNetworkName = networkName;
            }
        }
    }

    public interface WiFiStatusListener {
        void onWifiStatusChanged(boolean isConnected, String networkName);
    }

    /**
     * The set is a HashSet, so adding the same listener twice still registers it only once, and
     * the order in which listeners are called is not defined.
     */
    public void addWifiStatusListener(WiFiStatusListener listener) {
        mStatusListeners.add(listener);
    }

    public void removeWifiStatusListener(WiFiStatusListener listener) {
        mStatusListeners.remove(listener);
    }

    /**
     * Shows the notification when Wi-Fi is off, or when it is on but the SSID is null, empty or
     * the placeholder. For example, Wi-Fi is enabled and the SSID is "<unknown ssid>", so the flag
     * stays true and the notification appears. If Wi-Fi is enabled but getConnectionInfo returns
     * null, nothing is shown.
     */
    public static void checkWifiConnectivity(Context context) {
        boolean isWifiNotEnabled = true;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null) {
                networkName = connectionInfo.getSSID();
                if (networkName == null || networkName.equals("") || networkName.equals(LOCATION_DISABLED)) {
                    isWifiNotEnabled = true;
                } else
                    isWifiNotEnabled = false;
            } else
                isWifiNotEnabled = false;
        }
        if (isWifiNotEnabled)
            AppNotificationManager.getInstance().showWifiNotEnabledNotification();
    }

    /**
     * Each call registers another callback with a default NetworkRequest. Below API 21 nothing is
     * registered, and only the broadcasts update state.
     */
    public void handleNetworkCallbacks(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(),
                    new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            // Starting from the stored name means a network that is neither
                            // Ethernet nor Wi-Fi, or has no capabilities, keeps the old name.
                            // handleNetworkChange then finds no change and notifies nobody.
                            String networkName = WiFiReceiver.networkName; // current network name string
                            NetworkCapabilities networkInfo = connectivityManager.getNetworkCapabilities(network);
                            if (networkInfo != null) {
                                // Ethernet is tested first, so a network that reports both
                                // transports counts as Ethernet.
                                if (networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                                    networkName = ETHERNET;
                                    hasWiFiConnection = false;

                                } else if (networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                    hasWiFiConnection = true;
                                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                                    if (connectionInfo != null) {
                                        // The SSID may be the withheld-name placeholder, which
                                        // fetchNetworkName can later replace.
                                        networkName = connectionInfo.getSSID();
                                    }
                                    // remove NO WIFI error notification if wifi is connected
                                    AppNotificationManager.getInstance().cancelWifiNotEnabledNotification(context);
                                }
                            }
                            // isConnected is updated even when the name is unchanged, but in that
                            // case listeners are not notified.
                            isConnected = true;
                            handleNetworkChange(networkName);
                        }

                        @Override
                        public void onLost(Network network) {
                            // Whichever network is lost, the name becomes the fixed unavailable
                            // text and the notification is shown.
                            String networkName = NETWORK_UNAVAILABLE;
                            isConnected = false;
                            handleNetworkChange(networkName);
                            AppNotificationManager.getInstance().showWifiNotEnabledNotification();
                        }
                    });
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Starting from the stored name means an action handled by neither branch passes an
        // unchanged name, and no listener is notified.
        String networkName = WiFiReceiver.networkName; // current network name string
        Timber.d("onReceive: %s", intent.getAction());
        // Handle other network type changes and notify client
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                int type = networkInfo.getType();
                String typeName = networkInfo.getTypeName();
                Timber.d("Network is %s, Type is: %s", networkInfo.getState().name(), typeName);
                // For non-Ethernet types the name is getExtraInfo(), which can be null. A stored
                // null then makes the next comparison count as a change.
                networkName = type == ConnectivityManager.TYPE_ETHERNET ? ETHERNET : networkInfo.getExtraInfo();
                isConnected = true;
                AppNotificationManager.getInstance().cancelWifiNotEnabledNotification(context); // remove NO WIFI error notification if wifi/network is available
            } else {
                networkName = NETWORK_UNAVAILABLE;
                isConnected = false;
                Timber.d("No NetworkInfo...");
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) { // Wifi changed
            // Missing extras default to UNKNOWN, so neither transition below matches.
            int currentWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            int previousWifiState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            Timber.d("previousWifiState %s current WifiState %s", previousWifiState, currentWifiState);
            // Wifi state went from Enabling to Enabled or Disabling to Disabled
            if (previousWifiState == WifiManager.WIFI_STATE_ENABLING && currentWifiState == WifiManager.WIFI_STATE_ENABLED) {
                Handler handler = new Handler(Looper.getMainLooper());
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Posts to the main looper and waits 10000 ms before checking, which gives the
                // device time to join a network.
                handler.postDelayed(new Runnable() { // slight delay to check wifi connection by user
                    @Override
                    public void run() {
                        checkWifiConnectivity(context);
                    }
                }, 10000);
            } else if (previousWifiState == WifiManager.WIFI_STATE_DISABLING && currentWifiState == WifiManager.WIFI_STATE_DISABLED) {
                // With Wi-Fi now disabled, checkWifiConnectivity takes its not-enabled path and
                // shows the notification right away.
                checkWifiConnectivity(context);
            }
        }
        // check network change and notify client
        handleNetworkChange(networkName);
    }

    /**
     * A stored null always counts as a change. For example, with "Ethernet" stored and "Network
     * Unavailable" passed in, the new name is stored, listeners are notified, and
     * previousNetworkName becomes "Network Unavailable".
     */
    private void handleNetworkChange(String networkName) {
        boolean isNetworkChanged = (WiFiReceiver.networkName == null || !WiFiReceiver.networkName.equals(networkName));
        if (isNetworkChanged) {
            WiFiReceiver.networkName = networkName;
            Timber.d("Network Changed: " + WiFiReceiver.networkName + " isConnected: " + isConnected);
            notifyListeners();
            previousNetworkName = WiFiReceiver.networkName;
        }
    }

    /**
     * Listeners must not add or remove listeners from inside the callback, because the set is
     * being iterated.
     */
    private void notifyListeners() {
        for (WiFiStatusListener listener : mStatusListeners) {
            listener.onWifiStatusChanged(isConnected, networkName);
        }
    }
}
