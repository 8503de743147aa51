/*
 * Acts as the Android Application for the library. It registers an activity lifecycle monitor at
 * construction. In onCreate it publishes itself and its package name through static getters, sets
 * up Timber logging, logs version and device details, and creates the WiFi receiver and shared
 * preference manager. Until onCreate has run, the static getters return null and the WiFi methods
 * cannot work. It also holds a process-wide JSON object for string lookups, a log level, and a
 * start time used to stamp events with elapsed milliseconds.
 */
package com.galtebex.venueapplibrary;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galtebex.venueapplibrary.GlobalControl.GlobalControl;
import com.galtebex.venueapplibrary.appmanager.AppLifeCycleMonitor;
import com.galtebex.venueapplibrary.connectionmanager.WiFiReceiver;
import com.galtebex.venueapplibrary.core.util.DeviceInfo;
import com.galtebex.venueapplibrary.core.util.log.ReleaseLogTree;
import com.galtebex.venueapplibrary.debug.SharedPreferenceManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Application wrapper to serve as a Context wrapper. Also initializes some framework elements for VAL.
 */
public class VenueAppLibrary extends Application
{
    /**
     * Request code passed to requestPermissions; the permission result reaches the activity's
     * callback with this value.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 112; //Should be unique value
    private static VenueAppLibrary sApp;
    private static String sAppPackageName;
    private static String sValVersionInfo;
    private static JSONObject jObject = null;
    private static SharedPreferenceManager mSharedPrefManager = null;

    @SuppressWarnings("FieldCanBeLocal")
    private DeviceInfo mDeviceInfo;

    private final AppLifeCycleMonitor mAppLifeCycleMonitor = new AppLifeCycleMonitor();
    private WiFiReceiver mWiFiReceiver;

    private static int logLevel = Log.INFO;
    /**
     * Set when the class is initialized, before any instance is built, so getEventTag measures
     * from that moment.
     */
    private static long t0InNs = System.nanoTime();

    /**
     * Default constructor.
     */
    public VenueAppLibrary()
    {
        // Registered in the constructor so the monitor is in place before onCreate and sees every
        // activity created afterwards.
        registerActivityLifecycleCallbacks(mAppLifeCycleMonitor);
    }

    /**
     * Called on beginning the applications life cycle.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        sApp = this;
        sAppPackageName = getApplicationContext().getPackageName();
        // Planted before the logging below so those Timber calls have a tree to write to.
        Timber.plant(new ReleaseLogTree());
        Timber.i("***** Venue App Library Started. ******");
        Timber.i("VAL App ID: %s", BuildConfig.LIBRARY_PACKAGE_NAME);
        Timber.i("VAL Version Name: %s", BuildConfig.VERSION_NAME);
        Timber.i("VAL Version Code: %s", BuildConfig.VERSION_CODE);
        // String + char + int concatenation, giving for example "2.1.0:493".
        sValVersionInfo = BuildConfig.VERSION_NAME + ':' + BuildConfig.VERSION_CODE;

        Timber.i("App Package Name: %s", sAppPackageName);
        try
        {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(sAppPackageName, 0);
            Timber.i("App Version Name: %s", packageInfo.versionName);
            Timber.i("App Version Code: %s", packageInfo.versionCode);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Timber.e(e, "getPackageInfo failed");
        }
        // Device info is always logged so the build being worked on can be identified.
        mDeviceInfo = new DeviceInfo(this);
        mDeviceInfo.printDeviceInfo();

        // The receiver is only created here; it listens to nothing until registerWiFiStateChange
        // is called.
        mWiFiReceiver = new WiFiReceiver();

        mSharedPrefManager = new SharedPreferenceManager();

        //Get the current screen orientation and store it in VenueContext
        VenueContext.getInstance().setCurrentOrientation(getResources().getConfiguration().orientation);
    }

    /**
     * Called on terminating the application.
     */
    @Override
    public void onTerminate()
    {
        Timber.d("onTerminate() called");
        unregisterWiFiStateChange();
        super.onTerminate();
    }

    /**
     * Sends an orientation change event message and stores the new orientation.
     *
     * @param newConfig the new device configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Timber.d("onConfigurationChanged() called");
        super.onConfigurationChanged(newConfig);
        // The update is sent while VenueContext still holds the previous orientation. Only
        // afterwards is the new one stored and GlobalControl told.
        VenueContext.getInstance().sendOrientationUpdate(newConfig.orientation);
        VenueContext.getInstance().setCurrentOrientation(newConfig.orientation);
        GlobalControl.getInstance().updateOrientation();
    }

    // register for WiFi State change so that we take the right action
    public void registerWiFiStateChange()
    {
        // From Lollipop (API 21) on, network changes come through callbacks set up by the
        // receiver, and only WiFi on/off state arrives by broadcast. Older versions rely on the
        // connectivity and network state broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            mWiFiReceiver.handleNetworkCallbacks(getApplicationContext());

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            registerReceiver(mWiFiReceiver, intentFilter);
        }
        else
        {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(mWiFiReceiver, intentFilter);
        }
    }

    private void unregisterWiFiStateChange() {
        if(mWiFiReceiver != null)
        {
            unregisterReceiver(mWiFiReceiver);
        }
    }

    /**
     * Get the version code of the application.
     * @return versioncode of the application
     */
    public final int getVersionCode() {
        // Stays 0 when the package lookup fails, so 0 doubles as the error result.
        int result = 0;
        try {
            result = getPackageManager().getPackageInfo(sAppPackageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e,"VenueAppLibrary : getVersionCode : Error in NameNotFoundException");
        }
        return result;
    }

    public void addWifiStatusListener(WiFiReceiver.WiFiStatusListener wifiStatusListener)
    {
        mWiFiReceiver.addWifiStatusListener(wifiStatusListener);
    }

    public void removeWifiStatusListener(WiFiReceiver.WiFiStatusListener wifiStatusListener)
    {
        mWiFiReceiver.removeWifiStatusListener(wifiStatusListener);
    }

    public void refreshNetworkDetails()
    {
        mWiFiReceiver.fetchNetworkName(VenueAppLibrary.this.getApplicationContext());
    }

    /**
     * Static method to get the instance of this applicationObject
     * @return VenueAppLibrary.
     */
    public static VenueAppLibrary getInstance()
    {
        // getInstance and getApp both return the same instance set in onCreate, which is null
        // before it runs.
        return sApp;
    }

    /**
     * Static method to get the instance of this application
     * @return VenueAppLibrary.
     */
    public static VenueAppLibrary getApp()
    {
        return sApp;
    }

    /**
     * Static method to get the name of the application.
     * @return String.
     */
    public static String getAppPackageName()
    {
        return sAppPackageName;
    }

    /**
     * Static method to get the version of the VAL library.
     * @return String.
     */
    public static String getValVersionInfo()
    {
        return sValVersionInfo;
    }

    /**
     * Method to return the DeviceInfo object
     * @return DeviceInfo
     */
    public final DeviceInfo getDeviceInfo()
    {
        return mDeviceInfo;
    }

    public void checkExternalReadWritePermission(Activity activity)
    {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            Timber.i("Permission to record denied");
            // The request is made only when no rationale is needed. If the system says a rationale
            // should be shown, the method returns without asking.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_EXTERNAL_STORAGE);
            }
        }
    }

    public AppLifeCycleMonitor getAppLifeCycleMonitor() {
        return mAppLifeCycleMonitor;
    }

    public static SharedPreferenceManager getSharedPrefManager() {
        return mSharedPrefManager;
    }

    public void setJSONObj(JSONObject jsonObj)
    {
        // Stored in a static field, so the object is shared by every static lookup below and is
        // replaced by each call.
        jObject = jsonObj;
    }

    public static String getJSONString(String key)
    {
        return getJSONStringWithDefault(key, "");
    }

    public static String getJSONStringWithDefault(String key, String defaultValue)
    {
        // Falls back to the default when no JSON object is set or when getString throws, for
        // example for a missing key. getString converts non-string values to text.
        String result = defaultValue;
        try
        {
            if(jObject != null)
            {
                result = jObject.getString(key);
            }
        }
        catch (JSONException e)
        {
            Timber.e(e, "JSONException: ");
        }
        return result;
    }

    public void setLogLevel(int level)
    {
        // Static storage behind instance methods, so the level is shared process-wide.
        logLevel = level;
    }

    public int getLogLevel()
    {
        return logLevel;
    }

    public static String getEventTag()
    {
        long curTime = System.nanoTime();
        // Example: 2,500,000,000 ns elapsed gives 2500 ms and the tag "EVENT:   2500ms", with the
        // number right-aligned to six places. Locale.ENGLISH keeps the digits ASCII.
        long elapsedTimeInMs = (curTime - t0InNs) / 1000000;
        return String.format(Locale.ENGLISH, "EVENT: %6dms", elapsedTimeInMs);
    }
}
