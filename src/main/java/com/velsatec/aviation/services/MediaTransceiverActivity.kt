/*
 * Hosts the in-cabin camera video screen: it sets up a venue connection, shows a video fragment
 * for the selected camera, and overlays status messages such as loading, connection lost or
 * disabled by the pilot. Setup runs only with location permission, either in onCreate or after the
 * permission result, and goes through initVenueAppFramework, then finishVenueAppFrameworkInit,
 * then initViews. VenueManager callbacks change camera state in CameraMediaFactory and edit a
 * message list whose first entry is what the screen shows. The video fragment is removed in
 * onPause and re-added in onResume, and the current camera metadata survives recreation through
 * the saved state bundle.
 */
package com.velsatec.aviation.services

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.dassault.falconskyview.R
import com.velsatec.aviation.builder.onLocationRequestPermissionsResult
import com.velsatec.aviation.camera.BuildConfig
import com.velsatec.aviation.camera.VideoViewer
import com.velsatec.aviation.camera.VideoViewerFragment
import com.velsatec.aviation.camera.listeners.VideoStateListener
import com.velsatec.aviation.camera.states.VideoState
import com.velsatec.aviation.display.views.GCBViewManager
import com.velsatec.aviation.factory.CameraMediaFactory
import com.velsatec.aviation.model.CameraMediaMetadata
import com.velsatec.aviation.resources.DebugView
import com.velsatec.aviation.resources.appLocale
import com.velsatec.aviation.resources.getJSONStringWithDefault
import com.velsatec.aviation.resources.hideOrShow
import com.velsatec.aviation.resources.setLangJSONObject
import com.velsatec.aviation.resources.updateResourcesByAppLocale
import com.velsatec.aviation.services.venue.VenueManager
import com.velsatec.aviation.services.venue.listeners.VenueCameraListener
import com.velsatec.aviation.services.venue.listeners.VenueEntertainmentsListener
import com.velsatec.aviation.services.venue.listeners.VenueFlightInfoListener
import com.velsatec.aviation.services.venue.listeners.VenueGCBListener
import com.velsatec.aviation.services.venue.listeners.VenueLanguageListener
import com.velsatec.aviation.services.venue.listeners.VenueMediaControllerListener
import com.velsatec.aviation.services.venue.listeners.VenueOverlayListener
import com.galtebex.venueapplibrary.VenueAppLibrary
import com.galtebex.venueapplibrary.VenueContext
import com.galtebex.venueapplibrary.common.OverlayStatusChange
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo
import com.galtebex.venueapplibrary.common.clientinfo.LruType
import com.galtebex.venueapplibrary.core.util.AndroidUtil
import com.galtebex.venueapplibrary.core.util.Permission
import com.galtebex.venueapplibrary.core.util.TargetDeviceKind
import org.json.JSONObject
import timber.log.Timber
import java.util.LinkedList
import java.util.Locale

abstract class MediaTransceiverActivity :
    AppCompatActivity(),
    MainViewBuilder,
    VenueLanguageListener,
    VenueCameraListener,
    VenueEntertainmentsListener,
    VenueMediaControllerListener,
    VenueFlightInfoListener,
    VenueGCBListener,
    VenueOverlayListener,
    VideoStateListener {

    /**
     * Each of these four getters calls findViewById on every access and asserts non-null, so
     * reading one before setContentView, or with a layout that lacks the id, throws.
     */
    private val activity_media_debug_view get() = findViewById<DebugView>(R.id.activity_media_debug_view)!!
    private val activity_media_background_view get() = findViewById<ImageView>(R.id.activity_media_background_view)!!
    private val activity_media_user_interface_container_fragment get() = findViewById<ViewGroup>(R.id.activity_media_user_interface_container_fragment)!!
    private val activity_media_video_container_fragment get() = findViewById<View>(R.id.activity_media_video_container_fragment)!!

    /**
     * Stays null until initVenueAppFramework runs, which needs location permission, so every use
     * goes through a safe call.
     */
    protected var mVenueManager: VenueManager? = null

    /**
     * Created only when containsGcb() is true; without it the show/hide and height calls on it are
     * skipped.
     */
    private var gcbViewManager: GCBViewManager? = null

    /**
     * Camera currently selected for display; its cameraId decides which accessibility callbacks
     * touch the message view, and it is saved under CAMERA_STATE and restored in initViews.
     */
    var cameraMediaMetadata: CameraMediaMetadata? = null

    /**
     * Guards showGcb and hideGcb so repeated calls do not add padding or show or hide the overlay
     * twice.
     */
    private var isGcbShown = false

    /**
     * list which saves which messages are shown to the pilot for the video box ie [R.string.loading, R.string.camera_connection_lost]
     * this is useful when you change the language to refresh the text
     */
    internal var mTextMessageResourceList = LinkedList<Int>()

    /**
     * boolean which indication the inhibition of the camera connection lost text
     */
    private var allowAddCameraLostText = true

    /**
     * Whether the app update decision has been made; once set, the update check and the update popup are skipped
     */
    internal var isUpdateDecisionReady = false

    /**
     * Wraps the base context with the app locale before any resources are read, so strings loaded
     * by the layouts match appLocale.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base.updateResourcesByAppLocale())
    }

    /**
     * Orientation is locked to sensor landscape before super.onCreate; onOverlayOpened may unlock
     * it and onOverlayClosed locks it again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Lock Orientation at startup to landscape mode
        @Suppress("ucheck")
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        super.onCreate(savedInstanceState)
        // With GCB the venue layout becomes the top-level view and the media layout is added later
        // by initVenueAppFramework through addLayoutForGcb.
        if (containsGcb()) {
            // With the GCB overlay, R.layout.venue is used as the top level layout
            setContentView(R.layout.venue)
        } else {
            setContentView(getMainMediaLayoutResId())
            if (containsGcb()) {
                gcbViewManager = GCBViewManager(findViewById<View>(R.id.activity_media))
            }
        }

        // Without location permission neither the venue connection nor the views are set up here;
        // onRequestPermissionsResult does that work later.
        if (AndroidUtil.isPermissionAvailable(this, Permission.LOCATION)) {
            initVenueAppFramework()
            initViews(savedInstanceState)
        }
    }

    /**
     * Gets the GCB height for the current display metrics from the venue manager, or 0 when there
     * is no manager, and hands it to the GCB view manager.
     */
    private fun assignNewGcbHeight() {
        val gcbHeight = mVenueManager?.getGcbHeight(resources.displayMetrics) ?: 0
        Timber.d("Configuration change: add GCB height: $gcbHeight")
        gcbViewManager?.setNewGcbHeight(gcbHeight)
    }

    /**
     * A rotation or size change can change the GCB height, so it is recomputed after every
     * configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        assignNewGcbHeight()
    }

    /**
     * Stores the camera metadata before the superclass saves its own state, so initViews can
     * restore the same camera after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(CAMERA_STATE, cameraMediaMetadata)

        super.onSaveInstanceState(outState)
    }

    override fun showDebugView() = BuildConfig.VIEW_DEBUG

    /**
     * Order: the overlay is shown first, then its height is computed, then padding is added, so
     * the padding uses the new height.
     */
    protected fun showGcb() {
        if (!isGcbShown) {
            mVenueManager?.showGcb()
            assignNewGcbHeight()
            gcbViewManager?.addGcbPadding()
            isGcbShown = true
        }
    }

    /**
     * Padding is removed before the overlay is hidden, in the reverse order of showGcb.
     */
    protected fun hideGcb() {
        if (isGcbShown) {
            gcbViewManager?.removeGcbPadding()
            mVenueManager?.hideGcb()
            isGcbShown = false
        }
    }

    /**
     * Reuses an existing VenueManager, so calling this again after the permission result does not
     * create a second one.
     */
    private fun initVenueAppFramework() {
        if (mVenueManager == null) {
            mVenueManager = VenueManager(this)
        }
        // The GCB view manager can only be created once addLayoutForGcb has put the media layout,
        // and with it the activity_media view, into the venue layout.
        if (containsGcb()) {
            // gcbViewManager is initialized here for devices with the gcb overlay
            mVenueManager?.addLayoutForGcb(getMainMediaLayoutResId())
            if (containsGcb()) {
                gcbViewManager = GCBViewManager(findViewById<View>(R.id.activity_media))
            }
            showGcb()
        }
        // Listeners are set before connectVenueAppFramework so callbacks raised while connecting
        // reach this activity.
        mVenueManager?.venueLanguageListener = this
        mVenueManager?.venueCameraListener = this
        mVenueManager?.venueMediaControllerListener = this
        mVenueManager?.venueEntertainmentsListener = this
        mVenueManager?.venueFlightInfoListener = this
        mVenueManager?.connectVenueAppFramework()

        // Setup finishes now unless the device is a PED with no update decision yet; in that case
        // a config-version listener built on this activity is registered with ClientInfo and
        // finishVenueAppFrameworkInit is not called here.
        if (isUpdateDecisionReady || VenueContext.getInstance().lruInfo.lruType != LruType.PED) {
            finishVenueAppFrameworkInit()
        } else {
            val checkForPublishedUpdateListener = MediaTransceiverConfigVersionListener(this)

            ClientInfo.getInstance().addConfigVersionListener(checkForPublishedUpdateListener)
        }
    }

    /**
     * Completes the venue framework setup once no app update is pending
     */
    internal fun finishVenueAppFrameworkInit() {
        // Requests the venue language only when it differs from appLocale; the answer comes back
        // through languageJSONData and languageChange.
        if (appLocale != mVenueManager?.getVenueLanguage()) {
            mVenueManager?.requestVenueLanguage()
        }

        // The GCB listener is set before overlays are prepared and the overlay listener after,
        // followed by seat selection.
        if (containsGcb()) {
            mVenueManager?.venueGCBListener = this
            mVenueManager?.prepareOverlays(this)
            mVenueManager?.venueOverlayListener = this
            mVenueManager?.selectSeat()
        }
    }

    /**
     * savedInstanceState defaults to null because the permission-result path has no bundle, so no
     * camera is restored there.
     */
    private fun initViews(savedInstanceState: Bundle? = null) {
        // DEBUG VIEW
        if (showDebugView()) {
            activity_media_debug_view.activate()
        } else {
            activity_media_debug_view.deactivate()
        }
        // These values are shown only by the debug view, which is activated just when
        // BuildConfig.VIEW_DEBUG is set.
        activity_media_debug_view.setAppNumber("2.1.0")
        activity_media_debug_view.setAppId("com.example.cabinmedia")
        activity_media_debug_view.setScreen(nameScreen())

        buildBackgroundImageView(activity_media_background_view)
        buildInteractionView(activity_media_user_interface_container_fragment)

        savedInstanceState?.getParcelable<CameraMediaMetadata>(CAMERA_STATE)
            ?.let {
                // Restore the last camera state.
                cameraMediaMetadata = it
            }

        Timber.d("Get camera videoUrl state: $cameraMediaMetadata")

        // With no restored camera the fragment starts with an empty URL, which is the default of
        // addOrReplaceVideoFragment.
        if (createVideoFragmentAtStart()) {
            cameraMediaMetadata?.videoUrl
                ?.let {
                    addOrReplaceVideoFragment(it)
                }
                ?: run {
                    addOrReplaceVideoFragment()
                }

            // The detach is posted to the container's queue so it runs after the fragment has been
            // added; the fragment then stays detached until launchCameraVideo attaches it, and the
            // posted call also clears the connection-lost text.
            activity_media_video_container_fragment
                .post {
                    detachVideoFragment()
                }
        }
    }

    /**
     * A reused activity gets a new intent without onCreate, so the listeners are set again, the
     * framework reconnects and the localized seat is refreshed; overlays are not prepared again
     * here.
     */
    override fun onNewIntent(intent: Intent?) {
        Timber.d("New Intent %s", intent?.toString())
        super.onNewIntent(intent)
        mVenueManager?.venueLanguageListener = this
        mVenueManager?.venueCameraListener = this
        mVenueManager?.venueMediaControllerListener = this
        mVenueManager?.venueEntertainmentsListener = this
        mVenueManager?.venueFlightInfoListener = this
        if (containsGcb()) {
            mVenueManager?.venueGCBListener = this
            mVenueManager?.venueOverlayListener = this
        }
        mVenueManager?.connectVenueAppFramework()
        mVenueManager?.refreshLocalizedSeat()
    }

    override fun onRestart() {
        super.onRestart()
        mVenueManager?.onRestart()
    }

    /**
     * Immersive fullscreen flags are applied on every resume, since the system can clear them
     * while the activity is in the background.
     */
    override fun onResume() {
        with(window) {
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
        super.onResume()

        mVenueManager?.onResume()
        // Restores the fragment that onPause removed, using the stored camera URL; with no camera
        // metadata no fragment is created here.
        if (cameraMediaMetadata?.videoUrl !== null) {
            cameraMediaMetadata?.videoUrl?.let {
                addOrReplaceVideoFragment(it)
            }
        }

        // The update alert is shown only on a PED whose config version info is ready, which
        // requires an update, has no decision made yet and is not destroyed.
        if (VenueContext.getInstance().lruInfo.lruType == LruType.PED) {
            if (ClientInfo.getInstance().isConfigVersionInfoReady &&
                !this.isDestroyed &&
                ClientInfo.getInstance().isAppUpdateRequired &&
                !isUpdateDecisionReady
            ) {
                // Skips showing a new alert while the shared one is already on screen, so resuming
                // several times does not stack dialogs.
                if (AndroidUtil.appUpdateAlert == null || !AndroidUtil.appUpdateAlert.isShowing) {
                    AndroidUtil.showAppUpdateAlert(this, PLAYSTORE_LINK)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        mVenueManager?.onPause()
        // Removing the fragment in onPause stops playback in the background; onResume creates a
        // new one.
        removeVideoFragment()
    }

    @SuppressLint("MissingSuperCall")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The helper gets the request code, the grant results and the same setup that onCreate
        // skips without permission; only when it returns false is the result passed to the
        // superclass.
        if (!onLocationRequestPermissionsResult(
                requestCode,
                grantResults
            ) {
                initVenueAppFramework()
                initViews()
            }
        ) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * In case of connection lost by API
     */
    override fun onCameraAccessible(cameraId: String) {
        // The factory state is updated for every camera, but the message view changes only when
        // the id matches the camera being shown.
        CameraMediaFactory.enableCamera(cameraId)
        if (cameraMediaMetadata?.cameraId == cameraId) { // hide "Camera disconnected"
            removeCameraConnectionLostText()
        }
    }

    override fun onCameraInaccessible(cameraId: String) {
        CameraMediaFactory.disableCamera(cameraId)
        if (cameraMediaMetadata?.cameraId == cameraId) { // show "Camera disconnected"
            addCameraConnectionLostTextIfAllowed()
        }
    }

    override fun onCameraDeactivated(cameraId: String) {
        CameraMediaFactory.deactivateCamera(cameraId)
        if (cameraMediaMetadata?.cameraId == cameraId) { // show "Camera disconnected"
            addCameraConnectionLostTextIfAllowed()
        }
    }

    /**
     * Subscription ends the loading phase, so the loading text is removed whatever the camera id
     * and the value.
     */
    override fun onCameraSubscribed(cameraId: String, value: Boolean) {
        CameraMediaFactory.updateSubscribedStatus(cameraId, value)
        removeCameraLoadingText()
    }

    override fun languageJSONData(langJSON: JSONObject) {
        setLangJSONObject(langJSON)
    }

    /**
     * Storing the locale and redrawing the first message shows the current message in the new
     * language, using the resource ids kept in mTextMessageResourceList.
     */
    override fun languageChange(locale: Locale) {
        appLocale = locale
        refreshMessageView()
    }

    /**
     * Remove-then-add keeps each id at most once; high priority puts it first, the shown slot.
     * Example: with [loading], adding camera_disabled_by_pilot as high priority gives
     * [camera_disabled_by_pilot, loading], while adding loading again gives [loading].
     */
    private fun addTextToMessageView(@StringRes message: Int, isHighPriority: Boolean = false) {
        mTextMessageResourceList.remove(message) // each message is listed once
        if (isHighPriority) {
            mTextMessageResourceList.add(0, message)
        } else {
            mTextMessageResourceList.add(message)
        }
        refreshMessageView()
    }

    private fun removeTextFromMessageView(@StringRes message: Int) {
        mTextMessageResourceList.remove(message)
        refreshMessageView()
    }

    /**
     * Runs on the UI thread because camera and venue callbacks can call it from other threads; the
     * message view and the video container always get opposite hideOrShow flags.
     */
    private fun refreshMessageView() {
        runOnUiThread {
            if (mTextMessageResourceList.isNotEmpty()) {
                activity_media_video_container_fragment?.let {
                    it.hideOrShow(true)
                }
                retrieveMessageView()?.apply {
                    // Only the first entry is shown; its resource entry name is upper-cased to
                    // form the JSON language key, so R.string.loading looks up "LOADING", with the
                    // resource string as default.
                    val messageBase = mTextMessageResourceList[0]
                    val s = getString(messageBase)
                    val endOfId =
                        this.resources.getResourceEntryName(messageBase).uppercase(Locale.getDefault())
                    val newText = getJSONStringWithDefault(endOfId, s)
                    text = newText
                    hideOrShow(false)
                }
            } else {
                activity_media_video_container_fragment?.let {
                    it.hideOrShow(false)
                }
                retrieveMessageView()?.hideOrShow(true)
            }
        }
    }

    /**
     * replace under FRAGMENT_RECEIVER_TAG keeps a single video fragment in the container, which
     * retrieveVideoFragment later finds by that tag.
     */
    protected fun addOrReplaceVideoFragment(url: String = "") {
        val videoViewerFragment = VideoViewerFragment.newInstance(
            VideoViewer(
                url,
                BuildConfig.LATENCY,
                BuildConfig.LATENCY_RTPJITTER
            )
        )
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.activity_media_video_container_fragment,
                videoViewerFragment,
                FRAGMENT_RECEIVER_TAG
            )
            .commit()
    }

    protected fun removeVideoFragment() {
        retrieveVideoFragment()?.let { videoFragment ->
            supportFragmentManager.beginTransaction().remove(videoFragment).commit()
        }
    }

    /**
     * Detach keeps the fragment instance so launchCameraVideo can reattach it with a new URL;
     * commitAllowingStateLoss lets this run from the posted call even after the state has been
     * saved.
     */
    protected fun detachVideoFragment() {
        retrieveVideoFragment()?.let { videoFragment ->
            supportFragmentManager.beginTransaction().detach(videoFragment)
                .commitAllowingStateLoss()
        }
        removeCameraConnectionLostText()
    }

    protected fun attachVideoFragment() {
        retrieveVideoFragment()?.let { videoFragment ->
            supportFragmentManager.beginTransaction().attach(videoFragment)
                .commitAllowingStateLoss()
        }
    }

    private fun retrieveVideoFragment() = supportFragmentManager
        .findFragmentByTag(FRAGMENT_RECEIVER_TAG) as VideoViewerFragment?

    fun launchCameraVideo() {
        cameraMediaMetadata?.let { cameraMediaMetadata ->
            Timber.d("video media: ${cameraMediaMetadata.videoUrl}")
            retrieveVideoFragment()
                ?.apply {
                    assignNewVideoUrl(cameraMediaMetadata.videoUrl)
                    if (isDetached) {
                        this@MediaTransceiverActivity.attachVideoFragment()
                    }
                }
                ?: run {
                    addOrReplaceVideoFragment(cameraMediaMetadata.videoUrl)
                }

            // An index of -1 means the factory does not list this camera as available: a
            // subscribed camera then gets the connection-lost text, an unsubscribed one the
            // loading text.
            if (CameraMediaFactory
                .getCameraMediaIndex(cameraMediaMetadata.cameraId) == -1
            ) { // Camera not available
                if (CameraMediaFactory.getSubscribedStatus(cameraMediaMetadata.cameraId)) {
                    addCameraConnectionLostTextIfAllowed()
                } else {
                    addCameraLoadingTextIfAllowed()
                }
            } else {
                removeCameraConnectionLostText()
            }
        }
    }

    /**
     * allowAddCameraLostText is false while the camera is inhibited, which blocks this and the
     * loading text so the pilot message stays alone in the list.
     */
    private fun addCameraConnectionLostTextIfAllowed() {
        if (allowAddCameraLostText) {
            addTextToMessageView(R.string.camera_connection_lost)
            refreshMessageView()
        }
    }

    private fun removeCameraConnectionLostText() {
        removeTextFromMessageView(R.string.camera_connection_lost)
        refreshMessageView()
    }

    private fun addCameraLoadingTextIfAllowed() {
        if (allowAddCameraLostText) {
            addTextToMessageView(R.string.loading)
            refreshMessageView()
        }
    }

    private fun removeCameraLoadingText() {
        removeTextFromMessageView(R.string.loading)
        refreshMessageView()
    }

    /**
     * The flag is cleared before the texts change so no later callback can add connection-lost or
     * loading text; the pilot message goes first and the fragment is removed.
     */
    override fun inhibitCamera() {
        activity_media_debug_view.setDebugText("Inhibit camera")
        allowAddCameraLostText = false
        removeTextFromMessageView(R.string.camera_connection_lost)
        addTextToMessageView(R.string.camera_disabled_by_pilot, true)
        refreshMessageView()
        removeVideoFragment()
    }

    /**
     * Re-enables the connection texts and removes the pilot message; no fragment is created here,
     * launchCameraVideo or onResume does that.
     */
    override fun uninhibitCamera() {
        activity_media_debug_view.setDebugText("Uninhibit camera")
        allowAddCameraLostText = true
        removeTextFromMessageView(R.string.camera_disabled_by_pilot)
        refreshMessageView()
    }

    override fun disableEntertainmentsControls() {
        activity_media_debug_view.setDebugText("Disable entertainments controls")
    }

    override fun enableEntertainmentsControls() {
        activity_media_debug_view.setDebugText("Enable entertainments controls")
    }

    override fun pauseEntertainmentsOverride() {
        activity_media_debug_view.setDebugText("Pause entertainments")
    }

    override fun resumeEntertainmentsOverride() {
        activity_media_debug_view.setDebugText("Resume entertainments")
    }

    override fun playMedia() {
        activity_media_debug_view.setDebugText("State media : Play")
    }

    override fun pauseMedia() {
        activity_media_debug_view.setDebugText("State media : Pause")
    }

    /**
     * Exit is the only media command here that does more than log to the debug view: it closes the
     * activity.
     */
    override fun exitMedia() {
        activity_media_debug_view.setDebugText("State media : Exit")
        finish()
    }

    override fun previousMedia() {
        activity_media_debug_view.setDebugText("State media : Previous")
    }

    override fun nextMedia() {
        activity_media_debug_view.setDebugText("State media : Next")
    }

    override fun jumpMedia(mediaName: String) {
        activity_media_debug_view.setDebugText("State media : Jump")
    }

    override fun jumpAndInitPlay(mediaName: String) {
        activity_media_debug_view.setDebugText("State media : JumpAndInitPlay")
    }

    /**
     * The old and new states and the video are not used; each change posts the same runnable to
     * the UI thread.
     */
    override fun onChangeVideoState(
        oldState: VideoState,
        newState: VideoState,
        video: VideoViewerFragment.VIDEO
    ) {
        runOnUiThread(MediaTransceiverVideoStateRunnable)
    }

    /**
     * Readable from outside but written only by the overlay callbacks below.
     */
    var isOverlayVisible = false
        private set

    /**
     * The home-overlay bit test on overlayStatus decides whether orientation is unlocked, and only
     * on devices that are not tablets.
     */
    override fun onOverlayOpened(overlayStatus: Int) {
        isOverlayVisible = true
        if ((overlayStatus and OverlayStatusChange.VALOverlayValues.VENUE_HOME.overlayMask == 1)) {
            if (VenueAppLibrary.getApp().deviceInfo.deviceKind != TargetDeviceKind.TABLET) {
                @Suppress("ucheck")
                super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            }
        }
    }

    /**
     * Any overlay close relocks to sensor landscape, the same mode set in onCreate.
     */
    override fun onOverlayClosed() {
        isOverlayVisible = false
        @Suppress("ucheck")
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
    }

    override fun onGcbTouchActionDown() {
    }

    override fun onGcbTouchActionUp() {
    }

    override fun onFlightPathPercentChanged(percent: Int) {
    }

    override fun onDistanceToDestinationChanged(distanceRemaining: Long) {
        // DO NOTHING
    }

    override fun onTimeToDestinationChanged(timeRemainingInSeconds: Long) {
        // DO NOTHING
    }

    override fun onDestinationAirportChanged(destinationCityName: String) {
        // DO NOTHING
    }

    /**
     * Disconnects before the superclass tears down the activity; with no manager, because
     * permission was never granted, nothing happens.
     */
    override fun onDestroy() {
        mVenueManager?.disconnectVenueAppFramework()

        super.onDestroy()
    }

    /**
     * Gives the id of the layout that is used or contains the main media
     * @return the id of the layout that is primary to the media
     */
    private fun getMainMediaLayoutResId(): Int {
        // Used both as the content view without GCB and as the layout added into the venue layout
        // with GCB.
        return R.layout.activity_media
    }

    companion object {
        /**
         * Same key for saving in onSaveInstanceState and restoring in initViews.
         */
        private const val CAMERA_STATE = "CAMERA_STATE"
        private const val PLAYSTORE_LINK = "market://details?id=com.example.cabinmedia"
        /**
         * Shared by addOrReplaceVideoFragment and retrieveVideoFragment; a fragment added under
         * another tag would not be found by remove, detach, attach or launchCameraVideo.
         */
        private const val FRAGMENT_RECEIVER_TAG = "FRAGMENT_RECEIVER_TAG"
    }
}
