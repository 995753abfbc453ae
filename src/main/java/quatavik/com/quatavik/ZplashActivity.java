/*
 * Shows a splash layout and logs an app-open event. After a delay it opens MainActivity and
 * finishes itself, so Back does not return to the splash.
 */
package quatavik.com.quatavik;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import quatavik.com.quatavik.statistics.StatisticsDao;
import quatavik.com.quatavik.statistics.StatisticsImpl;
import quatavik.com.quatavik.statistics.dto.TypeEvent;

public class ZplashActivity extends AppCompatActivity {


    /**
     * Delay in milliseconds before MainActivity is opened.
     */
    private static int SPLASH_TIME_OUT = 2000;
    private StatisticsDao statisticsDao;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zplash);
        statisticsDao = new StatisticsImpl(this);
        statisticsDao.openTransaction();
        // The open event passes 0 as the video id, since the id_video column is NOT NULL.
        statisticsDao.setEvent(Utils.getIdAndroid(this), Utils.getNow(), TypeEvent.EVENT_OPEN.getValue(),0, null, null, 1);
        statisticsDao.closeTransaction();
        handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent i = new Intent(ZplashActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        }, SPLASH_TIME_OUT);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending runnable so MainActivity is not started after the splash has been
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        //noinspection ConstantConditions
        if (statisticsDao != null) {
            statisticsDao.destroy();
        }
    }
}
