/*
 * Splash screen that waits for a network, location permission and a venue-framework connection,
 * then forwards its launch intent to a controller or receiver activity chosen by the reported
 * device type. onResume builds a NetworkManager with listeners for connection changes and for
 * reachability of two hosts. It connects the framework when location permission is granted, and
 * onPause tears these listeners down, so each resume starts fresh. VenueManager callbacks
 * (onConnected, onDeviceTypeChange) update the status texts and call handleRequest, which picks
 * the next activity through getIntentForRequest and finishes the splash. Status texts use three
 * theme colors that onCreate resolves; they stay 0 before it runs.
 */
package com.velsatec.aviation.builder

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.TypedValue
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dassault.falconskyview.R
import com.velsatec.aviation.camera.BuildConfig
import com.velsatec.aviation.camera.network.NetworkManager
import com.velsatec.aviation.resources.DebugView
import com.velsatec.aviation.resources.hideOrShow
import com.velsatec.aviation.resources.updateResourcesByAppLocale
import com.velsatec.aviation.services.controller.MediaControllerActivity
import com.velsatec.aviation.services.receiver.MediaReceiverActivity
import com.velsatec.aviation.services.venue.IntentRequestManager
import com.velsatec.aviation.services.venue.VenueManager
import com.velsatec.aviation.services.venue.listeners.VenueDeviceTypeListener
import com.velsatec.aviation.views.LoadingView
import com.galtebex.venueapplibrary.common.ConnectionChangeListener
import com.galtebex.venueapplibrary.common.clientinfo.VenueDeviceType
import com.galtebex.venueapplibrary.common.serverinfo.ServerInfo
import com.galtebex.venueapplibrary.core.util.AndroidUtil
import com.galtebex.venueapplibrary.core.util.Permission

import java.net.URL

import timber.log.Timber

/**
 * Returns true only when requestCode is the location request, so the caller knows the result was
 * handled. The callback runs only if the first grant is PERMISSION_GRANTED; an empty grantResults
 * falls through to the toast.
 */
fun AppCompatActivity.onLocationRequestPermissionsResult(requestCode: Int, grantResults: IntArray, locationGrantedCallback: () -> Unit): Boolean {
    return if (requestCode == Permission.LOCATION.requestCode) {
        if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED))
            locationGrantedCallback()
        else {
            Toast.makeText(applicationContext, Permission.LOCATION.message, Toast.LENGTH_LONG)
                .show()
        }
        true
    } else false
}

class SplashScreenActivity : AppCompatActivity(),
    ConnectionChangeListener,
    VenueDeviceTypeListener {

    /**
     * A new instance is made by each connectVenueAppFramework call. It stays null until location
     * permission is granted, so the onRestart, onResume and onPause forwards do nothing before
     * then.
     */
    private var mVenueManager : VenueManager? = null
    /**
     * Rebuilt on each onResume when a ConnectivityManager is available; its callback and listeners
     * are dropped in onPause.
     */
    internal var mNetworkManager : NetworkManager? = null
    /**
     * Last device type handleRequest acted on. It is null until the first call, so the first
     * reported type always counts as new.
     */
    private var mVenueDeviceType : VenueDeviceType? = null

    /**
     * Resolved from the theme in onCreate; 0 until then.
     */
    private var textColorError       : Int = 0
    private var textColorWarning     : Int = 0
    private var textColorValidation  : Int = 0

    // -------------------------------- NETWORK -----------------------------------------
    private val mNetworkConnectionListener = SplashScreenNetworkConnectionListener(this)
    /**
     * Each update is posted to the UI thread before the view is touched; reachable passes true to
     * hideOrShow, unreachable passes false.
     */
    private val mInternetAccessibilityListener = object : NetworkManager.IPAccessibilityListener {
        override fun onIPAccessible(IPAddress: String, numberOfAttempts: Int, maxAttempts: Int?) {
            runOnUiThread {
                val view = findViewById<TextView>(R.id.connection_internet_text)
                view.hideOrShow(true)
            }
        }

        override fun onIPInaccessible(IPAddress: String, numberOfAttempts: Int, maxAttempts: Int?){
            runOnUiThread {
                val view = findViewById<TextView>(R.id.connection_internet_text)
                view.hideOrShow(false)
            }
        }
    }
    private val mVLANAccessibilityListener = SplashScreenVLANAccessibilityListener(this)


    // -------------------------------- LIFECYCLE -----------------------------------------

    override fun attachBaseContext(base: Context) {
        // Wraps the base context with the app locale before the activity uses it, so resources
        // load in that language.
        super.attachBaseContext(base.updateResourcesByAppLocale())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splashscreen)

        // ===== Debug View =====
        if (BuildConfig.VIEW_DEBUG) {
            with(findViewById<DebugView>(R.id.activity_splashscreen_debug_view)) {
                setAppNumber("2.1.0")
                setAppId("com.dassault.falconskyview")
                setScreen("SplashScreen")
                activate()
            }

            val view = findViewById<LinearLayout>(R.id.connection_container_spec_debug)
            view.visibility = VISIBLE
        }
        else{
            findViewById<DebugView>(R.id.activity_splashscreen_debug_view).deactivate()
            val view = findViewById<LinearLayout>(R.id.connection_container_spec_debug)
            view.visibility = GONE
        }


        // One TypedValue is reused; each resolveAttribute call overwrites it, so data is read
        // right after each call.
        val typedValue = TypedValue()
        theme.resolveAttribute(R.attr.textColorError,typedValue,true)
        textColorError = typedValue.data
        theme.resolveAttribute(R.attr.textColorWarning,typedValue,true)
        textColorWarning = typedValue.data
        theme.resolveAttribute(R.attr.textColorValidation,typedValue,true)
        textColorValidation = typedValue.data
    }

    override fun onRestart() {
        super.onRestart()
        mVenueManager?.onRestart()
    }

    override fun onResume() {
        super.onResume()

        // Forwards to the manager from an earlier connection, if any, before
        // connectVenueAppFramework below may replace it with a new instance.
        mVenueManager?.onResume()

        val connManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if(connManager != null)
        {
            mNetworkManager = NetworkManager(connManager).apply {
                addNetworkConnectionListener(mNetworkConnectionListener)
                addIPAccessibilityListener(INTERNET_HOST,mInternetAccessibilityListener)
                addIPAccessibilityListener(VLAN_HOST,mVLANAccessibilityListener)
                registerNetworkCallback()
            }
        }

        // Without the permission the framework is not connected here; onRequestPermissionsResult
        // connects it once the user grants it.
        if(AndroidUtil.isPermissionAvailable(this,Permission.LOCATION)) {
            connectVenueAppFramework()
        }
        else
        {
            AndroidUtil.requestPermission(this,Permission.LOCATION)
        }

        // Replays a device type the manager already knows, so navigation can happen without
        // waiting for a new callback.
        mVenueManager?.getDeviceType()?.let { onDeviceTypeChange(it) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        // On grant, the framework connects only if NetworkManager reports both the internet host
        // and the VLAN host as reachable, and any exception is logged instead of thrown. A false
        // return means another request code, which goes to super.
        if(!onLocationRequestPermissionsResult(requestCode,grantResults, {

            try {
                if(mNetworkManager?.isIPConnected(INTERNET_HOST) == true) {
                    if(mNetworkManager?.isIPConnected(VLAN_HOST) == true) {
                        connectVenueAppFramework()
                    }
                }
            }
            catch (e: Exception) {
                Timber.e(e, "Venue framework connection after the location permission failed")
            }
        }))
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Checks the location permission: runs the action if it is granted, otherwise requests it when asked to.
     */
    internal fun checkPermission(requestPermission: Boolean = true, actionIfAvailable: (() -> Unit)? = null) {

        // When requestPermission is false, as the network listener passes it, a missing permission
        // is skipped without a prompt.
        if(AndroidUtil.isPermissionAvailable(this,Permission.LOCATION)) {
            actionIfAvailable?.invoke()
        }
        else if (requestPermission) {
            AndroidUtil.requestPermission(this,Permission.LOCATION)
        }
    }

    /**
     * Listeners are set before connecting so the manager's callbacks reach this activity.
     */
    internal fun connectVenueAppFramework() {
        mVenueManager = VenueManager(this)
        mVenueManager?.venueConnectionListener = this
        mVenueManager?.venueDeviceTypeListener = this
        mVenueManager?.connectVenueAppFramework()
    }

    /**
     * Detaches this activity's callbacks and disconnects. It then shows the not-connected message
     * in error color, with isConnecting left at its default of true.
     */
    internal fun disconnectVenueAppFramework() {
        mVenueManager?.venueConnectionListener = null
        mVenueManager?.venueDeviceTypeListener = null
        mVenueManager?.disconnectVenueAppFramework()
        findViewById<TextView>(R.id.connection_state_server_text).hideOrShow(true)
        setTextServerConnectionView(getString(R.string.server_not_connected))
    }

    override fun onPause() {

        super.onPause()


        // Undoes what onResume set up. Because onResume builds a new NetworkManager each time,
        // skipping this would leave the old one's callback and listeners registered.
        mNetworkManager?.unregisterNetworkCallback()
        mNetworkManager?.removeAllListeners()
        mVenueManager?.removeListeners()
        mVenueManager?.onPause()
    }

    /**
     * DEU_GTS and PED show validation text, and DEU_LAM adds a wait-for-media-share line. UNKNOWN
     * warns that initialization is pending, and any other type warns that it is not recognized.
     */
    private fun setTextServerStateView(deviceType: VenueDeviceType) {
        val textColor : Int
        val textMessage: String

        when (deviceType) {
            VenueDeviceType.DEU_GTS,
            VenueDeviceType.PED -> {
                textColor = textColorValidation
                textMessage = getString(R.string.framework_initialized, deviceType)
            }

            VenueDeviceType.DEU_LAM -> {
                textColor = textColorValidation
                textMessage = getString(R.string.framework_initialized, deviceType) + "\n" +
                        getString(R.string.wait_media_share)
            }

            VenueDeviceType.UNKNOWN -> {
                textColor = textColorWarning
                textMessage = getString(R.string.wait_framework_initialization) + "\n" +
                        getString(R.string.device_type_not_recognized)
            }

            else -> {
                textColor = textColorWarning
                textMessage = getString(R.string.framework_initialized, deviceType) + "\n" +
                        getString(R.string.device_type_not_recognized)
            }
        }

        setTextServerStateView(textMessage, textColor)
    }

    override fun onDeviceTypeChange(venueDeviceType: VenueDeviceType) {
        Timber.i("onDeviceTypeChange: $venueDeviceType")
        // Uses the activity's own launch intent, so the request extras carried by that intent
        // decide the receiver path.
        handleRequest(this.intent, venueDeviceType)
    }

    /**
     * The defaults show an in-progress message in error color. Passing isConnecting=false hands
     * true to the loading view's hideOrShow. The textColor default is read at call time, after
     * onCreate has set it.
     */
    private fun setTextServerConnectionView(text: String, isConnecting: Boolean = true,  textColor: Int = textColorError) {

        findViewById<TextView>(R.id.connection_server_text).apply {
            this.text = text
            this.setTextColor(textColor)
        }
        findViewById<LoadingView>(R.id.progress_bar_connection_progress_bar).hideOrShow(!isConnecting)
    }

    private fun setTextServerStateView(text: String, textColor: Int = textColorError) {
        findViewById<TextView>(R.id.connection_state_server_text).apply {
            this.text = text
            findViewById<TextView>(R.id.connection_state_server_text).setTextColor(textColor)
        }
    }

    // -------------------------------- OVERRIDES --------------------------------

    override fun onConnected(serverInfo: ServerInfo) {
        // Shows the server address in validation color. It then applies the device type only if
        // the manager already has one.
        setTextServerConnectionView(getString(R.string.connected_to, serverInfo.ipAddr), false, textColorValidation)
        findViewById<TextView>(R.id.connection_state_server_text).hideOrShow(false)
        mVenueManager?.getDeviceType()?.let { setTextServerStateView(it) }
        mVenueManager?.getDeviceType()?.let { handleRequest(this.intent, it) }
    }

    override fun onConnectFailed(cause: Int) {
        // The numeric cause is appended as-is after the localized message.
        setTextServerConnectionView(getString(R.string.server_not_connected) + " - Error: $cause")
        findViewById<TextView>(R.id.connection_state_server_text).hideOrShow(true)
    }

    override fun onDisconnect(cause: Int) {
        setTextServerConnectionView(getString(R.string.disconnected_from_venue_server))
        findViewById<TextView>(R.id.connection_state_server_text).hideOrShow(true)
    }

    // -------------------------------- REQUEST MANAGER ------------------------------------

    private fun handleRequest(reqIntent: Intent, deviceType: VenueDeviceType) {

        val intentRequestManager = IntentRequestManager(reqIntent)

        val isNewRequest = intentRequestManager.isNewRequest()
        val isRequestValid = intentRequestManager.isRequestValid()
        // True on the first call, since mVenueDeviceType starts null.
        val isNewDeviceType = mVenueDeviceType != deviceType

        // New notification to manage
        Timber.i("handleRequest: isNewRequest: $isNewRequest, isRequestValid: $isRequestValid, isNewDeviceType: $isNewDeviceType " +
                    "($mVenueDeviceType -> $deviceType)")
        // Example: the first callback brings DEU_LAM, and the launch intent is not a valid new
        // request. isNewDeviceType is true, so the type is stored, but getIntentForRequest returns
        // null and nothing starts. A later DEU_LAM callback with the same intent fails both tests
        // and is skipped.
        if (((isNewRequest && isRequestValid) || isNewDeviceType)) {
            if (deviceType != mVenueDeviceType) {
                mVenueDeviceType = deviceType
            }

            val newIntent = getIntentForRequest(intentRequestManager, deviceType)

            Timber.i("handleRequest: Getting new Intent: %s", newIntent != null)

            // startActivity and finish are posted to the UI thread; finish takes the splash off
            // the back stack once the next activity is launched.
            newIntent?.let {
                runOnUiThread {
                    startActivity(it)
                    finish()
                }
            }
        }
    }

    private fun getIntentForRequest(intentRequestManager: IntentRequestManager, deviceType: VenueDeviceType) : Intent? {
        // Null by default. DEU_GTS and PED always get an intent, and DEU_LAM gets one only for a
        // valid new request.
        var newIntent : Intent? = null

        when (deviceType) {
            VenueDeviceType.DEU_GTS,
            VenueDeviceType.PED -> {
                Timber.i("Build Controller App")
                newIntent = Intent(this, MediaControllerActivity::class.java)
            }

            VenueDeviceType.DEU_LAM -> {
                Timber.i("Build Receiver App")
                if (intentRequestManager.isRequestValid() && intentRequestManager.isNewRequest()) {
                    newIntent = Intent(this, MediaReceiverActivity::class.java)
                }
            }

            else -> {
                Timber.e(getString(R.string.device_type_not_recognized))
            }
        }

        // The status text is refreshed for every type, even when no intent is built.
        setTextServerStateView(deviceType)
        // The request bundle travels as extras to the next activity.
        newIntent?.putExtras(intentRequestManager.getRequestBundle())

        return newIntent
    }

    companion object {

        /**
         * Both hosts are read once, when the companion is initialized. A system property overrides
         * the build-config value. Only the host part of the internet URL is kept, while the VLAN
         * value is used verbatim.
         */
        private val INTERNET_HOST = URL(System.getProperty("PING_INTERNET_URL", BuildConfig.PING_INTERNET_URL)).host
        private val VLAN_HOST = System.getProperty("PING_PC_RACK_IP", BuildConfig.PING_PC_RACK_IP)

    }
}
