/*
 * Robolectric tests of VideoActivity, launched with a raw resource id and a numeric video id as
 * extras. ShadowVideoView shows that the raw resource URI was set and playback started. Playback
 * logs a play event on start and a finish event on completion, each with the video id, to
 * user_event. The parent activity is MainActivity, and a seek position survives both pause/resume
 * and recreation.
 */
package quatavik.com.quatavik;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

import quatavik.com.quatavik.statistics.dto.TypeEvent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing a lesson, started as MainActivity starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private Context context;
    private ActivityController<VideoActivity> controller;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Set before setup(), because creating the activity already writes a user_event row.
        TestSupport.setAndroidId(context);
        Intent intent = new Intent(context, VideoActivity.class)
                .putExtra("EXTRA_VIDEO_RAW_ID", R.raw.lesson2)
                .putExtra("EXTRA_VIDEO_ID", 28152);
        // setup() drives the activity through create, start and resume, so playback has begun and
        // the play event is stored before any test runs.
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    private VideoView videoView() {
        return (VideoView) controller.get().findViewById(R.id.quatavikVideoview);
    }

    @Test
    public void playsTheLessonAndLogsPlayAndFinish() {
        ShadowVideoView video = shadowOf(videoView());
        assertEquals("android.resource://quatavik.com.quatavik/" + R.raw.lesson2, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Exactly one row is expected here, so moving through start and resume must log play only
        // once.
        assertEquals(Arrays.asList(TypeEvent.EVENT_PLAY.getValue() + "|28152"),
                TestSupport.rows(context, "SELECT event, id_video FROM user_event"));

        // The completion listener is called directly with a null MediaPlayer. This only works if
        // the activity's listener never uses that argument.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(Arrays.asList(TypeEvent.EVENT_PLAY.getValue() + "|28152", TypeEvent.EVENT_FINISH.getValue() + "|28152"),
                TestSupport.rows(context, "SELECT event, id_video FROM user_event ORDER BY id"));
        // NavUtils resolves the parent from the parentActivityName declared for the activity in
        // the manifest.
        assertEquals(MainActivity.class.getName(),
                NavUtils.getParentActivityIntent(controller.get()).getComponent().getClassName());
    }

    @Test
    public void pauseResumeAndRecreationKeepThePosition() {
        // ShadowVideoView reports a seekTo position, here 4000 ms, as its current position.
        videoView().seekTo(4000);
        // After pause and resume the position must still be 4000, not reset to 0.
        controller.pause().resume();
        assertEquals(4000, videoView().getCurrentPosition());

        // recreate() replaces the activity instance. videoView() looks the view up again on the
        // new instance, so the 4000 must be carried over through saved state.
        controller.recreate();
        assertEquals(4000, videoView().getCurrentPosition());
    }
}
