package com.velsatec.aviation.camera;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import androidx.fragment.app.FragmentActivity;
import com.velsatec.aviation.camera.listeners.VideoStateListener;
import com.velsatec.aviation.camera.states.VideoState;
import com.velsatec.aviation.factory.CameraMediaFactory;
import com.velsatec.aviation.model.CameraMediaMetadata;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A4: a tapped camera's stream in VideoViewerFragment through VideoController, as MediaTransceiverActivity's
 * launchCameraVideo does it (a new fragment for the first camera, then the next camera's url assigned to it); the
 * pipeline (the GStreamer stand-in) reports its states back to the activity from its own thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoViewerFragmentTest {

    /** Stands for the app's media activity: a FragmentActivity that is the fragment's VideoStateListener. */
    public static class MediaActivity extends FragmentActivity implements VideoStateListener {
        final BlockingQueue<VideoState> states = new LinkedBlockingQueue<>();

        @Override
        public void onChangeVideoState(VideoState oldState, VideoState newState, VideoViewerFragment.VIDEO video) {
            states.add(newState);
        }
    }

    @Test
    public void tappedCameraPlaysThenFollowsTheNextCameraAndPauses() throws Exception {
        ActivityController<MediaActivity> controller = Robolectric.buildActivity(MediaActivity.class).setup();
        MediaActivity activity = controller.get();
        List<CameraMediaMetadata> cameras = CameraMediaFactory.INSTANCE.getCameraMediaList();

        VideoViewerFragment fragment = VideoViewerFragment.Companion.newInstance(
                new VideoViewer(cameras.get(0).getVideoUrl(), BuildConfig.LATENCY, BuildConfig.LATENCY_RTPJITTER), 1, 1);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, "FRAGMENT_RECEIVER_TAG").commitNow();
        // the pipeline reports READY from its thread as soon as it is built, before or after the fragment hands it
        // the activity as listener: only what follows is certain to arrive
        List<VideoState> started = next(activity, 3);
        started.remove(VideoState.READY);
        assertEquals(List.of(VideoState.PAUSED, VideoState.PLAYING), started);

        // udpsrc takes the new uri in READY, then the pipeline goes back to PLAYING
        fragment.assignNewVideoUrl(cameras.get(1).getVideoUrl(), VideoViewerFragment.VIDEO.VIDEO_A);
        assertEquals(List.of(VideoState.PAUSED, VideoState.READY, VideoState.PAUSED, VideoState.PLAYING),
                next(activity, 4));

        controller.pause();
        assertEquals(List.of(VideoState.PAUSED), next(activity, 1));
    }

    private static List<VideoState> next(MediaActivity activity, int count) throws InterruptedException {
        List<VideoState> states = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            VideoState state = activity.states.poll(10, TimeUnit.SECONDS);
            if (state == null) break;
            states.add(state);
            if (state == VideoState.PLAYING) break;
        }
        return states;
    }
}
