/*
 * Plays one raw video resource, chosen by intent extras, in a VideoView with media controls, and
 * logs usage through StatisticsDao. onCreate records a play event and starts playback. When the
 * video ends, the completion listener navigates up and records a finish event. The playback
 * position is kept in stopPosition: onPause captures it, onResume seeks back to it, and
 * onSaveInstanceState carries it across recreation to onCreate. Each event write is wrapped in
 * openTransaction and closeTransaction because StatisticsImpl.setEvent inserts through the
 * connection that openTransaction opens.
 */
package quatavik.com.quatavik;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import quatavik.com.quatavik.statistics.StatisticsDao;
import quatavik.com.quatavik.statistics.StatisticsImpl;
import quatavik.com.quatavik.statistics.dto.TypeEvent;

public class VideoActivity extends AppCompatActivity {

    private Bundle bundle;
    private MediaController mediaControls;
    private VideoView videoView;
    private int stopPosition;
    private StatisticsDao statisticsDao;

    private static final String PLAY_TIME = "PLAY_TIME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        statisticsDao = new StatisticsImpl(this);
        bundle = getIntent().getExtras();
        // The launching intent must carry extras, since getExtras is dereferenced directly; getInt
        // yields 0 for an absent key.
        final int idRaw = bundle.getInt("EXTRA_VIDEO_RAW_ID");
        final int idLeccion = bundle.getInt("EXTRA_VIDEO_ID");
        videoView = (VideoView) findViewById(R.id.quatavikVideoview);
        //set the media controller in the VideoView
        mediaControls = new MediaController(this);
        mediaControls.setAnchorView(videoView);
        videoView.setMediaController(mediaControls);
        final Uri uriVideo = Utils.getUriFromRaw(this, idRaw);
        videoView.setVideoURI(uriVideo);
        // Restores the position written by onSaveInstanceState after recreation, such as a
        // rotation; on a fresh launch the key is absent and playback starts at 0. onResume seeks
        // to stopPosition, so it takes the restored position too.
        if (savedInstanceState != null && savedInstanceState.containsKey(PLAY_TIME)) {
            stopPosition = savedInstanceState.getInt(PLAY_TIME, 0);
            videoView.seekTo(stopPosition);
        }
        final Activity activity = this;
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // navigateUpFromSameTask finishes this activity, but onDestroy only runs later, so
                // statisticsDao has not yet been destroyed when the finish event below is written.
                NavUtils.navigateUpFromSameTask(activity);
                statisticsDao.openTransaction();
                statisticsDao.setEvent(Utils.getIdAndroid(activity), Utils.getNow(), TypeEvent.EVENT_FINISH.getValue(), idLeccion, null, null, 1);
                statisticsDao.closeTransaction();
            }
        });
        // Runs on every onCreate, so a recreation such as a rotation logs another play event for
        // the same lesson.
        statisticsDao.openTransaction();
        statisticsDao.setEvent(Utils.getIdAndroid(this), Utils.getNow(), TypeEvent.EVENT_PLAY.getValue(), idLeccion, null, null, 1);
        statisticsDao.closeTransaction();
        videoView.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putInt(PLAY_TIME, videoView.getCurrentPosition());
    }


    // Remembers the playback position and pauses the video
    @Override
    public void onPause(){
        super.onPause();
        stopPosition = videoView.getCurrentPosition(); //stopPosition is an int
        videoView.pause();
    }

    // Resumes playback from the remembered position
    @Override
    public void onResume(){
        super.onResume();
        // onResume also follows onCreate, so on a fresh launch this seeks to 0 and calls start
        // again after the start call in onCreate.
        videoView.seekTo(stopPosition);
        videoView.start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //noinspection ConstantConditions
        if (statisticsDao != null) {
            statisticsDao.destroy();
        }
    }
}
