/*
 * Hosts up to four live video views on one screen, each backed by a VideoController stored under a
 * VIDEO slot in a concurrent map. The factory methods put the maximum and starting view counts,
 * and optional VideoViewer sources, in the arguments bundle. onCreate picks H.264 decoders and
 * builds the starting controllers, and onCreateView inflates a layout chosen by the controller
 * count and attaches each TextureView to its controller. Adding, removing or replacing a view runs
 * through AsyncVideoControllerActionTask, and refreshCamerasViews rebuilds the layout and plays
 * again once surfaces are ready. Lifecycle callbacks pause playback, detach surfaces and finally
 * release pipelines, while toggleFullSizeVideo animates one view to full size by moving two layout
 * guidelines.
 */
package com.velsatec.aviation.camera

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Bundle
import android.transition.TransitionManager
import android.util.Log
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment

import com.velsatec.aviation.camera.controller.AsyncVideoControllerActionTask
import com.velsatec.aviation.camera.controller.VideoController
import com.velsatec.aviation.camera.listeners.PipelineErrorListener
import com.velsatec.aviation.camera.listeners.RecordListener
import com.velsatec.aviation.camera.listeners.SnapshotListener
import com.velsatec.aviation.camera.listeners.ThumbnailListener
import com.velsatec.aviation.camera.listeners.TimeLapseListener
import com.velsatec.aviation.camera.listeners.VideoStateListener
import com.velsatec.aviation.camera.video.R

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

/**
 * Main method : [VideoViewerFragment.newInstance]
 */
class VideoViewerFragment : Fragment() {

    /**
     * Fixed slots for up to four views. A slot's ordinal is its position, so VIDEO_A is position 0
     * and VIDEO_D is position 3, and each slot maps to its own surface, background and layer view
     * ids below.
     */
    enum class VIDEO {
        VIDEO_A,
        VIDEO_B,
        VIDEO_C,
        VIDEO_D;

        companion object {
            /**
             * Slot used by every per-view method when the caller names none.
             */
            val DEFAULT_VIDEO : VIDEO = VIDEO_A

            /**
             * Positions 0 to 3 map to the slot with that ordinal, and any larger position falls
             * back to VIDEO_A, e.g. 5 gives VIDEO_A. Add and remove pass the map size here, which
             * assumes the slots in use run from VIDEO_A without gaps.
             */
            fun getVideoFromPosition(position: Int) : VIDEO {
                return if(position < values().size) values()[position] else VIDEO_A
            }
        }
    }

    /**
     * Side of the screen a slot occupies in the current layout. A slot can hold two sides, such as
     * TOP and START for the upper left of four views. UNKNOWN sets no guideline, so the end
     * keyframe stays equal to the start one.
     */
    private enum class LOCATION {
        TOP,
        BOTTOM,
        START,
        END,
        UNKNOWN
    }

    /**
     * Count of controllers in the map, which selects the layout resource and the full-size
     * placement rules; it changes as views are added, removed or cleared.
     */
    val numberCamerasViews : Int
        get() {
            return mVideoControllerList.size
        }

    /**
     * Entries are changed inside the AsyncVideoControllerActionTask actions and read by surface
     * and lifecycle callbacks. A slot absent from the map turns every per-view method into a
     * no-op.
     */
    internal val mVideoControllerList = ConcurrentHashMap<VIDEO, VideoController>()
    /**
     * True while one view is maximised. toggleFullSizeVideo flips it, while refreshCamerasViews
     * and assignLayerView reset it to false without animating.
     */
    private var mFullSizeVideoMode : Boolean = false
    /**
     * Keyframes cloned from the current base layout: start is the normal grid, and end has
     * guidelines moved for one view. Both stay null until full-size mode is first entered.
     */
    private var mConstraintStartKeyFrame : ConstraintSet? = null
    private var mConstraintEndKeyFrame : ConstraintSet? = null
    /**
     * Names of every decoder reporting an AVC type. It is filled as a side effect of
     * getMainH264VideoDecoderName and read by getSecondaryH264VideoDecoderName, so the main lookup
     * must run first.
     */
    private var mH264DecoderAvailable : HashSet<String> = HashSet()
    /**
     * Starts true, so the first onResume plays directly. It is cleared when any surface is
     * destroyed and recomputed whenever one becomes available.
     */
    internal var mAllVideoViewsConnected : Boolean = true
    /**
     * VIDEO_A gets the main decoder and B to D get the secondary one, both in onCreate and in
     * replaceCameraView.
     */
    internal var mMainH264DecoderName : String? = null // Supposed to be hardware or best
    internal var mSecondaryH264DecoderName : String? = null // Supposed to be software for simultaneous use

    /**
     * Wraps the activity in one forwarder per listener type and controller, passing the controller
     * and its slot so callbacks can tell which view fired. Each type has its own try, so an
     * activity lacking one interface logs a warning and still gets the others. The cast only runs
     * inside the loop, so an empty map checks and logs nothing, and a null activity casts to null
     * and is skipped.
     */
    internal fun attachActivityListeners() {
        try {
            mVideoControllerList.forEach { (video, controllerView) -> (this.activity as VideoStateListener?)?.let { listener -> controllerView?.setVideoStateListener(VideoStateListenerForwarder(listener, controllerView, video)) } }
        }
        catch (e: ClassCastException) {
            Log.w(TAG, "${this.activity} must implement VideoStateListener")
        }
        try {
            mVideoControllerList.forEach { (video, controllerView) -> (this.activity as SnapshotListener?)?.let { listener -> controllerView?.setSnapshotListener(SnapshotListenerForwarder(listener, controllerView, video)) } }
        }
        catch (e: ClassCastException) {
            Log.w(TAG, "${this.activity} must implement SnapshotListener")
        }
        try {
            mVideoControllerList.forEach { (video, controllerView) -> (this.activity as ThumbnailListener?)?.let { listener -> controllerView?.setThumbnailListener(ThumbnailListenerForwarder(listener, controllerView, video)) } }
        }
        catch (e: ClassCastException) {
            Log.w(TAG, "${this.activity} must implement ThumbnailListener")
        }
        try {
            mVideoControllerList.forEach { (video, controllerView) -> (this.activity as RecordListener?)?.let { listener -> controllerView?.setRecordListener(RecordListenerForwarder(listener, controllerView, video)) } }
        }
        catch (e: ClassCastException) {
            Log.w(TAG, "${this.activity} must implement RecordListener")
        }
        try {
            mVideoControllerList.forEach { (video, controllerView) -> (this.activity as TimeLapseListener?)?.let { listener -> controllerView?.setTimeLapseListener(TimeLapseListenerForwarder(listener, controllerView, video)) } }
        }
        catch (e: ClassCastException) {
            Log.w(TAG, "${this.activity} must implement TimeLapseListener")
        }
        try {
            mVideoControllerList.forEach { (video, controllerView) -> (this.activity as PipelineErrorListener?)?.let { listener -> controllerView?.setErrorListener(PipelineErrorListenerForwarder(listener, controllerView, video)) } }
        }
        catch (e: ClassCastException) {
            Log.w(TAG, "${this.activity} must implement PipelineErrorListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "Create video fragment")
        // Without arguments nothing is created. The count read here is the starting count, which
        // buildBundle has already capped at the maximum and at 4.
        arguments?.let { bundle ->
            val maxViewsNumber = bundle.getInt(NUMBER_START_CAMERA_VIEWS_TAG, 0)

            // Retrieve hardware decoder to use
            mMainH264DecoderName = getMainH264VideoDecoderName()
            Log.d(TAG, "Retrieve main H264 codec Android decoder : $mMainH264DecoderName")
            // Must follow the main lookup, since it reads the decoder set that lookup fills.
            mSecondaryH264DecoderName = getSecondaryH264VideoDecoderName()
            Log.d(TAG, "Retrieve secondary H264 codec Android decoder : $mSecondaryH264DecoderName")

            // Create as many VideoController objects than the parameter said
            if(maxViewsNumber > 0)
                // Controllers are created in slot order up to the starting count, e.g. a count of
                // 3 fills A, B and C. A count of 0 or less leaves the map empty, and the empty
                // layout is then used.
                mVideoControllerList[VIDEO.VIDEO_A] = VideoController(VIDEO.VIDEO_A.toString(), mMainH264DecoderName)
            if(maxViewsNumber > 1)
                mVideoControllerList[VIDEO.VIDEO_B] = VideoController(VIDEO.VIDEO_B.toString(), mSecondaryH264DecoderName)
            if(maxViewsNumber > 2)
                mVideoControllerList[VIDEO.VIDEO_C] = VideoController(VIDEO.VIDEO_C.toString(), mSecondaryH264DecoderName)
            if(maxViewsNumber > 3)
                mVideoControllerList[VIDEO.VIDEO_D] = VideoController(VIDEO.VIDEO_D.toString(), mSecondaryH264DecoderName)

            // Controllers need a context to init. With no activity or base context they stay
            // uninitialised and no listeners are attached.
            this.activity?.let { mainActivity ->
                mainActivity.baseContext?.let { contextActivity ->
                    if(maxViewsNumber > 0) {
                        // Initialize video urls in different VideoController views
                        for (i in 0 until maxViewsNumber) {
                            // Sources are matched to slots by index. If the array is shorter than
                            // the starting count, e.g. one URL with a count of 2, reading index 1
                            // throws, the catch logs it and VIDEO_B gets an empty VideoViewer. A
                            // failed cast ends the same way.
                            if(bundle.containsKey(VIDEO_VIEWER_TAG)) {
                                // If we retrieve an URL video from the caller, we take it
                                try {
                                    val videoViewers = bundle.getParcelableArray(VIDEO_VIEWER_TAG) as Array<VideoViewer>
                                    Log.d(TAG, "Get video url ${videoViewers[i].url} from fragment builder")
                                    // BEGIN_INCLUDE(asgn_url)
                                    mVideoControllerList[VIDEO.getVideoFromPosition(i)]?.init(contextActivity, videoViewers[i])
                                    // END_INCLUDE(asgn_url)
                                }
                                catch (e: Exception) {
                                    Log.e(TAG, "Parcelable VIDEO_VIEWER_TAG not retrieve correctly", e)
                                    assignEmptyVideo(contextActivity, i)
                                }
                            }
                            else {
                                // Else we assign an empty video
                                assignEmptyVideo(contextActivity, i)
                            }
                        }
                    }

                    // Runs after all inits so every created controller gets the forwarders.
                    attachActivityListeners()
                }
            }
        }
    }

    /**
     * Gives slot i a default VideoViewer so its controller is still initialised when no usable
     * source was passed.
     */
    private fun assignEmptyVideo(contextActivity: Context, i: Int) {
        Log.d(TAG, "Assign empty video urls")
        // BEGIN_INCLUDE(init_empty_video)
        mVideoControllerList[VIDEO.getVideoFromPosition(i)]?.init(contextActivity, VideoViewer())
        // END_INCLUDE(init_empty_video)
    }


    /**
     * Each count has its own layout holding that many surface, background and layer views. Any
     * count other than 1 to 4, including 0 after every view is removed, uses the empty layout.
     */
    private fun retrieveLayoutIdFromNumberCamerasViews() : Int {
        return when(numberCamerasViews) {
            1    -> R.layout.fragment_one_video
            2    -> R.layout.fragment_two_videos
            3    -> R.layout.fragment_three_videos
            4    -> R.layout.fragment_four_videos
            else -> R.layout.fragment_empty_video
        }
    }

    /**
     * The ids here and in the two lookups below must exist in the layout picked for the current
     * count, or findViewById finds no view for them.
     */
    private fun retrieveVideoViewIdFromVideo(video: VIDEO) : Int {
        return when(video) {
            VIDEO.VIDEO_A -> R.id.fragment_video_surface_view_A
            VIDEO.VIDEO_B -> R.id.fragment_video_surface_view_B
            VIDEO.VIDEO_C -> R.id.fragment_video_surface_view_C
            VIDEO.VIDEO_D -> R.id.fragment_video_surface_view_D
        }
    }

    private fun retrieveBackgroundViewIdFromVideo(video: VIDEO) : Int {
        return when(video) {
            VIDEO.VIDEO_A -> R.id.fragment_video_background_view_A
            VIDEO.VIDEO_B -> R.id.fragment_video_background_view_B
            VIDEO.VIDEO_C -> R.id.fragment_video_background_view_C
            VIDEO.VIDEO_D -> R.id.fragment_video_background_view_D
        }
    }

    private fun retrieveLayerViewIdFromVideo(video: VIDEO) : Int {
        return when(video) {
            VIDEO.VIDEO_A -> R.id.fragment_video_layer_view_A
            VIDEO.VIDEO_B -> R.id.fragment_video_layer_view_B
            VIDEO.VIDEO_C -> R.id.fragment_video_layer_view_C
            VIDEO.VIDEO_D -> R.id.fragment_video_layer_view_D
        }
    }

    /**
     * Inflates the layout for the current count and hooks each controller's TextureView. With an
     * initializer, a callback is built that receives every slot whose surface becomes available;
     * without one, surfaces are only attached. When there are no arguments the view is returned
     * with nothing attached.
     */
    private fun buildCamerasViewAndAttachSurfacesToVideoControllers(inflater: LayoutInflater,
                                                                    container: ViewGroup?,
                                                                    surfacesViewsInitialize: (() -> Unit)? = null): View {
        val view = inflater.inflate(retrieveLayoutIdFromNumberCamerasViews(), container, false)

        arguments?.apply {
            // With no controllers no surface will ever report ready, so the initializer runs at
            // once. E.g. refreshing after the last view is removed still calls the caller's finish
            // callback.
            if (surfacesViewsInitialize != null && mVideoControllerList.isEmpty()) {
                surfacesViewsInitialize.invoke()
            }

            // Callback run each time a surface view becomes available, only when an initializer is given
            val surfaceViewCreated = AtomicReference<((VIDEO) -> Unit)?>(null)
            // The callback gets a fresh per-slot map and the very holder it is stored in, so it
            // can reach its own reference.
            surfacesViewsInitialize?.let { initialize ->
                surfaceViewCreated.set(SurfaceViewCreatedCallback(ConcurrentHashMap<VIDEO, Int>(), initialize, surfaceViewCreated, this@VideoViewerFragment, surfacesViewsInitialize, view))
            }

            // Passes null when no initializer was given, so surface events then only update the
            // connected flag.
            attachSurfacesToVideoControllers(view, surfaceViewCreated.get())
        }

        return view
    }

    /**
     * Needs a view built for the current count, since each slot's TextureView is looked up by id
     * inside it. The controller's attachSurfaceView receives the listener below.
     */
    private fun attachSurfacesToVideoControllers(mainVideoView: View, surfaceViewCreated: ((VIDEO) -> Unit)? = null) {
        Log.d(TAG, "Attach surfaces to VideoControllers")
        mVideoControllerList.forEach { (video, controllerView) ->
            // BEGIN_INCLUDE(surface_video)
            val surface = mainVideoView.findViewById<TextureView>(retrieveVideoViewIdFromVideo(video))

            controllerView?.attachSurfaceView(surface, object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                    // Recomputed from every controller, not just this one, so the flag is true
                    // only if each controller's isVideoViewConnected returns true at this moment.
                    mAllVideoViewsConnected = true
                    for((_, innerController) in mVideoControllerList) {
                        if(innerController?.isVideoViewConnected() != true) {
                            mAllVideoViewsConnected = false
                            break
                        }
                    }

                    // Called once per slot as each surface becomes ready, so with several views
                    // the callback runs several times.
                    surfaceViewCreated?.invoke(video)
                }

                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                }

                // Marks the views disconnected so the next onResume reattaches them. Returning
                // true lets the TextureView release the SurfaceTexture itself.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    mAllVideoViewsConnected = false
                    return true
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                }
            })

            // END_INCLUDE(surface_video)
        }
    }

    /**
     * Rebuilds the whole view for the current controller count and plays again once surfaces
     * return. Full-size mode is reset because the new layout starts from the base constraints.
     * Requires the fragment view to exist and to be a ViewGroup.
     */
    internal fun refreshCamerasViews(refreshCameraFinishCallback: () -> Unit) {
        // BEGIN_INCLUDE(refresh_view)
        mFullSizeVideoMode = false
        val container = this.view as ViewGroup
        finalizeSurfaceAllVideos() // Finalize all surfaces before the new view attaches its own
        container.removeAllViews()
        // The labelled lambda is the initializer handed to SurfaceViewCreatedCallback, or run at
        // once when the map is empty. It calls the finish callback, then plays every controller.
        container.addView(buildCamerasViewAndAttachSurfacesToVideoControllers(layoutInflater, container, playAllVideos@{ refreshCameraFinishCallback(); playAllVideos() }))
        // END_INCLUDE(refresh_view)
    }


    // BEGIN_INCLUDE(get_decoder)
    private fun getMainH264VideoDecoderName() : String? {
        // Takes the platform's pick for 1080p AVC decoding as the main decoder and records every
        // AVC decoder name along the way. The set is filled before the emptiness check, so it is
        // ready even when no main name is returned. Any exception is logged and gives null.
        try {
            val codecList = MediaCodecList(MediaCodecList.ALL_CODECS)
            val hardwareH264DecoderName = codecList.findDecoderForFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))

            // Encoders are skipped. A codec counts if any of its supported types contains the AVC
            // MIME string.
            for(codecInfo in codecList.codecInfos) {
                if(!codecInfo.isEncoder) {
                    codecInfo.supportedTypes.forEach { type ->
                        if (type.contains(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                            val nameH264Decoder = codecInfo.name
                            mH264DecoderAvailable.add(nameH264Decoder)
                            Log.d(TAG, "H264 video codec available -> mime: $type decoder: $nameH264Decoder")
                        }
                    }
                }
            }

            // An empty name falls through to the null result, like a failed lookup.
            if (hardwareH264DecoderName.isNotEmpty())
                return hardwareH264DecoderName
        }
        catch (e: Exception) {
            Log.e(TAG, "Can't retrieve the hardware video H.264 decoder.", e)
        }

        return null
    }

    /**
     * When the main name contains the given decoder string, VIDEO_B to VIDEO_D use the other named
     * decoder if the set recorded it, otherwise null. With any other main name they share the main
     * decoder, and a null main gives null, since null == true is false.
     */
    private fun getSecondaryH264VideoDecoderName() : String? {
        try {
            return if(mMainH264DecoderName?.contains("OMX.SEC.AVC.Decoder") == true) {
                if(mH264DecoderAvailable.contains("OMX.google.h264.decoder")) {
                    // Use the software decoder alongside the main one
                    "OMX.google.h264.decoder"
                }
                else {
                    null
                }
            }
            else {
                mMainH264DecoderName
            }
        }
        catch (e: Exception) {
            Log.e(TAG, "Can't retrieve the hardware video H.264 decoder.", e)
        }

        return null
    }
    // END_INCLUDE(get_decoder)

    private fun playAllVideos() {
        // BEGIN_INCLUDE(play_video)
        mVideoControllerList.forEach { (_, controllerView) -> controllerView?.play() }
        // END_INCLUDE(play_video)
    }

    /**
     * Like playAllVideos and the two finalize helpers below, applies one controller call to every
     * slot in the map and does nothing when the map is empty.
     */
    private fun pauseAllVideos() {
        // BEGIN_INCLUDE(pause_video)
        mVideoControllerList.forEach { (_, controllerView) -> controllerView?.pause() }
        // END_INCLUDE(pause_video)
    }

    /**
     * Detaches rendering surfaces but keeps the controllers and their pipelines, so a new layout
     * can attach fresh surfaces. Used before a rebuild and in onDestroyView.
     */
    private fun finalizeSurfaceAllVideos() {
        // BEGIN_INCLUDE(finalize_surface)
        mVideoControllerList.forEach { (_, controllerView) -> controllerView?.finalizeSurface() }
        // END_INCLUDE(finalize_surface)
    }

    /**
     * Releases each controller's pipeline; onDestroy calls it right before the map is cleared.
     */
    private fun finalizePipelineAllVideos() {
        // BEGIN_INCLUDE(finalize_pipeline)
        mVideoControllerList.forEach { (_, controllerView) -> controllerView?.finalizePipeline() }
        // END_INCLUDE(finalize_pipeline)
    }

    /**
     * No initializer is passed, so surfaces attach without a callback and onResume starts
     * playback.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d(TAG, "Create view video fragment")
        return buildCamerasViewAndAttachSurfacesToVideoControllers(inflater, container)
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "Resume video fragment")

        // A true flag, including on the first resume after creation, means surfaces are still
        // bound. Otherwise every controller is reattached to the existing view, and the lambda
        // plays all videos each time a surface becomes ready, not once.
        if(mAllVideoViewsConnected) {
            // If video are still connected then just play
            playAllVideos()
        }
        else {
            // If at least one video is not reconnected then reconnect all videos
            Log.d(TAG, "All video views are not connected to controllers, reconnect.")
            this.view?.let { containerView -> attachSurfacesToVideoControllers(containerView) { playAllVideos() } }
        }
    }

    /**
     * This and the other per-view commands look up the slot in the map, defaulting to VIDEO_A, and
     * do nothing when that slot has no controller.
     */
    fun assignNewVideoUrl(urlVideo: String, video: VIDEO = VIDEO.DEFAULT_VIDEO) {
        Log.d(TAG, "Assign new url in video fragment : $urlVideo")
        // BEGIN_INCLUDE(asgn_url)
        mVideoControllerList[video]?.setVideoUrl(urlVideo)
        // END_INCLUDE(asgn_url)
    }

    fun takeSnapshot(path: String, video: VIDEO = VIDEO.DEFAULT_VIDEO) {
        Log.d(TAG, "Take a snapshot from the video $video at $path")
        mVideoControllerList[video]?.takeSnapshot(path)
    }

    fun takeThumbnail(path: String, video: VIDEO = VIDEO.DEFAULT_VIDEO) {
        Log.d(TAG, "Take a thumbnail from the video $video at $path")
        mVideoControllerList[video]?.takeThumbnail(path)
    }

    fun startRecording(path: String, video: VIDEO = VIDEO.DEFAULT_VIDEO) {
        Log.d(TAG, "Record from the video $video at $path")
        mVideoControllerList[video]?.startRecording(path)
    }

    fun stopRecording(video: VIDEO = VIDEO.DEFAULT_VIDEO) {
        Log.d(TAG, "Stop recording from the video $video")
        mVideoControllerList[video]?.stopRecording()
    }

    fun startCreatingTimeLapse(path: String, frameRate: Int, tempPicturesPath: String, video: VIDEO = VIDEO.DEFAULT_VIDEO) {
        Log.d(TAG, "Create time-lapse from the video $video at $path with frame rate $frameRate")
        Log.d(TAG, "Time-lapse temporary pictures path at $tempPicturesPath")
        // The controller takes the temporary pictures path first and the output path last, the
        // reverse of this method's parameter order.
        mVideoControllerList[video]?.startCreatingTimeLapse(tempPicturesPath, frameRate, path)
    }

    fun stopCreatingTimeLapse(video: VIDEO = VIDEO.DEFAULT_VIDEO) {
        Log.d(TAG, "Stop creating time-lapse from the video $video")
        mVideoControllerList[video]?.stopCreatingTimeLapse()
    }

    private fun addFullSizeVideoAnimationOperations(video: VIDEO) {
        // Entry point of the animation, same that all the others cameras (a la base)
        mConstraintStartKeyFrame = ConstraintSet()
        // Both keyframes are cloned from the same layout resource for the current count, so they
        // match the grid on screen. this.context must be non-null here.
        val constraintLayoutBaseId = retrieveLayoutIdFromNumberCamerasViews()
        mConstraintStartKeyFrame?.clone(this.context, constraintLayoutBaseId)

        // Final animation point
        mConstraintEndKeyFrame = ConstraintSet()
        mConstraintEndKeyFrame?.clone(this.context, constraintLayoutBaseId)

        // Decide where and how each video acts
        // BEGIN_INCLUDE(decide_full_size)
        val locationSet = HashSet<LOCATION>()

        // Each case marks which sides the chosen slot occupies. For two views orientation decides:
        // landscape splits start and end, portrait splits top and bottom. A slot beyond the
        // current count, e.g. VIDEO_C with two views, gets UNKNOWN and therefore no guideline
        // change.
        when(numberCamerasViews) {
            1 -> { // Nothing to set, full-size video only
            }
            2 -> {
                when(video) {
                    VIDEO.VIDEO_A -> {
                        if(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                            locationSet.add(LOCATION.START) // Left
                        else
                            locationSet.add(LOCATION.TOP) // Top
                    }
                    VIDEO.VIDEO_B -> {
                        if(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                            locationSet.add(LOCATION.END) // Right
                        else
                            locationSet.add(LOCATION.BOTTOM) // Bottom
                    }
                    else -> {
                        locationSet.add(LOCATION.UNKNOWN)
                    }
                }
            }
            3 -> {
                when(video) {
                    VIDEO.VIDEO_A -> {
                        locationSet.add(LOCATION.TOP) // Top
                    }
                    VIDEO.VIDEO_B -> {
                        locationSet.add(LOCATION.BOTTOM) // Bottom
                        locationSet.add(LOCATION.START) // Left
                    }
                    VIDEO.VIDEO_C -> {
                        locationSet.add(LOCATION.BOTTOM) // Bottom
                        locationSet.add(LOCATION.END) // Right
                    }
                    else -> {
                        locationSet.add(LOCATION.UNKNOWN)
                    }
                }
            }
            4 -> {
                when(video) {
                    VIDEO.VIDEO_A -> {
                        locationSet.add(LOCATION.TOP) // Top
                        locationSet.add(LOCATION.START) // Left
                    }
                    VIDEO.VIDEO_B -> {
                        locationSet.add(LOCATION.TOP) // Top
                        locationSet.add(LOCATION.END) // Right
                    }
                    VIDEO.VIDEO_C -> {
                        locationSet.add(LOCATION.BOTTOM) // Bottom
                        locationSet.add(LOCATION.START) // Left
                    }
                    VIDEO.VIDEO_D -> {
                        locationSet.add(LOCATION.BOTTOM) // Bottom
                        locationSet.add(LOCATION.END) // Right
                    }
                }
            }
        }

        // Each side moves its center guideline to the edge opposite that side. E.g. VIDEO_B of
        // four has TOP and END, which sets the horizontal guideline to 1.0 and the vertical one to
        // 0.0.
        if(locationSet.contains(LOCATION.TOP))
            mConstraintEndKeyFrame?.setGuidelinePercent(R.id.guideline_horizontal_center, 1.0f) // Top
        if(locationSet.contains(LOCATION.BOTTOM))
            mConstraintEndKeyFrame?.setGuidelinePercent(R.id.guideline_horizontal_center, 0.0f) // Bottom
        if(locationSet.contains(LOCATION.START))
            mConstraintEndKeyFrame?.setGuidelinePercent(R.id.guideline_vertical_center, 1.0f) // Left
        if(locationSet.contains(LOCATION.END))
            mConstraintEndKeyFrame?.setGuidelinePercent(R.id.guideline_vertical_center, 0.0f) // Right
        // END_INCLUDE(decide_full_size)
    }

    /**
     * Toggles between the base grid and one maximised view and returns the new mode; with no views
     * it does nothing and returns the current flag. Entering with slot A pauses the other views
     * when pauseHiddenCameras is true and applies the end keyframe. Calling again plays the others
     * and applies the start keyframe.
     */
    fun toggleFullSizeVideo(video: VIDEO? = null, pauseHiddenCameras: Boolean = true) : Boolean {
        // BEGIN_INCLUDE(start_animate_video)
        if(numberCamerasViews >= 1) {
            // Keyframes are built only when entering with a slot, so they reflect the count at
            // that moment. A null slot never builds them, and if none exist the apply below does
            // nothing.
            if(!mFullSizeVideoMode && video != null)
                addFullSizeVideoAnimationOperations(video) // When we enter full-size mode add animation related code

            // A null slot forces the leave path: every controller is played and the start keyframe
            // is applied, and the flip at the end then sets the flag to false. The loop that
            // follows reads the mode before that flip.
            if(video == null) mFullSizeVideoMode = true

            // Pause each video except the one maximized, or play them again when leaving full-size mode
            mVideoControllerList.forEach { (videoInner, controllerView) -> if(video != videoInner) { if(mFullSizeVideoMode) { controllerView?.play() } else { if(pauseHiddenCameras) { controllerView?.pause() } }} }

            // Starts an animated transition on the constraint layout, so the keyframe applied next
            // is animated rather than snapped into place.
            TransitionManager.beginDelayedTransition(this.view?.findViewById(R.id.fragment_video_constraint_layout))
            (if(mFullSizeVideoMode) mConstraintStartKeyFrame else mConstraintEndKeyFrame)
                    ?.applyTo(this.view?.findViewById(R.id.fragment_video_constraint_layout))

            // Flipped last because the steps above read the mode from before the change.
            mFullSizeVideoMode = !mFullSizeVideoMode
        }

        return mFullSizeVideoMode
        // END_INCLUDE(start_animate_video)
    }

    /**
     * Leaves full-size mode and plays every view, even when no view is currently maximised.
     */
    fun disableFullSizeVideo() {
        // BEGIN_INCLUDE(finish_animate_video)
        toggleFullSizeVideo()
        // END_INCLUDE(finish_animate_video)
    }

    /**
     * Sets the image of the slot's background view. With no fragment view, or a layout without
     * that slot, nothing happens.
     */
    fun assignBackground(backgroundDrawable: Drawable, video: VIDEO = VIDEO.DEFAULT_VIDEO) {
        val video_background_id = retrieveBackgroundViewIdFromVideo(video)
        Log.d(TAG, "Retrieve background view for $video")
        this.view?.findViewById<ImageView>(video_background_id)?.setImageDrawable(backgroundDrawable)
    }

    fun removeBackground() {
        // Covers all four slots whatever the current count; ids missing from the layout give null
        // and are skipped.
        for (video in VIDEO.values())
            assignBackground(ColorDrawable(Color.TRANSPARENT), video)
    }

    fun assignLayerView(layerView: View, video: VIDEO = VIDEO.DEFAULT_VIDEO) {
        // Clears the full-size flag without reapplying constraints, so the next toggle with a slot
        // builds fresh keyframes and enters full-size mode. The layer container's old children are
        // replaced by the given view.
        mFullSizeVideoMode = false
        val video_layer_id = retrieveLayerViewIdFromVideo(video)
        Log.d(TAG, "Assign layer view with info for $video")
        (this.view?.findViewById<ViewGroup?>(video_layer_id))?.run { removeAllViews(); addView(layerView) }
    }

    /**
     * Returns the slot's layer container, or null when there is no fragment view or the layout
     * lacks that container.
     */
    fun retrieveLayerView(video: VIDEO = VIDEO.DEFAULT_VIDEO) : ViewGroup? {
        val video_layer_id = retrieveLayerViewIdFromVideo(video)
        Log.d(TAG, "Retrieve layer view for $video")
        return this.view?.findViewById(video_layer_id)
    }

    /**
     * The listener goes on the slot's layer container, the same view assignLayerView fills.
     */
    fun setOnVideoClickListener(clickListener: View.OnClickListener, video: VIDEO = VIDEO.DEFAULT_VIDEO) {
        val video_layer_id = retrieveLayerViewIdFromVideo(video)
        this.view?.findViewById<ViewGroup>(video_layer_id)?.setOnClickListener(clickListener)
    }

    /**
     * Wraps the URL in a VideoViewer; an empty URL is the default.
     */
    fun addCameraView(urlVideo: String = "", video: VIDEO? = null, actionFinishCallback: (VIDEO) -> Unit) {
        addCameraView(VideoViewer(urlVideo), video, actionFinishCallback)
    }

    /**
     * Adds a view only while the count stays within the stored maximum, e.g. with a maximum of 4
     * and two views, the default slot is VIDEO_C at position 2. A missing maximum reads as 0, so
     * nothing is added, and without a context nothing runs. Both the resolved slot and the
     * caller's possibly null slot go to the task steps.
     */
    fun addCameraView(videoViewer: VideoViewer = VideoViewer(), video: VIDEO? = null, actionFinishCallback: (VIDEO) -> Unit) {
        arguments?.apply {
            val maxViewsNumber = this.getInt(NUMBER_MAX_CAMERA_VIEWS_TAG)

            if (mVideoControllerList.size + 1 <= maxViewsNumber) {
                // Add to the last new position
                val videoAdded = video ?: VIDEO.getVideoFromPosition(mVideoControllerList.size)

                Log.d(TAG, "Add video $videoAdded to $mVideoControllerList")

                context?.let { context ->
                    AsyncVideoControllerActionTask(
                            AddCameraViewPreExecute,
                            AddCameraViewInBackground(context, videoAdded, this@VideoViewerFragment, video, videoViewer, actionFinishCallback),
                            AddCameraViewPostExecute(videoAdded, this@VideoViewerFragment, video, videoViewer, actionFinishCallback)
                    ).execute()
                }
            }
        }
    }

    fun removeCameraView(video: VIDEO? = null, actionFinishCallback: (VIDEO) -> Unit) {
        if (mVideoControllerList.size > 0) {
            // Remove the last position by default
            val videoToRemove = video ?: VIDEO.getVideoFromPosition(mVideoControllerList.size - 1)

            Log.d(TAG, "Remove video $videoToRemove from $mVideoControllerList")

            AsyncVideoControllerActionTask(
                    RemoveCameraViewPreExecute,
                    {
                        // Returns the removed controller, or null when the slot is absent. E.g.
                        // with only A and C left, the default position 1 gives VIDEO_B, which is
                        // not in the map.
                        if (mVideoControllerList.containsKey(videoToRemove)) mVideoControllerList.remove(videoToRemove) else null
                    },
                    RemoveCameraViewPostExecute(this, videoToRemove, actionFinishCallback)
            ).execute()
        }
    }

    fun replaceCameraView(urlVideo: String = "", video: VIDEO? = null, actionFinishCallback: (VIDEO) -> Unit) {
        replaceCameraView(VideoViewer(urlVideo), video, actionFinishCallback)
    }

    /**
     * Replaces only an existing slot: its old pipeline is finalised, and a new controller using
     * the slot's decoder is created and initialised with the given VideoViewer. The action returns
     * the controller now at the slot, or null when the slot was empty; e.g. replacing VIDEO_D with
     * three views leaves the map unchanged.
     */
    fun replaceCameraView(videoViewer: VideoViewer = VideoViewer(), video: VIDEO? = null, actionFinishCallback: (VIDEO) -> Unit) {
        if (mVideoControllerList.size > 0) {
            // Replace at the defined position or at the last for a simply replace
            val videoToReplace = video ?: VIDEO.getVideoFromPosition(mVideoControllerList.size - 1)

            Log.d(TAG, "Replace video $videoToReplace at $mVideoControllerList")

            AsyncVideoControllerActionTask(
                    ReplaceCameraViewPreExecute,
                    {
                        if (mVideoControllerList.containsKey(videoToReplace)) {
                            // Finalize pipeline only to avoid memory leaks
                            mVideoControllerList.remove(videoToReplace)?.finalizePipeline()

                            // Create a videoController and only its pipeline
                            mVideoControllerList[videoToReplace] = VideoController(videoToReplace.toString(), if (videoToReplace == VIDEO.VIDEO_A) mMainH264DecoderName else mSecondaryH264DecoderName)
                            // Uses the fragment's current context, which is null once the fragment
                            // is detached.
                            mVideoControllerList[videoToReplace]?.init(context, videoViewer)
                        }
                        mVideoControllerList[videoToReplace]
                    },
                    ReplaceCameraViewPostExecute(this, videoToReplace, actionFinishCallback)
            ).execute()
        }
    }

    /**
     * Controllers are paused before the superclass call; onResume later plays or reattaches them.
     */
    override fun onPause() {
        Log.d(TAG, "Pause video fragment")
        pauseAllVideos()
        super.onPause()
    }

    override fun onDestroyView() {
        Log.d(TAG, "Finalize surface video fragment")
        // Only surfaces are released; controllers survive, so a recreated view can reattach them
        // in onCreateView.
        finalizeSurfaceAllVideos()

        super.onDestroyView()
    }

    /**
     * Finalize the video fragment by finalizing its video controllers' pipelines and clearing them
     */
    override fun onDestroy() {
        Log.d(TAG, "Finalize video fragment")
        finalizePipelineAllVideos()
        // After clearing, numberCamerasViews is 0 and every per-view method finds no controller.
        mVideoControllerList.clear()
        super.onDestroy()
    }

    companion object {
        internal val TAG : String = VideoViewerFragment::class.java.name
        /**
         * Argument keys for the VideoViewer array, the maximum that addCameraView checks, and the
         * starting count that onCreate builds.
         */
        private const val VIDEO_VIEWER_TAG = "VIDEO_VIEWER_TAG"
        private const val NUMBER_MAX_CAMERA_VIEWS_TAG = "NUMBER_MAX_CAMERA_VIEWS_TAG"
        private const val NUMBER_START_CAMERA_VIEWS_TAG = "NUMBER_START_CAMERA_VIEWS_TAG"

        private fun buildBundle(maxCameraViews: Int, numberAtStartCameraViews: Int) : Bundle {
            val bundle = Bundle()

            // Caps the maximum at the four slots and the start count at that maximum, e.g. (6, 5)
            // stores 4 and 4, and (2, 3) stores 2 and 2. Negative values pass through, and a
            // negative start count creates no views.
            val maxViewsNumber = if (maxCameraViews > 4) 4 else maxCameraViews
            val startViewsNumber = if (numberAtStartCameraViews > maxViewsNumber) maxViewsNumber else numberAtStartCameraViews

            // Number of views created at the start of the application and maximum number of views reachable
            bundle.putInt(NUMBER_MAX_CAMERA_VIEWS_TAG, maxViewsNumber)
            bundle.putInt(NUMBER_START_CAMERA_VIEWS_TAG, startViewsNumber)

            return bundle
        }

        /**
         * Instantiate a new VideoViewerFragment without any assigned URL and one surface view by default
         */
        fun newInstance(maxCameraViews: Int = 1, numberAtStartCameraViews: Int = 0) : VideoViewerFragment {
            // With the defaults the start count is 0, so no controller is created and the empty
            // layout shows until addCameraView runs.
            return VideoViewerFragment().apply { arguments = buildBundle(maxCameraViews, numberAtStartCameraViews) }
        }

        /**
         * Each URL becomes a VideoViewer. onCreate reads them by index, so entries beyond the
         * start count are ignored.
         */
        fun newInstance(urlsVideoTag: Array<String>, maxCameraViews: Int = 1, numberAtStartCameraViews: Int = 1) : VideoViewerFragment {
            return VideoViewerFragment().apply {
                arguments = buildBundle(maxCameraViews, numberAtStartCameraViews).apply {
                    putParcelableArray(VIDEO_VIEWER_TAG, Array(urlsVideoTag.size, { VideoViewer(urlsVideoTag[it]) }))
                }
            }
        }

        /**
         * Stores the given sources as they are; a start count above the array length leaves the
         * extra slots with empty videos.
         */
        fun newInstance(videoViewerArray: Array<VideoViewer>, maxCameraViews: Int = 1, numberAtStartCameraViews: Int = 1) : VideoViewerFragment {
            return VideoViewerFragment().apply {
                arguments = buildBundle(maxCameraViews, numberAtStartCameraViews).apply {
                    putParcelableArray(VIDEO_VIEWER_TAG, videoViewerArray)
                }
            }
        }

        /**
         * Single source for VIDEO_A; with a start count above 1, the other slots get empty videos.
         */
        fun newInstance(urlVideoTag: String, maxCameraViews: Int = 1, numberAtStartCameraViews: Int = 1) : VideoViewerFragment {
            return VideoViewerFragment().apply {
                arguments = buildBundle(maxCameraViews, numberAtStartCameraViews).apply {
                    putParcelableArray(VIDEO_VIEWER_TAG, arrayOf(VideoViewer(urlVideoTag)))
                }
            }
        }

        /**
         * Same as the URL variant, but with a VideoViewer already built, which goes to VIDEO_A.
         */
        fun newInstance(videoViewer: VideoViewer, maxCameraViews: Int = 1, numberAtStartCameraViews: Int = 1) : VideoViewerFragment {
            return VideoViewerFragment().apply {
                arguments = buildBundle(maxCameraViews, numberAtStartCameraViews).apply {
                    putParcelableArray(VIDEO_VIEWER_TAG, arrayOf(videoViewer))
                }
            }
        }
    }
}
