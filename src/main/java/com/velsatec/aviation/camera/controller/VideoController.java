/*
 * Wraps one native GStreamer playback pipeline for a single video stream. Java calls such as play,
 * pause, snapshot, thumbnail, record and time-lapse go straight to native methods, and native
 * callbacks carrying integer state codes are turned into enum values and sent to optional
 * listeners. A caller constructs the controller with a log name and an optional Android codec
 * name, attaches a TextureView so its surface reaches the native side, calls init to start
 * GStreamer and build the pipeline, then plays or pauses it. finalizePipeline tears everything
 * down and resets the flags isInit, isPlaying and isFinalise, so a later init rebuilds the
 * pipeline.
 */
package com.velsatec.aviation.camera.controller;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.velsatec.aviation.camera.VideoViewer;
import com.velsatec.aviation.camera.states.ImageCaptureState;
import com.velsatec.aviation.camera.states.RecordState;
import com.velsatec.aviation.camera.states.TimeLapseState;
import com.velsatec.aviation.camera.states.VideoState;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import org.freedesktop.gstreamer.GStreamer;

public class VideoController {
    private static final String TAG = VideoController.class.getName();
    /**
     * Software decoder element name, used when no Android codec name is given to the constructor.
     */
    private static final String DEFAULT_H264_DECODER_STRING = "avdec_h264";

    /**
     * Stored in brackets with a trailing space and put before every log line, so "tail" is logged
     * as "[tail] ".
     */
    private String controllerName;

    /*
     * Load the GStreamer library first, then the native controller library, and register the
     * native methods.
     */
    static {
        System.loadLibrary("gstreamer_android");
        System.loadLibrary("gstreamernative");
        nativeClassInit();
    }

    /**
     * Builds the native pipeline from the decoder element name, stream URL and the two latency
     * values. It is called only from init, and only while isFinalise is true.
     */
    private native void nativeInit(String h264DecoderElement, String url, int latency, int rtpJitterLatency);

    /**
     * Counterpart of nativeInit, called only from finalizePipeline, which first releases the
     * surface.
     */
    private native void nativeFinalize();

    // Hands the surface GStreamer draws on to the native side.
    private native void nativeSurfaceInit(Object surface);

    // Releases the surface GStreamer draws on.
    private native void nativeSurfaceFinalize();

    // Set pipeline to PLAYING state.
    private native void nativePlay();

    // Set pipeline to PAUSED state.
    private native void nativePause();

    /**
     * Reached only through setVideoUrl, which drops null or empty URLs before calling it.
     */
    private native void nativeSetUri(String uri);

    /**
     * Snapshot progress is reported back through onSnapshotStateChanged and then to
     * mSnapshotListener.
     */
    private native void nativeTakeSnapshot(String snapshotPath);

    private native void nativeTakeThumbnail(String filePath);

    private native void nativeRecordStart(String recordFile);

    private native void nativeRecordStop();

    /**
     * Receives the capture folder, frame rate and output file from startCreatingTimeLapse
     * unchanged.
     */
    private native void nativeTimeLapseStart(String timeLapseDirectory, int frameRate, String motionJpegFile);

    private native void nativeTimeLapseStop();

    // Called once when the class is loaded to register the native methods.
    private static native boolean nativeClassInit();

    // Holds a pointer to the native data of this controller.
    private long native_custom_data;

    /**
     * Every listener is optional: each callback null-checks its listener, so an event with no
     * listener set is only logged and then dropped.
     */
    private ControllerVideoStateListener mVideoStateListener;
    private ControllerSnapshotListener mSnapshotListener;
    private ControllerThumbnailListener mThumbnailListener;
    private ControllerRecordListener mRecordListener;
    private ControllerTimeLapseListener mTimeLapseListener;
    private ControllerErrorListener mErrorListener;
    // has a video surface view already configure
    private boolean mVideoViewConnected = false;
    /**
     * View whose SurfaceTextureListener is replaced by mSurfaceCallback; the listener is removed
     * again when its texture is destroyed.
     */
    private TextureView mTextureView;
    /**
     * Created once per controller. It hands each new surface to native code and then forwards
     * every event to mExternalSurfaceCallback.
     */
    private SurfaceCallback mSurfaceCallback = new SurfaceCallback();
    /**
     * Caller-supplied listener that gets every TextureView event after this controller has handled
     * it.
     */
    private TextureView.SurfaceTextureListener mExternalSurfaceCallback;
    private String h264VideoDecoderElementName;
    /**
     * Set only after GStreamer.init succeeds, so a failed attempt is retried on the next init
     * call.
     */
    private boolean isInit = false;
    /**
     * Mirrors the last PLAYING or PAUSED state reported by native code and is set only in
     * onStateChanged; play and pause read it but never write it.
     */
    private boolean isPlaying = false;
    /**
     * Starts true so the first init builds the pipeline. It is cleared once nativeInit runs and
     * set again by finalizePipeline.
     */
    private boolean isFinalise = true;

    public interface ControllerVideoStateListener {
        void onChangeVideoState(VideoState previousState, VideoState currentState);
    }

    public interface ControllerSnapshotListener {
        void onSnapshotCreated();

        void onSnapshotFinished();

        void onSnapshotReady();
    }

    public interface ControllerThumbnailListener {
        void onThumbnailCreated();

        void onThumbnailFinished();

        void onThumbnailReady();
    }

    public interface ControllerRecordListener {
        void onRecordFinished();

        void onRecordProgressed();

        void onRecordReady();
    }

    public interface ControllerTimeLapseListener {
        void onTimeLapseCaptureTempFilesStart();

        void onTimeLapseFinished();

        void onTimeLapseProgressed();

        void onTimeLapseReady();

        void onTimeLapseVideoBuilderStart();
    }

    public interface ControllerErrorListener {
        void onErrorEncountered();
    }

    public VideoController(final String controllerName) {
        this(controllerName, null);
    }

    public VideoController(final String controllerName, String h264DecoderCodecName) {
        this.controllerName = "[" + controllerName + "] ";
        // A null or empty codec name falls back to the software decoder; any other name is
        // converted to a GStreamer element name.
        if (h264DecoderCodecName == null || h264DecoderCodecName.isEmpty()) {
            this.h264VideoDecoderElementName = DEFAULT_H264_DECODER_STRING;
        } else {
            this.h264VideoDecoderElementName = convertAndroidCodecNameToGstElementString(h264DecoderCodecName);
        }
        Log.i(TAG, this.controllerName + "Use H.264 codec element for Gstreamer : " + this.h264VideoDecoderElementName);
    }

    private String convertAndroidCodecNameToGstElementString(String codecName) {
        // Removes every dot and lowercases the result, so "OMX.Foo.H264.Decoder" becomes
        // "amcviddec-omxfooh264decoder".
        return "amcviddec-" + codecName.replace(".", "").toLowerCase();
    }

    /**
     * Wraps mExternalSurfaceCallback so the native side gets or drops the surface before the
     * caller's own listener runs.
     */
    private class SurfaceCallback implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Log.d(TAG, controllerName + "Video surface created.");
            // A null texture skips the native hand-off, but the view is still marked connected and
            // the external listener is still called.
            if (surfaceTexture != null) {
                nativeSurfaceInit(new Surface(surfaceTexture));
            }
            mVideoViewConnected = true;
            if (mExternalSurfaceCallback != null) {
                mExternalSurfaceCallback.onSurfaceTextureAvailable(surfaceTexture, width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            if (mExternalSurfaceCallback != null) {
                mExternalSurfaceCallback.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            Log.d(TAG, controllerName + "Video surface destroyed.");
            // Releases the native surface before the external listener is told the texture is
            // going away.
            finalizeSurface();
            if (mExternalSurfaceCallback != null) {
                mExternalSurfaceCallback.onSurfaceTextureDestroyed(surfaceTexture);
            }
            // Detaches the listener only when the destroyed texture is the view's current one, or
            // either texture is null. This keeps a listener that already serves a newer texture on
            // the same view in place.
            if (mTextureView != null && (surfaceTexture == null || mTextureView.getSurfaceTexture() == null || mTextureView.getSurfaceTexture().equals(surfaceTexture)))
                mTextureView.setSurfaceTextureListener(null);
            mVideoViewConnected = false;
            // Returning true tells the TextureView it may release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            if (mExternalSurfaceCallback != null) {
                mExternalSurfaceCallback.onSurfaceTextureUpdated(surfaceTexture);
            }
        }
    }

    // Called from native code with a pipeline message, which is only logged.
    private void setMessage(final String message) {
        Log.d(TAG, controllerName + "Gstreamer message: " + message);
    }

    // Called from native code once GStreamer is initialized.
    private void onGStreamerInitialized() {
        // Despite the log text, nothing is started here; playback begins only when play() is
        // called.
        Log.i(TAG, controllerName + "onGStreamerInitialized, launch autoplay");
    }

    // Called from native code when the size of the media changes or is first detected.
    private void onMediaSizeChanged(int width, int height) {
        Log.i(TAG, controllerName + "onMediaSizeChanged: width " + width + " ,height " + height);
    }

    // onStateChanged call back from native call
    private void onStateChanged(int previousStateInt, int currentStateInt) {
        // Native code sends integer codes, which VideoState.getStateByNumber maps to enum values;
        // for example, a move to PLAYING sets isPlaying and then notifies the listener with both
        // states.
        VideoState previousVideoState = VideoState.getStateByNumber(previousStateInt);
        VideoState currentVideoState = VideoState.getStateByNumber(currentStateInt);
        Log.i(TAG, controllerName + "onStateChanged: " + previousVideoState.name() + " to " + currentVideoState.name());
        // Only PAUSED and PLAYING change isPlaying; any other state leaves it as it was.
        if (currentVideoState.equals(VideoState.PAUSED)) {
            isPlaying = false;
        }
        if (currentVideoState.equals(VideoState.PLAYING)) {
            isPlaying = true;
        }
        if (mVideoStateListener != null) {
            mVideoStateListener.onChangeVideoState(previousVideoState, currentVideoState);
        }
    }

    private void onSnapshotStateChanged(int currentStateInt) {
        // Maps the native code to READY, CREATE or FINISH; each case is logged and forwarded to
        // the matching snapshot listener method.
        ImageCaptureState currentImageCaptureState = ImageCaptureState.getStateByNumber(currentStateInt);
        switch (currentImageCaptureState) {
            case READY:
                Log.i(TAG, controllerName + "onSnapshotReady");
                if (mSnapshotListener != null) {
                    mSnapshotListener.onSnapshotReady();
                }
                break;
            case CREATE:
                Log.i(TAG, controllerName + "onSnapshotCreated");
                if (mSnapshotListener != null) {
                    mSnapshotListener.onSnapshotCreated();
                }
                break;
            case FINISH:
                Log.i(TAG, controllerName + "onSnapshotFinished");
                if (mSnapshotListener != null) {
                    mSnapshotListener.onSnapshotFinished();
                }
                break;
        }
    }

    private void onThumbnailStateChanged(int currentStateInt) {
        // Uses the same ImageCaptureState codes as snapshots but forwards to the thumbnail
        // listener.
        ImageCaptureState currentImageCaptureState = ImageCaptureState.getStateByNumber(currentStateInt);
        switch (currentImageCaptureState) {
            case READY:
                Log.i(TAG, controllerName + "onThumbnailReady");
                if (mThumbnailListener != null) {
                    mThumbnailListener.onThumbnailReady();
                }
                break;
            case CREATE:
                Log.i(TAG, controllerName + "onThumbnailCreated");
                if (mThumbnailListener != null) {
                    mThumbnailListener.onThumbnailCreated();
                }
                break;
            case FINISH:
                Log.i(TAG, controllerName + "onThumbnailFinished");
                if (mThumbnailListener != null) {
                    mThumbnailListener.onThumbnailFinished();
                }
                break;
        }
    }

    private void onRecordStateChanged(int currentStateInt) {
        // Maps READY, PROGRESS and FINISH one-to-one onto the three record listener methods.
        RecordState currentRecordState = RecordState.getStateByNumber(currentStateInt);
        switch (currentRecordState) {
            case READY:
                Log.i(TAG, controllerName + "onRecordReady");
                if (mRecordListener != null) {
                    mRecordListener.onRecordReady();
                }
                break;
            case PROGRESS:
                Log.i(TAG, controllerName + "onRecordProgressed");
                if (mRecordListener != null) {
                    mRecordListener.onRecordProgressed();
                }
                break;
            case FINISH:
                Log.i(TAG, controllerName + "onRecordFinished");
                if (mRecordListener != null) {
                    mRecordListener.onRecordFinished();
                }
                break;
        }
    }

    private void onTimeLapseStateChanged(int currentStateInt) {
        // Five time-lapse states map one-to-one onto the five listener methods, including the
        // separate temp-file capture and video-building steps.
        TimeLapseState currentTimeLapseState = TimeLapseState.getStateByNumber(currentStateInt);
        switch (currentTimeLapseState) {
            case READY:
                Log.i(TAG, controllerName + "onTimeLapseReady");
                if (mTimeLapseListener != null) {
                    mTimeLapseListener.onTimeLapseReady();
                }
                break;
            case PROGRESS:
                Log.i(TAG, controllerName + "onTimeLapseProgressed");
                if (mTimeLapseListener != null) {
                    mTimeLapseListener.onTimeLapseProgressed();
                }
                break;
            case CAPTURE_TEMP_FILES_START:
                Log.i(TAG, controllerName + "onTimeLapseCaptureTempFilesStart");
                if (mTimeLapseListener != null) {
                    mTimeLapseListener.onTimeLapseCaptureTempFilesStart();
                }
                break;
            case VIDEO_BUILDER_START:
                Log.i(TAG, controllerName + "onTimeLapseVideoBuilderStart");
                if (mTimeLapseListener != null) {
                    mTimeLapseListener.onTimeLapseVideoBuilderStart();
                }
                break;
            case FINISH:
                Log.i(TAG, controllerName + "onTimeLapseFinished");
                if (mTimeLapseListener != null) {
                    mTimeLapseListener.onTimeLapseFinished();
                }
                break;
        }
    }

    /**
     * Only logs and notifies; no flags change, so recovery, such as finalizing and
     * re-initializing, is left to the listener.
     */
    private void onErrorEncounteredOnPipeline() {
        Log.i(TAG, controllerName + "onErrorEncounteredOnPipeline");
        if (mErrorListener != null) {
            mErrorListener.onErrorEncountered();
        }
    }

    /**
     * Acknowledgement of a URI change; it is only logged and drives no listener.
     */
    private void onChangeURIOnPipelineAck() {
        Log.i(TAG, controllerName + "onChangeURIOnPipelineAck");
    }

    /**
     * Three guarded steps run in order: a one-time GStreamer.init, EGL display setup, then a
     * pipeline build. The stream URL, latency and jitter latency are read from videoViewer only
     * when the pipeline is actually built.
     */
    public void init(Context context, VideoViewer videoViewer) {
        // Initialize GStreamer and warn if it fails
        if (!isInit) {
            try {
                GStreamer.init(context);
                isInit = true;
            } catch (Exception e) {
                Log.e(TAG, controllerName + "onCreate: try to init org.gstreamer", e);
            }
        }

        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // If EGL setup fails, init returns before nativeInit, so isFinalise stays true and a later
        // init call tries to build the pipeline again.
        if (!egl.eglInitialize(display,null)) {
            int errorCode = egl.eglGetError();
            Log.e(TAG, controllerName + "EGL init error: " + errorCode);
            return;
        }

        // Repeated init calls after a successful build do nothing here until finalizePipeline sets
        // isFinalise again.
        if (isFinalise) {
            nativeInit(h264VideoDecoderElementName, videoViewer.getUrl(), videoViewer.getLatency(), videoViewer.getRtpJitterLatency());
            isFinalise = false;
        }
    }

    public void setVideoStateListener(ControllerVideoStateListener mVideoStateListener) {
        this.mVideoStateListener = mVideoStateListener;
    }

    public void setSnapshotListener(ControllerSnapshotListener mSnapshotListener) {
        this.mSnapshotListener = mSnapshotListener;
    }

    public void setThumbnailListener(ControllerThumbnailListener mThumbnailListener) {
        this.mThumbnailListener = mThumbnailListener;
    }

    public void setRecordListener(ControllerRecordListener mRecordListener) {
        this.mRecordListener = mRecordListener;
    }

    public void setTimeLapseListener(ControllerTimeLapseListener mTimeLapseListener) {
        this.mTimeLapseListener = mTimeLapseListener;
    }

    public void setErrorListener(ControllerErrorListener mErrorListener) {
        this.mErrorListener = mErrorListener;
    }

    /**
     * The internal callback goes on the view and the external one is only stored. A null view
     * still replaces the stored external listener but sends no surface events.
     */
    public void attachSurfaceView(final TextureView openGLSurfaceView, final TextureView.SurfaceTextureListener surfaceCallback) {
        this.mTextureView = openGLSurfaceView;
        if (this.mTextureView != null) {
            mTextureView.setSurfaceTextureListener(mSurfaceCallback);
        }
        this.mExternalSurfaceCallback = surfaceCallback;
    }

    /**
     * Also run when the texture is destroyed and at the start of finalizePipeline.
     */
    public void finalizeSurface() {
        nativeSurfaceFinalize();
    }

    public void setVideoUrl(final String url) {
        if (url != null && !url.isEmpty()) {
            nativeSetUri(url);
        }
    }

    /**
     * isPlaying changes only when native code reports PLAYING. Two play calls made before that
     * report both reach nativePlay.
     */
    public void play() {
        if (!isPlaying) {
            nativePlay();
        }
    }

    /**
     * A pause made before native code has reported PLAYING is dropped, because isPlaying is still
     * false.
     */
    public void pause() {
        if (isPlaying) {
            nativePause();
        }
    }

    public void takeSnapshot(String snapshotPath) {
        nativeTakeSnapshot(snapshotPath);
    }

    public void takeThumbnail(String thumbnailPath) {
        nativeTakeThumbnail(thumbnailPath);
    }

    /**
     * Results arrive as RecordState codes through onRecordStateChanged, not as a return value;
     * stopRecording ends the same native recording.
     */
    public void startRecording(String recordPath) {
        nativeRecordStart(recordPath);
    }

    public void stopRecording() {
        nativeRecordStop();
    }

    /**
     * Progress, including the temp-file capture and video-building steps, arrives through
     * onTimeLapseStateChanged.
     */
    public void startCreatingTimeLapse(String captureFolder, int frameRate, String outputFile) {
        nativeTimeLapseStart(captureFolder, frameRate, outputFile);
    }

    public void stopCreatingTimeLapse() {
        nativeTimeLapseStop();
    }

    public void finalizePipeline() {
        // Surface first, then pipeline, matching the order used when the surface is destroyed. The
        // flags reset so the next init calls GStreamer.init and nativeInit again.
        // mVideoViewConnected is not changed here.
        nativeSurfaceFinalize();
        nativeFinalize();
        isInit = false;
        isPlaying = false;
        isFinalise = true;
    }

    // Called by GC
    @Override
    protected void finalize() throws Throwable {
        // Runs the same teardown as an explicit finalizePipeline call when the object is
        // collected.
        finalizePipeline();
        super.finalize();
    }

    // Getter
    public boolean isVideoViewConnected() {
        // True from the surface-available callback until the surface-destroyed callback, as set by
        // SurfaceCallback.
        return mVideoViewConnected;
    }

}
