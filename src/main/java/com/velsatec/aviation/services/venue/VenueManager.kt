/*
 * Wraps the venue library's shared VenueContext for one Activity and relays its events to optional
 * app-facing listener properties. The Activity constructor initializes the context.
 * connectVenueAppFramework then attaches this class's listener objects to the message bus, media
 * controller, flight info manager, global control and overlays, and connects the bus last.
 * disconnectVenueAppFramework and removeListeners detach those same objects. registerDevices
 * subscribes the camera and needs an active connection. Language files are fetched over HTTP on a
 * worker thread from the server's l10n assets, falling back to English on a 404, and the parsed
 * JSON is handed to a notifier on the UI thread.
 */
package com.velsatec.aviation.services.venue

import android.app.Activity
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View

import com.velsatec.aviation.camera.BuildConfig
import com.velsatec.aviation.services.venue.listeners.VenueCameraListener
import com.velsatec.aviation.services.venue.listeners.VenueDeviceTypeListener
import com.velsatec.aviation.services.venue.listeners.VenueEntertainmentsListener
import com.velsatec.aviation.services.venue.listeners.VenueFlightInfoListener
import com.velsatec.aviation.services.venue.listeners.VenueGCBListener
import com.velsatec.aviation.services.venue.listeners.VenueLanguageListener
import com.velsatec.aviation.services.venue.listeners.VenueMediaControllerListener
import com.velsatec.aviation.services.venue.listeners.VenueOverlayListener
import com.galtebex.venueapplibrary.GlobalControl.GlobalControl
import com.galtebex.venueapplibrary.VenueContext
import com.galtebex.venueapplibrary.bluetooth.localization.api.LocalizationServiceReadyListener
import com.galtebex.venueapplibrary.common.ClientOptions
import com.galtebex.venueapplibrary.common.ConnectionChangeListener
import com.galtebex.venueapplibrary.common.GCBTouchEvents
import com.galtebex.venueapplibrary.common.MediaShareListener
import com.galtebex.venueapplibrary.common.MessageListener
import com.galtebex.venueapplibrary.common.OverlayStatusChange
import com.galtebex.venueapplibrary.common.VenueMessageBus
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo
import com.galtebex.venueapplibrary.common.clientinfo.VenueDeviceType
import com.galtebex.venueapplibrary.common.serverinfo.ServerInfo
import com.galtebex.venueapplibrary.connectionmanager.VenueClient
import com.galtebex.venueapplibrary.flightinfo.api.IFlightInfoManager
import com.galtebex.venueapplibrary.share.media.controller.IMediaControllerManager
import com.galtebex.venueapplibrary.share.media.controller.ShareRequest
import com.galtebex.venueapplibrary.share.media.receiver.MediaReceiverManager

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

/**
 * Most methods read mVenueContext, which only the Activity constructor assigns, so callers need an
 * instance built through that constructor.
 */
class VenueManager() {

    /**
     * Stays null until connectVenueAppFramework runs, so removeListeners skips it through the safe
     * call.
     */
    private var mFlightInfoManager: IFlightInfoManager? = null

    internal var mMediaControllerManager: IMediaControllerManager? = null
    private var mVenueDeviceType: VenueDeviceType? = null

    /**
     * Null until connectVenueAppFramework, which is why every bus access uses a safe call or a
     * null check.
     */
    internal var mVenueMessageBus: VenueMessageBus? = null
    internal lateinit var mVenueContext: VenueContext

    /**
     * Callback targets the app assigns; events whose listener is null are dropped by the safe
     * calls that forward them.
     */
    var venueConnectionListener : ConnectionChangeListener? = null
    var venueDeviceTypeListener : VenueDeviceTypeListener? = null
    var venueCameraListener : VenueCameraListener? = null
    var venueMediaControllerListener : VenueMediaControllerListener? = null
    var venueFlightInfoListener : VenueFlightInfoListener? = null
    var venueOverlayListener : VenueOverlayListener? = null
    var venueLanguageListener : VenueLanguageListener? = null
    var venueGCBListener : VenueGCBListener? = null
    var venueEntertainmentsListener : VenueEntertainmentsListener? = null

    /**
     * Holds the URL of the language file being fetched and is overwritten on the English fallback,
     * so log lines and the retry check see the latest request.
     */
    internal var mLangFileUrl: String = ""

    private val mGCBTouchListener = object : GCBTouchEvents() {
        override fun onGcbTouchEvent() {
            Timber.i("GCB Action touch down")
            venueGCBListener?.onGcbTouchActionDown()
        }

        override fun onGcbReleaseEvent() {
            Timber.i("GCB Action touch up")
            venueGCBListener?.onGcbTouchActionUp()
        }
    }

    private val mOverlayListener = object : OverlayStatusChange {
        override fun onOverlayStatusChangeEvent(overlayStatus: Int) {
            Timber.d("Overlay Status Change: $overlayStatus")
            // A status of 0 counts as closed; any other value, such as 2, is passed on as
            // onOverlayOpened(2).
            if (overlayStatus != 0) {
                venueOverlayListener?.onOverlayOpened(overlayStatus)
            }else{
                venueOverlayListener?.onOverlayClosed()
            }
        }
    }

    /**
     * These helpers are built once per manager and keep a reference to it, so removeListeners can
     * detach the exact instances it registered.
     */
    private val mConnectionListener = VenueManagerConnectionListener(this)

    private val mControlStatusCallback = VenueManagerControlStatusCallback(this)

    private val mSystemEventListener = VenueManagerSystemEventListener(this)

    private val mMessageListener: MessageListener = VenueManagerMessageListener(this)

    private val mMediaControllerListener = VenueManagerMediaControllerListener()

    /**
     * A cached flag that stays false until the media share listener fires or the manager reports a
     * value.
     */
    internal var isMediaShareAllowed: Boolean = false

    private val mediaShareListener = object: MediaShareListener() {
        override fun isMediaShareAvailable() {
            // With no media controller manager the flag falls back to false; the new value is then
            // pushed to the app listener.
            isMediaShareAllowed = mMediaControllerManager?.isMediaShareAllowed() ?: false
            mediaSharedAllowedChange()
        }
    }

    private val mFlightInfoListener = VenueManagerFlightInfoListener(this)

    internal var mActivity: Activity? = null

    constructor(activity: Activity) : this(){
        mActivity = activity
        mVenueContext = VenueContext.getInstance()
        // VenueContext is a process-wide instance, so a second manager reuses the existing setup
        // instead of initializing it again.
        if( ! mVenueContext.isInitialized) {
            mVenueContext.initialize(mActivity, ClientOptions(BuildConfig.VAL_CLIENT_ID, "Camera_Dassault_App"))
        }
    }

    fun addLayoutForGcb(resIdLayout : Int) : View {
        // The layout support is initialized before the layout resource is added and its view
        // returned.
        mVenueContext.initializeLayout(mActivity)
        return mVenueContext.addLayout(resIdLayout, mActivity);
    }

    fun connectVenueAppFramework(){
        mVenueMessageBus = mVenueContext.venueMessageBus
        mVenueMessageBus?.addConnectionChangeListener(mConnectionListener)
        mVenueMessageBus?.addSystemEventListener(mSystemEventListener)
        mVenueMessageBus?.addMessageListener(mMessageListener)
        mMediaControllerManager = mVenueContext.mediaControllerManager
        mMediaControllerManager?.addMediaControllerListener(mMediaControllerListener)
        mMediaControllerManager?.addMediaShareListener(mediaShareListener)
        // Pushes the current cached share flag, usually still false here, so the app listener
        // starts from a known value.
        mediaSharedAllowedChange()
        GlobalControl.getInstance().addGCBTouchListener(mGCBTouchListener)
        mFlightInfoManager = mVenueContext.flightInfoManager
        mFlightInfoManager?.addFlightInfoListener(mFlightInfoListener)
        val settings = mVenueContext.getSettings()
        mVenueDeviceType = settings.venueDeviceType
        mVenueContext.addOverlayChangeListener(mOverlayListener)
        // Connecting comes after every listener is attached, so events raised while connecting
        // reach listeners that are already registered.
        mVenueMessageBus?.connect()
    }

    fun prepareOverlays(activity : Activity){
        mVenueContext.prepareOverlays(activity)
    }

    fun onRestart(){
        mVenueContext.onRestart()
    }

    fun onResume(){
    }

    fun onPause(){
        mVenueContext.onPause();
    }

    /**
     * If the localization service is ready and no seat is localized yet, the home overlay is shown
     * at once. Otherwise a listener waits for the next ready-state change and performs the same
     * localization check.
     */
    fun selectSeat(){
        (mVenueContext.getSeatSelectionManager()).apply {
            run {
                if (isServiceReady()) {
                    if (!isAlreadyLocalized()) {
                        mVenueContext.showOverlay(VenueClient.VENUE_HOME.webViewName);
                    }
                } else {
                    addLocationReadyStateChangedListener(object : LocalizationServiceReadyListener {
                        override fun onReadyStateChanged(ready: Boolean) {
                            if (!isAlreadyLocalized()) {
                                mVenueContext.showOverlay(VenueClient.VENUE_HOME.webViewName);
                            }
                            // The listener removes itself after its first callback, so the overlay
                            // check runs at most once per selectSeat call.
                            removeLocationReadyStateChangedListener(this)
                        }
                    })
                }
            }
        }
    }

    //refresh the current localized seat
    fun refreshLocalizedSeat(){
        mVenueContext.refreshLocalizedSeat();
    }

    //get the current device used to connect to the GCB
    fun getDeviceType(): VenueDeviceType{
        val settings: ClientInfo = mVenueContext.getSettings()
        return settings.venueDeviceType
    }

    /**
     * Returns the cached flag rather than querying the media controller manager.
     */
    fun getMediaSharedAllowed(): Boolean{
        return isMediaShareAllowed;
    }

    fun isPassengerAnnouncementActive() : Boolean {
        // Reports false before connectVenueAppFramework has set the media controller manager.
        return (mMediaControllerManager?.isPA() ?: false);
    }

    fun getMediaReceiverManager(): MediaReceiverManager? {
        return mVenueMessageBus?.getMediaReceiver();
    }

    fun getVenueLanguage() : Locale? {
        var lang : Locale? = null;
        // Null when the bus is not set up or the client info has no language; otherwise the stored
        // code becomes a Locale.
        val storedLang = mVenueMessageBus?.getClientInfo()?.language
        if(storedLang != null) {
            lang = Locale(storedLang)
        }
        return lang;
    }

    //Show and hide methods used to control the GCB
    fun showGcb(){
        Timber.d("Call the show GCB method")
        mVenueContext.showGcb()
    }

    fun hideGcb(){
        Timber.d("Call the hide GCB method")
        mVenueContext.hideGcb()
    }

    /**
     * The library gives the height in dp, which is converted to pixels for the given display; for
     * example, 48 dp at density 2.0 gives 96 px, with any fraction dropped by toInt.
     */
    fun getGcbHeight(displayMetrics: DisplayMetrics): Int {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                mVenueContext.getGCBHeight().toFloat(), displayMetrics)
                .toInt();
    }

    fun shareMedia(shareRequest: ShareRequest){
        // Fetches the manager from the context on each call, so it does not depend on the field
        // that connectVenueAppFramework sets.
        val mediaControllerMng: IMediaControllerManager? =
                mVenueContext.getMediaControllerManager()
        mediaControllerMng?.shareMedia(shareRequest)
    }

    internal fun registerDevices() {
        // Subscribing before the bus exists or while its connection is inactive is refused with an
        // error log.
        if (mVenueMessageBus == null || ! mVenueMessageBus!!.isConnectionActive()) {
            Timber.e("Subscribe for data after connection is established.")
            return
        }
        mVenueMessageBus?.subscribe(VNCamera.ID,
                VNCamera.INSTANCE, mControlStatusCallback)
    }

    /**
     * Unsubscribing does not check the connection state, unlike registerDevices.
     */
    internal fun unRegisterDevices() {
        mVenueMessageBus?.unsubscribe(VNCamera.ID,
                VNCamera.INSTANCE, mControlStatusCallback)
    }

    internal fun mediaSharedAllowedChange(){
        // The listener runs on the UI thread and reads the flag when it runs, so it gets the
        // latest value. With no Activity, nothing is delivered.
        mActivity?.runOnUiThread(object: Runnable{
            override fun run() {
                Timber.i("mediaSharedAllowedChange: " + getMediaSharedAllowed())
                venueMediaControllerListener?.mediaSharedAllowedChange(getMediaSharedAllowed())
            }
        })
    }

    /**
     * Nothing is requested when no venue language is known.
     */
    fun requestVenueLanguage(){
        val locale = getVenueLanguage()
        if (locale != null) {
            initLanguageFileDownload(locale.getLanguage())
        }
    }

    internal fun initLanguageFileDownload(langCode: String?) {
        var fileName = langCode
        // Only the first two characters are kept, so "en_US" becomes "en.json"; a shorter code is
        // used unchanged.
        if (fileName != null && fileName.length >= 2) {
            fileName = fileName.substring(0, 2)
        }
        fileName += ".json"
        // The file URL is the GCB server URL followed by /assets/l10n/ and the file name, for
        // example <server>/assets/l10n/fr.json.
        mLangFileUrl = ("${mVenueMessageBus?.getServerUrl(ServerInfo.ServerPort.GCB.value)}${File.separator}" +
                "assets/l10n${File.separator}$fileName")
        val langFileRunnable = object : Runnable {
            override fun run() {
                try {
                    sendGetRequest(mLangFileUrl)
                } catch (ioExp: Exception) {
                ioExp.printStackTrace()
                }
            }
        }
        // The request runs on its own thread because Android does not allow network calls on the
        // main thread; any exception it throws is printed, not rethrown.
        Thread(langFileRunnable).start()
    }

    @Throws(IOException::class)
    fun sendGetRequest(reqURL: String) {
        val url = URL(reqURL)
        val con = url.openConnection() as HttpURLConnection
        con.setRequestMethod("GET")
        if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
            Timber.w("onNetworkStatus.Response Code: %d. Failed to download Language file %s", con.getResponseCode(), mLangFileUrl)
            //fallback to English
            val filepath = "${mVenueMessageBus?.getServerUrl(ServerInfo.ServerPort.GCB.value)}${File.separator}" +
                    "assets/l10n${File.separator}en.json"
            // Comparing with the current URL stops the recursion when en.json itself returns 404.
            // Other non-OK codes fall through to getInputStream, which throws for HTTP error
            // statuses, and the exception reaches the worker thread's catch.
            if (con.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND && mLangFileUrl != filepath) {
                mLangFileUrl = filepath
                sendGetRequest(filepath)
                return
            }
        }
        // Lines are joined without separators, which still leaves valid JSON text for the parser.
        BufferedReader(InputStreamReader(con.getInputStream())).use { `in` ->
            val response = StringBuffer()
            var inputLine: String? = `in`.readLine()
            while (inputLine != null) {
                response.append(inputLine)
                inputLine = `in`.readLine()
            }
            `in`.close()
            try {
                // A body that is not a JSON object is logged with the failing URL and produces no
                // language update.
                val languageJson = JSONObject(response.toString())
                mActivity?.runOnUiThread(VenueManagerLanguageChangeNotifier(languageJson, this@VenueManager))
            } catch (jsonExp: JSONException) {
                Timber.e(jsonExp, "JSON file format exception in Language file %s", mLangFileUrl)
            } catch (exp: Exception) {
                Timber.e(exp, "Unknown error in Language file %s", mLangFileUrl)
            }
        }
    }

    fun toggleFlightInfo(){
        Timber.i("Show the flight info panel")
        mVenueContext.showFlightInfo()
    }

    /**
     * Detaches the same listener instances that connectVenueAppFramework attached; the GCB touch
     * listener is removed separately in disconnectVenueAppFramework.
     */
    fun removeListeners(){
        mVenueMessageBus?.removeConnectionChangeListener(mConnectionListener)
        mVenueMessageBus?.removeSystemEventListener(mSystemEventListener)
        mVenueMessageBus?.removeMessageListener(mMessageListener)
        mMediaControllerManager?.removeMediaControllerListener(mMediaControllerListener)
        mFlightInfoManager?.removeFlightInfoListener(mFlightInfoListener)
        mMediaControllerManager?.removeMediaShareListener(mediaShareListener)
        mVenueContext.removOverlayChangeListener(mOverlayListener)
    }

    fun disconnectVenueAppFramework(){
        // Overlays are destroyed and listeners detached before the bus disconnects, so no
        // callbacks arrive during teardown.
        mVenueContext.destroyOverlays();
        removeListeners();
        GlobalControl.getInstance().removeGCBTouchListener(mGCBTouchListener)
        mVenueMessageBus?.disconnect();
    }

    // Device id and instance used to subscribe to the camera system
    private object VNCamera {
        const val ID = "507"
        const val INSTANCE = "1"
    }

    companion object {

        private const val VAL_BOOLEAN_TRUE_VALUE = "true"
        private const val VAL_BOOLEAN_FALSE_VALUE = "false"
    }
}
