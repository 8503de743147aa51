/*
 * Shows a live camera video in landscape and lets outside requests pick which configured camera
 * plays. In onCreate, a MediaIntentManager is built around an anonymous builder that maps each
 * request to a playlist index, a playlist and camera metadata. Its mediaAction callback stores the
 * chosen camera in the inherited cameraMediaMetadata and launches the video. Lifecycle and
 * navigation callbacks then feed that manager: resume publishes the initial state and runs the
 * pending action, and previous, next and jump define a new media key before calling doMediaAction.
 * Pause publishes OVERRIDE when flagged, and destroy publishes IDLE.
 */
package com.velsatec.aviation.services.receiver

import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dassault.falconskyview.R
import com.velsatec.aviation.camera.VideoViewerFragment
import com.velsatec.aviation.camera.states.VideoState
import com.velsatec.aviation.factory.CameraMediaFactory
import com.velsatec.aviation.model.CameraMediaMetadata
import com.velsatec.aviation.model.MediaRequest
import com.velsatec.aviation.resources.DebugView
import com.velsatec.aviation.services.MediaTransceiverActivity
import com.velsatec.aviation.services.venue.MediaIntentManager
import com.velsatec.aviation.services.venue.MediaIntentReceiverBuilder
import com.galtebex.venueapplibrary.share.media.message.MediaPlayerState
import com.galtebex.venueapplibrary.share.media.message.PlaylistMetadata
import timber.log.Timber

class MediaReceiverActivity : MediaTransceiverActivity() {

    // Media builder
    private var cameraMediaIntentManager: MediaIntentManager<CameraMediaMetadata>? = null

    // Override flag
    private var mCameraOverride: Boolean = false

    /**
     * Filled lazily by retrieveMessageView and then reused, so onCreate and buildInteractionView
     * work with the same TextView instance.
     */
    private var mMessageView: TextView? = null

    /**
     * The background is a plain black color drawable rather than an image.
     */
    override fun buildBackgroundImageView(backgroundImageView: ImageView) {
        backgroundImageView.setImageDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.black)))
    }

    /**
     * Adds the message view only when retrieveMessageView yields one.
     */
    override fun buildInteractionView(containerView: ViewGroup) {
        val messageView = retrieveMessageView()
        if (messageView != null)
            containerView.addView(messageView)
    }

    /**
     * Retrieve MessageView
     */
    override fun retrieveMessageView(): TextView? {
        // Inflated once with no parent, which leaves it free to be added to the container later;
        // the cast requires the layout root to be a TextView.
        if (mMessageView == null) {
            mMessageView = layoutInflater.inflate(R.layout.message_view, null) as TextView
        }
        return mMessageView
    }

    /**
     * The manager is created before super.onCreate and is initialized with the launch intent only
     * after it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // All medialReceiver are in landscape mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)

        // Retrieve MessageView
        mMessageView = retrieveMessageView()

        // These callbacks translate a MediaRequest into an index, a playlist and the camera data
        // that the manager publishes and acts on.
        cameraMediaIntentManager = MediaIntentManager(object : MediaIntentReceiverBuilder<CameraMediaMetadata> {

            override fun defineMediaMetadataIndex(mediaRequest: MediaRequest): Int {
                var index = CameraMediaFactory.getCameraMediaIndex(mediaRequest.mediaId.toString())
                // An id that the factory does not know gives -1, which falls back to the first
                // entry; for example, an unlisted camera id selects index 0.
                if (index == -1) {
                    index = 0
                }
                Timber.d("Playlist index selected : $index")
                return index
            }

            override fun buildMediaMetadataPlayList(mediaRequest: MediaRequest): Array<PlaylistMetadata?> {

                var i = 0
                val cameras = CameraMediaFactory.getConfiguredCamerasMediaList()

                // The array has one slot per configured camera, filled in list order with the
                // camera id and a title built from the camera's name; an empty camera list yields
                // an empty playlist.
                val mediaMetadataList = arrayOfNulls<PlaylistMetadata>(cameras.size)
                for (camera: CameraMediaMetadata in cameras) {
                    mediaMetadataList[i] = PlaylistMetadata(camera.cameraId)
                    mediaMetadataList[i]?.title = getString(R.string.camera_metadata_tile_name, CameraMediaFactory.getCameraNameFromId(camera.cameraId,resources))
                    i++
                }
                Timber.d("Playlist created : " + mediaMetadataList.size)
                return mediaMetadataList
            }

            override fun retrieveMediaData(mediaRequest: MediaRequest): CameraMediaMetadata? {
                // Only the media type "CAMERA" resolves to camera data; any other type returns
                // null.
                when ((mediaRequest.mediaType)) {
                    ("CAMERA") -> {
                        return CameraMediaFactory.getCameraMedia(mediaRequest.mediaId)
                    }
                    else -> return null
                }
            }

            override fun mediaAction(mediaData: CameraMediaMetadata?) {
                runOnUiThread {
                    // Runs on the UI thread because it updates the debug view and starts video; a
                    // null camera is ignored.
                    if ((mediaData != null)) {
                        val cameraMetadata = mediaData as CameraMediaMetadata
                        findViewById<DebugView>(com.velsatec.aviation.camera.R.id.activity_media_debug_view).setDebugText("Change camera - cameraId: ${cameraMetadata.cameraId} - mediaUrl: ${cameraMetadata.videoUrl}")
                        cameraMediaMetadata = cameraMetadata
                        launchCameraVideo()
                    }
                }
            }
        })

        super.onCreate(savedInstanceState)

        this@MediaReceiverActivity.cameraMediaIntentManager?.initialize(intent)
    }

    /**
     * A new intent sent to the running activity re-initializes the manager with that intent's
     * request.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        this@MediaReceiverActivity.cameraMediaIntentManager?.initialize(intent)
    }

    /**
     * Publishes the initial playing status through the venue's media receiver manager and runs the
     * pending media action. It then clears the override flag for the next pause.
     */
    override fun onResume() {
        super.onResume()
        cameraMediaIntentManager?.initPlayingStatusAndPublish(mVenueManager?.getMediaReceiverManager())
        cameraMediaIntentManager?.doMediaAction()
        mCameraOverride = false
    }

    override fun onPause() {
        // The flag is set only by pauseEntertainmentsOverride, so OVERRIDE is published only when
        // that override caused this pause; other pauses publish nothing.
        if (mCameraOverride) {
            cameraMediaIntentManager?.updatePlayingStatusAndPublish(MediaPlayerState.OVERRIDE)
        }
        super.onPause()
    }

    override fun onDestroy() {
        // Any exception here is dropped, so that super.onDestroy still runs.
        try {
            cameraMediaIntentManager?.updatePlayingStatusAndPublish(MediaPlayerState.IDLE)
            cameraMediaIntentManager?.deleteActiveMedia()
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * When the camera becomes accessible, the media list is republished with the current camera
     * and its index; without a current camera nothing is published.
     */
    override fun onCameraAccessible(cameraId: String) {
        super.onCameraAccessible(cameraId)
        cameraMediaMetadata?.let {
            cameraMediaIntentManager?.defineNewMediaListAndPublish(MediaIntentManager.MediaIndex<CameraMediaMetadata>().also { mediaIndex ->
                mediaIndex.mediaMetadata = it
                mediaIndex.index = CameraMediaFactory.getCameraMediaIndex(it.cameraId)
            })
        }
    }

    /**
     * Same republishing as onCameraAccessible, triggered when the camera becomes inaccessible.
     */
    override fun onCameraInaccessible(cameraId: String) {
        super.onCameraInaccessible(cameraId)
        cameraMediaMetadata?.let {
            cameraMediaIntentManager?.defineNewMediaListAndPublish(MediaIntentManager.MediaIndex<CameraMediaMetadata>().also { mediaIndex ->
                mediaIndex.mediaMetadata = it
                mediaIndex.index = CameraMediaFactory.getCameraMediaIndex(it.cameraId)
            })
        }
    }

    /**
     * Same republishing as onCameraAccessible, triggered when the camera is deactivated.
     */
    override fun onCameraDeactivated(cameraId: String) {
        super.onCameraDeactivated(cameraId)
        cameraMediaMetadata?.let {
            cameraMediaIntentManager?.defineNewMediaListAndPublish(MediaIntentManager.MediaIndex<CameraMediaMetadata>().also { mediaIndex ->
                mediaIndex.mediaMetadata = it
                mediaIndex.index = CameraMediaFactory.getCameraMediaIndex(it.cameraId)
            })
        }
    }

    override fun uninhibitCamera() {
        super.uninhibitCamera()
        cameraMediaMetadata?.let {
            val videoUrl = it.videoUrl
            // The video fragment is only re-added when the current camera has a non-empty URL.
            if (videoUrl != null && videoUrl.isNotEmpty()) {
                addOrReplaceVideoFragment(videoUrl)
            }
        }
    }

    override fun pauseEntertainmentsOverride() {
        super.pauseEntertainmentsOverride()
        // This is read in onPause to report OVERRIDE instead of staying silent.
        mCameraOverride = true
    }

    override fun previousMedia() {
        super.previousMedia()
        cameraMediaMetadata?.let {
            // A null result from the factory leaves the current camera in place and publishes
            // nothing.
            CameraMediaFactory.getPreviousCameraMedia(it)?.let { cameraMedia ->
                cameraMediaIntentManager?.let { intentManager ->
                    intentManager.defineMediaKeyAndPublish(MediaIntentManager.MediaIndex<CameraMediaMetadata>().also { mediaIndex ->
                        mediaIndex.mediaMetadata = cameraMedia
                        mediaIndex.index = CameraMediaFactory.getCameraMediaIndex(cameraMedia.cameraId)
                    })
                    // Publishing the key first means the manager holds the new camera when
                    // doMediaAction runs.
                    intentManager.doMediaAction()
                }
            }
        }
    }

    override fun nextMedia() {
        super.nextMedia()
        cameraMediaMetadata?.let {
            // Mirrors previousMedia, but asks the factory for the next camera.
            CameraMediaFactory.getNextCameraMedia(it)?.let { cameraMedia ->
                cameraMediaIntentManager?.let { intentManager ->
                    intentManager.defineMediaKeyAndPublish(MediaIntentManager.MediaIndex<CameraMediaMetadata>().also { mediaIndex ->
                        mediaIndex.mediaMetadata = cameraMedia
                        mediaIndex.index = CameraMediaFactory.getCameraMediaIndex(cameraMedia.cameraId)
                    })
                    intentManager.doMediaAction()
                }
            }
        }
    }

    override fun jumpMedia(mediaName: String) {
        super.jumpMedia(mediaName)
        cameraMediaIntentManager?.let {
            // The index comes straight from getCameraMediaIndex, so an unknown name is not mapped
            // to 0 as it is in defineMediaMetadataIndex.
            it.defineMediaKeyAndPublish(MediaIntentManager.MediaIndex<CameraMediaMetadata>().also { mediaIndex ->
                mediaIndex.mediaMetadata = CameraMediaFactory.getCameraMedia(mediaName)
                mediaIndex.index = CameraMediaFactory.getCameraMediaIndex(mediaName)
            })
            it.doMediaAction()
        }
    }

    override fun jumpAndInitPlay(mediaName: String) {
        super.jumpAndInitPlay(mediaName)
        cameraMediaIntentManager?.let {
            // Jumping can happen before onResume has initialized the receiver manager, so it is
            // initialized here on demand.
            if (!it.isMediaReceiverManagerInitialized()) {
                it.initPlayingStatusAndPublish(mVenueManager?.getMediaReceiverManager())
            }
            // Uses the publish-all variant, unlike jumpMedia.
            it.defineMediaKeyAndPublishAll(MediaIntentManager.MediaIndex<CameraMediaMetadata>().also { mediaIndex ->
                mediaIndex.mediaMetadata = CameraMediaFactory.getCameraMedia(mediaName)
                mediaIndex.index = CameraMediaFactory.getCameraMediaIndex(mediaName)
            })
            it.doMediaAction()
        }
    }

    override fun onChangeVideoState(oldState: VideoState, newState: VideoState, video: VideoViewerFragment.VIDEO) {
        super.onChangeVideoState(oldState, newState, video)
        // Only the PLAYING state is published; every other video state is passed to super and
        // otherwise ignored.
        when (newState) {
            VideoState.PLAYING -> cameraMediaIntentManager?.updatePlayingStatusAndPublish(MediaPlayerState.PLAYING)
            else -> {
            }
        }
    }

    /**
     * No video fragment is created at start; playback begins from a media action or from
     * uninhibitCamera.
     */
    override fun createVideoFragmentAtStart(): Boolean {
        return false
    }

    /**
     * Returns false, so this screen reports that it contains no Gcb.
     */
    override fun containsGcb(): Boolean {
        return false
    }

    /**
     * Fixed screen name that the base activity receives through nameScreen.
     */
    override fun nameScreen(): String {
        return "MediaReceiver"
    }
}
