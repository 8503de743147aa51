/*
 * Exercises the camera video fragment under Robolectric while the pipeline runs on its own
 * threads. Two host activities implement the listener interfaces the fragment calls back: one
 * queues each new video state, the other logs state changes and capture completions as strings
 * tagged with their view. Each test attaches the fragment with commitNow and then reads callbacks
 * through timed polls or waitFor, since the pipeline reports from its own thread. Helpers collect
 * states up to PLAYING, count live pipeline threads by name, and announce texture surfaces, which
 * no renderer does here.
 */
package com.velsatec.aviation.camera;

import static com.galtebex.venueapplibrary.VenueTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.FragmentActivity;
import com.velsatec.aviation.camera.VideoViewerFragment.VIDEO;
import com.velsatec.aviation.camera.listeners.PipelineErrorListener;
import com.velsatec.aviation.camera.listeners.RecordListener;
import com.velsatec.aviation.camera.listeners.SnapshotListener;
import com.velsatec.aviation.camera.listeners.ThumbnailListener;
import com.velsatec.aviation.camera.listeners.TimeLapseListener;
import com.velsatec.aviation.camera.listeners.VideoStateListener;
import com.velsatec.aviation.camera.states.VideoState;
import com.velsatec.aviation.factory.CameraMediaFactory;
import com.velsatec.aviation.model.CameraMediaMetadata;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A4 (A10 below): a tapped camera's stream in VideoViewerFragment through VideoController, as MediaTransceiverActivity's
 * launchCameraVideo does it (a new fragment for the first camera, then the next camera's url assigned to it); the
 * pipeline (the GStreamer stand-in) reports its states back to the activity from its own thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoViewerFragmentTest {

    /** Stands for the app's media activity: a FragmentActivity that is the fragment's VideoStateListener. */
    public static class MediaActivity extends FragmentActivity implements VideoStateListener {
        /**
         * Unbounded blocking queue, so adding from the pipeline thread never blocks and the test
         * can poll with a timeout; only the new state is kept.
         */
        final BlockingQueue<VideoState> states = new LinkedBlockingQueue<>();

        @Override
        public void onChangeVideoState(VideoState oldState, VideoState newState, VideoViewerFragment.VIDEO video) {
            states.add(newState);
        }
    }

    /** Stands for an activity that uses the whole engine: each callback is noted with its video. */
    public static class EngineActivity extends FragmentActivity implements VideoStateListener, SnapshotListener,
            ThumbnailListener, RecordListener, TimeLapseListener, PipelineErrorListener {
        /**
         * Each entry is a state or capture name followed by the view, such as PLAYING VIDEO_B; the
         * test matches these exact strings and clears the list between phases.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onChangeVideoState(VideoState oldState, VideoState newState, VIDEO video) {
            events.add(newState + " " + video);
        }
        /**
         * Only the finished callbacks are logged; the ready, created and progressed ones stay
         * empty, because the test checks only that each capture completes.
         */
        public void onSnapshotReady(VIDEO video) { }
        public void onSnapshotCreated(VIDEO video) { }
        public void onSnapshotFinished(VIDEO video) { events.add("snapshot " + video); }
        public void onThumbnailReady(VIDEO video) { }
        public void onThumbnailCreated(VIDEO video) { }
        public void onThumbnailFinished(VIDEO video) { events.add("thumbnail " + video); }
        public void onRecordReady(VIDEO video) { }
        public void onRecordProgressed(VIDEO video) { }
        public void onRecordFinished(VIDEO video) { events.add("record " + video); }
        public void onTimeLapseReady(VIDEO video) { }
        public void onTimeLapseProgressed(VIDEO video) { }
        public void onTimeLapseCaptureTempFilesStart(VIDEO video) { }
        public void onTimeLapseVideoBuilderStart(VIDEO video) { }
        public void onTimeLapseFinished(VIDEO video) { events.add("time-lapse " + video); }
        /**
         * An error on either view fails the last assertion of the multi-view test.
         */
        public void onErrorEncountered(VIDEO video) { events.add("error " + video); }
    }

    @Test
    public void tappedCameraPlaysThenFollowsTheNextCameraAndPauses() throws Exception {
        ActivityController<MediaActivity> controller = Robolectric.buildActivity(MediaActivity.class).setup();
        MediaActivity activity = controller.get();
        List<CameraMediaMetadata> cameras = CameraMediaFactory.INSTANCE.getCameraMediaList();

        // Built from the first camera in the factory's list with the build's latency settings.
        VideoViewerFragment fragment = VideoViewerFragment.Companion.newInstance(
                new VideoViewer(cameras.get(0).getVideoUrl(), BuildConfig.LATENCY, BuildConfig.LATENCY_RTPJITTER), 1, 1);
        // commitNow attaches the fragment synchronously, so its view exists before any state is
        // read.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, "FRAGMENT_RECEIVER_TAG").commitNow();
        // the pipeline reports READY from its thread as soon as it is built, before or after the fragment hands it
        // the activity as listener: only what follows is certain to arrive
        List<VideoState> started = next(activity, 3);
        // READY is dropped if it arrived, leaving PAUSED then PLAYING whichever way the race went;
        // next stops at PLAYING, so at most three states are read.
        started.remove(VideoState.READY);
        assertEquals(List.of(VideoState.PAUSED, VideoState.PLAYING), started);

        // udpsrc takes the new uri in READY, then the pipeline goes back to PLAYING
        fragment.assignNewVideoUrl(cameras.get(1).getVideoUrl(), VideoViewerFragment.VIDEO.VIDEO_A);
        // Two states to change the source (PAUSED, READY) and two to resume (PAUSED, PLAYING); if
        // one is missing, PLAYING arrives sooner and next returns a shorter list.
        assertEquals(List.of(VideoState.PAUSED, VideoState.READY, VideoState.PAUSED, VideoState.PLAYING),
                next(activity, 4));

        // Pausing the activity pauses the pipeline; exactly one PAUSED is expected.
        controller.pause();
        assertEquals(List.of(VideoState.PAUSED), next(activity, 1));
    }

    /** The user leaves the screen: the fragment's pipelines are finalized, their threads end. */
    @Test
    public void leavingTheScreenFinalizesThePipelines() throws Exception {
        ActivityController<MediaActivity> controller = Robolectric.buildActivity(MediaActivity.class).setup();
        VideoViewerFragment fragment = VideoViewerFragment.Companion.newInstance(
                new VideoViewer(CameraMediaFactory.INSTANCE.getCameraMediaList().get(0).getVideoUrl(), BuildConfig.LATENCY, BuildConfig.LATENCY_RTPJITTER), 1, 1);
        controller.get().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        // contains rather than equals, because READY may or may not come before PAUSED and
        // PLAYING.
        assertTrue(next(controller.get(), 3).contains(VideoState.PLAYING));
        // Counted once playing has started, so this fragment's thread is included; threads from
        // other tests may still be alive, so only the difference is checked.
        long pipelines = pipelineThreads();
        controller.pause().stop().destroy();
        // Read without waiting, so destroy must have ended the thread before it returns.
        assertEquals(pipelines - 1, pipelineThreads());
    }

    private static long pipelineThreads() {
        // Matches threads by exact name in a snapshot of all threads taken at call time.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("gstreamer pipeline")).count();
    }

    /**
     * Collects up to count states and waits at most ten seconds for each; it returns early on a
     * timeout or right after PLAYING. Example: asked for 4 while PAUSED, READY, PAUSED, PLAYING
     * arrive, it returns all four.
     */
    private static List<VideoState> next(MediaActivity activity, int count) throws InterruptedException {
        List<VideoState> states = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            VideoState state = activity.states.poll(10, TimeUnit.SECONDS);
            // null means ten seconds passed with no new state.
            if (state == null) break;
            states.add(state);
            if (state == VideoState.PLAYING) break;
        }
        return states;
    }

    /** A10: the engine's API with two views: add, full size and back, the captures with their listeners, replace, remove. */
    @Test
    public void multiViewFullSizeAndCaptures() throws Exception {
        EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
        List<CameraMediaMetadata> cameras = CameraMediaFactory.INSTANCE.getCameraMediaList();
        VideoViewerFragment fragment = VideoViewerFragment.Companion.newInstance(
                new VideoViewer(cameras.get(0).getVideoUrl(), BuildConfig.LATENCY, BuildConfig.LATENCY_RTPJITTER), 2, 1);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        List<VIDEO> done = new CopyOnWriteArrayList<>();
        // Records which view finished a view change, so each wait can check the right one;
        // returning Unit.INSTANCE satisfies the Kotlin function type from Java.
        Function1<VIDEO, Unit> finished = video -> {
            done.add(video);
            return Unit.INSTANCE;
        };

        // The added view becomes VIDEO_B; its surface is announced by surfacesAvailable, which
        // runs on every poll of the wait.
        fragment.addCameraView(cameras.get(1).getVideoUrl(), null, finished);
        waitFor("second view playing", () -> surfacesAvailable(fragment.requireView()) && done.contains(VIDEO.VIDEO_B) && activity.events.contains("PLAYING VIDEO_B"));
        assertEquals(2, fragment.getNumberCamerasViews());
        // Cleared so the PAUSED and PLAYING entries looked for next come from the full-size toggle
        // and not from the start.
        activity.events.clear();
        // The return value is whether the view is now full size: true the first time, false when
        // the same call toggles back.
        assertTrue(fragment.toggleFullSizeVideo(VIDEO.VIDEO_A, true)); // the hidden view pauses
        waitFor("hidden view paused", () -> activity.events.contains("PAUSED VIDEO_B"));
        assertFalse(fragment.toggleFullSizeVideo(VIDEO.VIDEO_A, true)); // and plays again
        waitFor("both views again", () -> activity.events.contains("PLAYING VIDEO_B"));

        // Fresh temporary folder for the capture output, also passed as the time-lapse's working
        // folder.
        File dir = Files.createTempDirectory("captures").toFile();
        fragment.takeSnapshot(new File(dir, "snapshot.ppm").getPath(), VIDEO.VIDEO_A);
        fragment.takeThumbnail(new File(dir, "thumbnail.ppm").getPath(), VIDEO.VIDEO_A);
        fragment.startRecording(new File(dir, "record.mp4").getPath(), VIDEO.VIDEO_B);
        fragment.stopRecording(VIDEO.VIDEO_B);
        fragment.startCreatingTimeLapse(new File(dir, "lapse.mjpeg").getPath(), 10, dir.getPath(), VIDEO.VIDEO_A);
        fragment.stopCreatingTimeLapse(VIDEO.VIDEO_A);
        // containsAll ignores order, so the four finished callbacks may come in any sequence.
        waitFor("captures", () -> activity.events.containsAll(
                List.of("snapshot VIDEO_A", "thumbnail VIDEO_A", "record VIDEO_B", "time-lapse VIDEO_A")));
        // Snapshot, thumbnail and time-lapse must have written data; the recording, stopped right
        // after it started, only has to exist.
        assertTrue(new File(dir, "snapshot.ppm").length() > 0 && new File(dir, "thumbnail.ppm").length() > 0
                && new File(dir, "record.mp4").exists() && new File(dir, "lapse.mjpeg").length() > 0);

        done.clear();
        // done is cleared before each change, so an entry left from an earlier step cannot satisfy
        // the wait.
        fragment.replaceCameraView(cameras.get(2).getVideoUrl(), null, finished);
        waitFor("second view replaced", () -> surfacesAvailable(fragment.requireView()) && done.contains(VIDEO.VIDEO_B));
        done.clear();
        fragment.removeCameraView(null, finished);
        waitFor("second view removed", () -> surfacesAvailable(fragment.requireView()) && done.contains(VIDEO.VIDEO_B));
        assertEquals(1, fragment.getNumberCamerasViews());
        assertFalse(activity.events.contains("error VIDEO_A") || activity.events.contains("error VIDEO_B"));
    }

    /**
     * Views already announced, so each view's listener gets onSurfaceTextureAvailable only once
     * across repeated polls.
     */
    private final Set<TextureView> surfaces = new HashSet<>();

    /** The renderer's part: the surface of each new video view becomes available. */
    private boolean surfacesAvailable(View view) {
        // Only views with a listener set are announced; Set.add returns false for a view seen
        // before, which skips it. Each gets a new 1 by 1 SurfaceTexture.
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null && surfaces.add((TextureView) view)) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        }
        // Walks the children depth first, so views nested anywhere in the fragment's layout are
        // reached; the loop condition also stops at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            surfacesAvailable(((ViewGroup) view).getChildAt(i));
        }
        // Always true, so it can sit at the front of a waitFor condition and add only its side
        // effect.
        return true;
    }
}
