/*
 * Hosts an interaction fragment over a camera video screen. It forwards camera availability,
 * flight data, locale and control enable or disable events from the base activity to that
 * fragment. It also turns the fragment's callbacks (camera pick, share command, toolbar and drawer
 * state, back press) into actions on the base activity or the venue manager. The fragment is
 * created in buildInteractionView, and until then every forward is a safe call that does nothing.
 * The selected camera in cameraMediaMetadata is shared state: it is set by a camera click, cleared
 * when the camera drawer opens, and read when sharing.
 */
package com.velsatec.aviation.services.controller

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velsatec.aviation.display.ControllerInteractionFragment
import com.velsatec.aviation.display.NavigationCameraViewsClickListener
import com.velsatec.aviation.display.views.CommandButton
import com.velsatec.aviation.factory.CameraMediaFactory
import com.velsatec.aviation.model.CameraMediaMetadata
import com.velsatec.aviation.resources.DebugView
import com.velsatec.aviation.resources.DrawerState
import com.velsatec.aviation.resources.ToolbarState
import com.velsatec.aviation.resources.appLocale
import com.velsatec.aviation.services.MediaTransceiverActivity
import com.velsatec.aviation.services.venue.VenueManager
import com.galtebex.venueapplibrary.share.media.controller.ShareRequest
import com.galtebex.venueapplibrary.share.media.message.MediaType
import java.util.Locale

class MediaControllerActivity : MediaTransceiverActivity(), NavigationCameraViewsClickListener {


    companion object {
        private const val FRAGMENT_INTERACTION_TAG = "FRAGMENT_INTERACTION_TAG"
    }

    override fun buildBackgroundImageView(backgroundImageView: ImageView) {
        backgroundImageView.setImageDrawable(ContextCompat.getDrawable(this, com.dassault.falconskyview.R.drawable.bg_clouds))
    }

    /**
     * Stays null until buildInteractionView runs, so any event that arrives earlier is dropped by
     * the safe calls below.
     */
    private var controllerInteractionFragment: ControllerInteractionFragment? = null

    override fun buildInteractionView(containerView: ViewGroup) {
        //init fragments
        controllerInteractionFragment = ControllerInteractionFragment.newInstance(
            CameraMediaFactory.getCameraMediaList()
        )
        controllerInteractionFragment?.navigationCameraViewsClickListener = this
        controllerInteractionFragment?.commandsButtonClickListener = { command ->
            when (command) {
                // Only SHARE is acted on, and only while a camera is selected. After the drawer
                // opens and clears the selection, pressing share does nothing until another camera
                // is clicked.
                CommandButton.SHARE -> cameraMediaMetadata?.let { shareCamera(it) }
                else -> {}
            }
        }
        controllerInteractionFragment?.flightInfoClickListener = {
            mVenueManager?.toggleFlightInfo()
        }
        controllerInteractionFragment?.toolbarStateChangeListener = { toolbarState ->
            when (toolbarState) {
                // A toolbar that has finished showing, or a disabled UI, brings the gcb up. A
                // finished hide removes it only when no overlay is visible, so an open overlay
                // keeps the gcb on screen.
                ToolbarState.SHOW_FINISH,
                ToolbarState.SHOW_UI_DISABLE -> showGcb()
                ToolbarState.HIDE_FINISH -> if (!isOverlayVisible) hideGcb()
                else -> {}
            }
        }
        controllerInteractionFragment?.cameraMenuDrawerStateListener = { toolbarState ->
            when (toolbarState) {
                // Opening the camera menu drawer stops the running video and drops the selection.
                // The selection has to be cleared so a stale camera cannot be shared.
                DrawerState.DRAWER_OPEN -> {
                    removeVideoFragment()
                    this@MediaControllerActivity.cameraMediaMetadata = null
                }
                else -> {}
            }
        }
        // Replacing with a tag swaps out whatever fragment is already in the container. The commit
        // is not immediate, so the fragment's views may not exist yet when this returns.
        controllerInteractionFragment?.let { it ->
            supportFragmentManager.beginTransaction().replace(containerView.id, it, FRAGMENT_INTERACTION_TAG).commit()
        }
    }

    override fun onResumeFragments() {
        super.onResumeFragments()

        //check for language updates
        appLocale = mVenueManager?.getVenueLanguage() ?: appLocale

        //update all view that contains language
        controllerInteractionFragment?.appLocaleChange()
    }

    override fun retrieveMessageView(): TextView? {
        return controllerInteractionFragment?.getMessageView()
    }

    override fun onCameraAccessible(cameraId: String) {
        super.onCameraAccessible(cameraId)
        // Each of the three camera state changes refreshes that camera's menu entry. An id the
        // factory does not know yields null and is ignored.
        val cameraMedia = CameraMediaFactory.getCameraMedia(cameraId)
        cameraMedia?.let {
            controllerInteractionFragment?.changeCameraMenuData(it)
        }
    }

    override fun onCameraInaccessible(cameraId: String) {
        super.onCameraInaccessible(cameraId)
        val cameraMedia = CameraMediaFactory.getCameraMedia(cameraId)
        cameraMedia?.let {
            controllerInteractionFragment?.changeCameraMenuData(it)
        }
    }

    override fun onCameraDeactivated(cameraId: String) {
        super.onCameraDeactivated(cameraId)
        val cameraMedia = CameraMediaFactory.getCameraMedia(cameraId)
        cameraMedia?.let {
            controllerInteractionFragment?.changeCameraMenuData(it)
        }
    }

    override fun onCameraSubscribed(cameraId: String, value: Boolean) {
        super.onCameraSubscribed(cameraId, value)
    }

    /**
     * Both flags are constant true for this screen, so the gcb and an initial video fragment are
     * always requested from the base activity.
     */
    override fun containsGcb(): Boolean {
        return true
    }

    override fun createVideoFragmentAtStart(): Boolean {
        return true
    }

    override fun languageChange(locale: Locale) {
        super.languageChange(locale)
        //update all view that contains language
        controllerInteractionFragment?.appLocaleChange()
    }

    override fun nameScreen(): String {
        return "MediaController"
    }

    override fun onCameraViewClick(cameraId: String) {
        val cameraMedia = CameraMediaFactory.getCameraMedia(cameraId)
        cameraMedia?.let {
            // The selection is stored before launchCameraVideo is called, so it is already in
            // place when the video starts, and a later SHARE can use it.
            cameraMediaMetadata = it
            launchCameraVideo()

            (findViewById<DebugView>(com.velsatec.aviation.camera.R.id.activity_media_debug_view)).setDebugText("Manual camera selection: - cameraId:" + it.cameraId + " - cameraUrl:" + it.videoUrl)
        }
    }

    override fun onGcbTouchActionDown() {
        controllerInteractionFragment?.showToolbarImmediatelyAndHideAfter4SecondsIfInVideoMode()
    }

    /**
     * This and the next three overrides pass flight progress straight to the fragment, unchanged.
     */
    override fun onTimeToDestinationChanged(timeRemainingInSeconds: Long) {
        controllerInteractionFragment?.setTimeToDestination(timeRemainingInSeconds)
    }

    override fun onDistanceToDestinationChanged(distanceRemaining: Long) {
        controllerInteractionFragment?.setDistanceToDestination(distanceRemaining)
    }

    override fun onFlightPathPercentChanged(percent: Int) {
        controllerInteractionFragment?.setFlightPathPercent(percent)
    }

    override fun onDestinationAirportChanged(destinationCityName: String) {
        controllerInteractionFragment?.setDestinationCity(destinationCityName)
    }

    override fun inhibitCamera() {
        super.inhibitCamera()
        controllerInteractionFragment?.showSelectionMenu()
    }

    /**
     * Disabling updates the fragment before the base class, and enabling reverses that order, so
     * the two paths mirror each other.
     */
    override fun disableEntertainmentsControls() {
        controllerInteractionFragment?.disableControllerUI()
        controllerInteractionFragment?.disableCameraButtons()
        super.disableEntertainmentsControls()
    }

    override fun enableEntertainmentsControls() {
        super.enableEntertainmentsControls()
        controllerInteractionFragment?.enableCameraButtons()
        controllerInteractionFragment?.enableControllerUI()
    }

    override fun mediaSharedAllowedChange(mediaSharedIsAllowed: Boolean) {
        if (mediaSharedIsAllowed) {
            controllerInteractionFragment?.enableMediaShare()
        } else {
            controllerInteractionFragment?.disableMediaShare()
        }
    }

    private fun shareCamera(camera: CameraMediaMetadata) {
        // A camera with an empty video URL produces no request. The request carries the CAMERA
        // type and camera id, a fixed receiver app id and activity name, and a preselected
        // language.
        if (camera.videoUrl.isNotEmpty()) {
            val shareRequest =
                ShareRequest(MediaType.CAMERA, camera.cameraId)
            shareRequest.appId = "com.dassault.falconskyview"
            shareRequest.activityName = "group.com.dassault.venue.Receiver"
            shareRequest.setLanguagePreSelected(true)
            mVenueManager?.shareMedia(shareRequest)
        }
    }

    override fun onBackPressed() {
        // The base back handling runs only when the fragment returns true. A false result, or a
        // missing fragment (null compared with true), means the back press is ignored.
        if (controllerInteractionFragment?.onBackPressed() == true) {
            super.onBackPressed()
        }
    }
}
