/*
 * Robolectric test that the app's launch intent points at ZplashActivity. Creating that activity
 * writes one user_event row holding the device id, the open event code and video id 0. It then
 * starts MainActivity and finishes only after two seconds of main-looper time have passed.
 */
package quatavik.com.quatavik;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import quatavik.com.quatavik.statistics.dto.TypeEvent;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZplashActivityTest {

    @Test
    public void launcherLogsOpenThenHandsOverToMainAfterTwoSeconds() {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.setAndroidId(context);
        // getLaunchIntentForPackage resolves the activity declared with the MAIN action and
        // LAUNCHER category in the manifest.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(ZplashActivity.class.getName(), launch.getComponent().getClassName());

        ZplashActivity splash = Robolectric.buildActivity(ZplashActivity.class, launch).setup().get();
        assertEquals(Arrays.asList(TestSupport.ANDROID_ID + "|" + TypeEvent.EVENT_OPEN.getValue() + "|0"),
                TestSupport.rows(context, "SELECT uuid, event, id_video FROM user_event"));

        // idleFor advances the looper clock by 1900 ms and runs only the tasks due by then, so the
        // delayed handoff must not have run yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // The extra 100 ms brings the clock to exactly 2000 ms, so the handoff delay can be at
        // most two seconds. getNextStartedActivity then returns the recorded MainActivity intent.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
