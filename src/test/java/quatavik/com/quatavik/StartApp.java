/*
 * Runs the app's start-up path by hand and prints each stage instead of asserting. It resolves the
 * launcher intent from the package manager and builds ZplashActivity with it. It then advances
 * main-looper time so the splash's posted handover runs. MainActivity is built from the intent the
 * splash started, since Robolectric starts no activity by itself. The output lists the toolbar
 * title, each laid-out lesson row and whether the account dialog is showing.
 */
package quatavik.com.quatavik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in Robolectric, its host here: `mvn test -Dtest=StartApp`. It starts the
 * manifest's launcher activity, lets the splash hand over and prints what the main screen shows.
 * Surefire's default pattern leaves it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class StartApp {

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.setAndroidId(context);
        // getLaunchIntentForPackage resolves the manifest's launcher activity; the name printed
        // below shows which one.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(ZplashActivity.class, launch).setup().get();
        System.out.println("Launcher: " + launch.getComponent().getClassName());

        // Two seconds of looper time run whatever the splash posted within that span.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash finished: " + splash.isFinishing() + ", opened " + next.getComponent().getClassName());

        // Passing next keeps any extras the splash put on it.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        CollapsingToolbarLayout toolbar = (CollapsingToolbarLayout) main.findViewById(R.id.collapsing_toolbar);
        System.out.println("Toolbar title: " + toolbar.getTitle());
        RecyclerView recyclerView = (RecyclerView) main.findViewById(R.id.recyclerView);
        // Only rows laid out on the tall screen are children, so only they are printed.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View row = recyclerView.getChildAt(i);
            System.out.println("Lesson " + (i + 1) + " [" + ((TextView) row.findViewById(R.id.videoTime)).getText() + "] "
                    + ((TextView) row.findViewById(R.id.videoTitle)).getText() + "\n    "
                    + ((TextView) row.findViewById(R.id.videoDesc)).getText());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Account dialog up: " + (dialog != null && dialog.isShowing()));
    }
}
