/*
 * Holds the course-level content: the course title, its description, the app title shown in the
 * toolbar and a raw background resource id. It is filled through setters and is Serializable.
 */
package quatavik.com.quatavik;

import java.io.Serializable;

public class CourseData implements Serializable {

    private static final long serialVersionUID = 12768687681L;
    private String title;
    private String desc;
    private String appTitle;
    /**
     * Holds a raw resource id, such as R.raw.funcion, not the resource data itself.
     */
    private int rawBackground;

    public CourseData() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRawBackground() {
        return rawBackground;
    }

    public void setRawBackground(int rawBackground) {
        this.rawBackground = rawBackground;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }
}
