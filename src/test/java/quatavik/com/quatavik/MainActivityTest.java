/*
 * Checks what MainActivity lists, and what touches on the list start, against AppConfig's lessons.
 * touch() builds events and dispatches them straight to the RecyclerView, so they pass through its
 * item touch listeners as finger input would. Started activities are read from the Robolectric
 * shadow, and each getNextStartedActivity call takes one intent off its queue.
 */
package quatavik.com.quatavik;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lesson list, and opening a lesson. A tall screen lays out all five rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class MainActivityTest {

    private MainActivity activity;
    private RecyclerView recyclerView;

    @Before
    public void setUp() {
        TestSupport.setAndroidId(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        recyclerView = (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    @Test
    public void showsTitleAndTheFiveLessons() {
        CollapsingToolbarLayout toolbar = (CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar);
        assertEquals(AppConfig.getCourseData().getAppTitle(), toolbar.getTitle());

        List<VideoData> lessons = AppConfig.getVideoDataList();
        // getChildCount counts only laid-out rows, which is why the tall-screen qualifier matters.
        assertEquals(5, recyclerView.getChildCount());
        for (int i = 0; i < lessons.size(); i++) {
            View row = recyclerView.getChildAt(i);
            assertEquals(lessons.get(i).getTitle(), ((TextView) row.findViewById(R.id.videoTitle)).getText().toString());
            assertEquals(lessons.get(i).getDesc(), ((TextView) row.findViewById(R.id.videoDesc)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.videoImage)).getDrawable());
        }
        // Since the adapter shows minutes:seconds, 7:39 means 7 × 60 + 39 = 459 seconds for the
        // first lesson.
        assertEquals("7:39", ((TextView) recyclerView.getChildAt(0).findViewById(R.id.videoTime)).getText().toString());
    }

    @Test
    public void tapOnRowOpensItsLessonAndOtherTouchesOpenNothing() {
        View third = recyclerView.getChildAt(2);
        // getLeft and getTop are relative to the RecyclerView, the same frame dispatchTouchEvent
        // uses, so x is the row's horizontal centre.
        float x = third.getLeft() + third.getWidth() / 2f;

        // A long press on a row does nothing
        long down = touch(MotionEvent.ACTION_DOWN, x, third.getTop() + 5, SystemClock.uptimeMillis());
        // One second of looper time passes the long-press timeout, so the detector fires its long
        // press before the up event.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_UP, x, third.getTop() + 5, down);
        // A null here shows that neither the long press nor its up event opened a lesson.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A tap below the last row does nothing
        float below = recyclerView.getChildAt(4).getBottom() + 20;
        // The point lies 20 pixels under the last row's bottom, where findChildViewUnder finds no
        // row.
        down = touch(MotionEvent.ACTION_DOWN, x, below, SystemClock.uptimeMillis());
        touch(MotionEvent.ACTION_UP, x, below, down);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A tap on the third row opens its lesson
        down = touch(MotionEvent.ACTION_DOWN, x, third.getTop() + 5, SystemClock.uptimeMillis());
        touch(MotionEvent.ACTION_UP, x, third.getTop() + 5, down);
        // The up event of a short tap on the third row yields position 2, and the intent carries
        // that lesson's ids.
        Intent started = shadowOf(activity).getNextStartedActivity();
        VideoData lesson = AppConfig.getVideoDataList().get(2);
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(lesson.getRawVideo(), started.getIntExtra("EXTRA_VIDEO_RAW_ID", -1));
        assertEquals(lesson.getIdVideo(), started.getIntExtra("EXTRA_VIDEO_ID", -1));
    }

    private long touch(int action, float x, float y, long downTime) {
        // Both events of one gesture share downTime, which ties them together; metaState 0 means
        // no modifier keys.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        recyclerView.dispatchTouchEvent(event);
        // The event is recycled after dispatch because obtain takes it from a shared pool.
        event.recycle();
        return downTime;
    }
}
