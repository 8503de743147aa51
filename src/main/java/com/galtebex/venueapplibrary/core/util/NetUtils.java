/*
 * Static helpers for hex and UTF-8 conversion, reading a file into a string, finding local MAC and
 * IP addresses, checking for a Wi-Fi connection, re-escaping URLs and probing whether a URL
 * answers. httpUrlExists stores a freshly created OkHttp client in a static field before
 * doGetRequest uses it, so the two must run in that order. Most methods log failures and return
 * "", null or false instead of throwing.
 */
package com.galtebex.venueapplibrary.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.connectionmanager.CMWSEndpoint;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 * Network utilities.
 */

public class NetUtils {

    /**
     * Converts bytes into an upper-case hex string.
     */
    public static String bytesToHex(byte[] data) {
        StringBuilder s = new StringBuilder();

        for (byte d : data) {
            // Masking gives the unsigned value, e.g. byte -1 becomes 0xFF and is written "FF",
            // while 5 is padded to "05".
            int d1 = d & 0xFF;

            if (d1 < 0x10)
                s.append("0");

            String hex = Integer.toHexString(d1);
            s.append(hex.toUpperCase());
        }
        return s.toString();
    }

    /**
     * A null argument makes getBytes throw, which is caught, so the result is null instead of an
     * exception.
     */
    public static byte[] getUTF8Bytes(String theString) {
        try {
            return theString.getBytes(StandardCharsets.UTF_8);
        } catch (Exception ex) {
        	return null;
        }
    }

    /**
     * Loads a file as a single string in one go.
     * @return the loaded file as a single string.
     * @throws IOException
     */
    public static String loadFileAsString(String filePath) throws IOException {
        boolean encountered_UTF8_BOM = false;

        // The stream is closed in the finally block whether reading succeeds or throws, and a
        // failure while closing is only logged.
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(filePath), 1024);
        try {
            int buffSize = 1024;
            ByteArrayOutputStream baos = new ByteArrayOutputStream(buffSize);
            byte[] buffer = new byte[buffSize];
            int len;
            int readBytes = 0;
            while ((len = bis.read(buffer)) != -1) {

                // Only the first chunk read is checked for the three-byte UTF-8 byte-order mark.
                // When present, those three bytes are left out of the output.
                if (readBytes == 0) {
                    // Examine 1st data chunk for UTF8 BOM ...
                    //    -17  -69    -65
                    // 0xEF 0xBB  0xBF
                    // 1110,1111 1011,1011 1011,1111
                    if ((buffer[0] == (byte) 0xEF) && (buffer[1] == (byte) 0xBB) && (buffer[2] == (byte) 0xBF)) {
                        // If 1st chunk starts with UTF8 BOM, skip it ...
                        encountered_UTF8_BOM = true;
                        baos.write(buffer, 3, len - 3);
                    } else {
                        baos.write(buffer, 0, len);
                    }
                } else {
                    baos.write(buffer, 0, len);
                }
                readBytes += len;
            }

            if (encountered_UTF8_BOM) {
                return new String(baos.toByteArray(), StandardCharsets.UTF_8);
            } else {
                // Without a byte-order mark, the bytes are decoded with the platform default
                // charset, not explicitly as UTF-8.
                return new String(baos.toByteArray());
            }
        } finally {
            try {
                bis.close();
            } catch (Exception e) {
            	Timber.e(e, "NetUtils : Exception");
            }
        }
    }

    /**
     * Get the MAC address for the interface with the given name.
     * If called with null, it returns the MAC address of the first network interface.
     * If the matching interface does not have a MAC address, or no interface
     * matches, this method returns an empty string "".
     * @return the MAC address as a string
     */
    public static String getMACAddress(String interfaceName) {
        // With a name, only interfaces whose name matches ignoring case are considered. The first
        // one considered decides the result, and a missing hardware address returns "" without
        // trying further interfaces.
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder buf = new StringBuilder();
                // Each byte is written as two upper-case hex digits plus a colon, and the trailing
                // colon is then removed, e.g. {0x0A, 0x1B} gives "0A:1B".
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) {
        	Timber.e(ex, "Exception while retrieving getMACAddress");
        }
        return "";
    }

    /**
     * Returns the first non-loopback address of the requested family across all interfaces, or ""
     * when none matches or enumeration fails.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // Only IPv6 text forms contain ':', so the absence of a colon marks an
                        // IPv4 address.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // The zone after '%' is cut and the rest uppercased, e.g.
                                // "fe80::1%wlan0" becomes "FE80::1".
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        	Timber.e(ex, "Exception while retrieving host IP address");
        }
        return "";
    }

    /**
     * Returns false when there is no active network. Otherwise it logs the connection type and
     * returns true only for Wi-Fi.
     */
    public static boolean isWifiConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) VenueAppLibrary.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo= connMgr.getActiveNetworkInfo();

        if (activeInfo == null) {
            return false;
        } else {
            if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                Timber.i("Connected over WiFi");
            } else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                Timber.i("Connected over Mobile Data");
            }
        }

        return activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Decodes the given URL and re-encodes its components into a properly escaped URL string.
     *
     * @return the escaped URL, or null if it could not be converted
     */
    public static String convertToURLString(String url) {
        String s = null;
        String decodedURL = null;
        try {
            decodedURL = URLDecoder.decode(url, "UTF-8");
            URL u = new URL(decodedURL);
            s = new URI(u.getProtocol(),
                    u.getUserInfo(),
                    u.getHost(), u.getPort(),
                    u.getPath(),
                    u.getQuery(),
                    u.getRef()).toURL().toString();
        } catch (Exception e) {
            Timber.e(e, "convertToURLString: Exception");
        }
        return s;
    }
    
    private static OkHttpClient okHttpClient;

	/**
	 * Check if the requested URL exists.
	 */
    public static boolean httpUrlExists(String requestedUrl) {
    	// A new client is created on every call and stored in the shared static field that
    	// doGetRequest reads.
    	okHttpClient = CMWSEndpoint.createOkHttpClient(true);
        try {
            boolean exists = doGetRequest(requestedUrl);
            Timber.d("httpUrlExists: %s exists? : %s", requestedUrl, exists);
            return exists;
        } catch (IOException e) {
        	Timber.e(e, "httpUrlExists: Exception");
        }
        
        return false;
    }

    /**
     * Treats only a successful HTTP status (2xx) as existing. Network errors propagate as
     * IOException to httpUrlExists, which turns them into false. The response is closed by
     * try-with-resources.
     */
    private static boolean doGetRequest(String requestedUrl) throws IOException {
        Request request = new Request.Builder()
                .url(requestedUrl)
                .header("Connection", "close")
                .build();
        try (Response response = okHttpClient.newCall(request).execute()) {
            return response.isSuccessful();
        }
    }

}
