/*
 * Plain bean for one lesson, built with the no-argument constructor and filled through setters.
 * Strings start null and numbers 0 until they are set. Being Serializable lets it travel in an
 * Intent or Bundle.
 */
package quatavik.com.quatavik;

import java.io.Serializable;

/**
 * Serializable holder for one lesson: its texts, length in seconds, raw image and video resource
 * ids, and the lesson id logged with its events.
 */
public class VideoData implements Serializable {

    /**
     * Held constant so serialized copies stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 28154L;
    private String title;
    private String desc;
    /**
     * Length in seconds; the adapter shows it as minutes:seconds.
     */
    private int time;
    private int rawImg;
    /**
     * Raw resource id of the video, sent to VideoActivity as EXTRA_VIDEO_RAW_ID.
     */
    private int rawVideo;
    private int idVideo;

    public VideoData() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getRawImg() {
        return rawImg;
    }

    public void setRawImg(int rawImg) {
        this.rawImg = rawImg;
    }

    public int getRawVideo() {
        return rawVideo;
    }

    public void setRawVideo(int rawVideo) {
        this.rawVideo = rawVideo;
    }

    public int getIdVideo() {
        return idVideo;
    }

    public void setIdVideo(int idVideo) {
        this.idVideo = idVideo;
    }
}
