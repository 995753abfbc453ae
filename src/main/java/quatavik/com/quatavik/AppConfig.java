/*
 * Supplies the app's fixed content. getCourseData fills one CourseData with the app title, course
 * title, description and background raw resource. getVideoDataList builds the lesson list, one
 * VideoData per lesson, each with a title, description, time value, raw image, raw video and video
 * id. Both methods build new objects on every call, so a caller can change what it gets back
 * without affecting later callers. MainActivity reads both when it starts.
 */
package quatavik.com.quatavik;

import java.util.ArrayList;
import java.util.List;

public final class AppConfig {

    /**
     * The private constructor means the class is only used through its static methods.
     */
    private AppConfig() {
        // intentionally blank
    }

    /**
     * Only setters are called here, so any CourseData field not set below keeps its default: null
     * for strings and 0 for rawBackground.
     */
    public static CourseData getCourseData() {

        CourseData courseData = new CourseData();

        courseData.setAppTitle("INE Coahuila");
        courseData.setTitle("Llenado de las Actas de Escrutinio y Cómputo Estado de Coahuila Proceso Local 2016-2017");
        courseData.setDesc("Curso para la capacitación del llenado de Actas de Escrutinio");
        courseData.setRawBackground(R.raw.funcion);

        return courseData;
    }

    /**
     * MainActivity uses the clicked list position as an index into this list. The order of the add
     * calls therefore decides which lesson each position opens.
     */
    public static List<VideoData> getVideoDataList() {

        List<VideoData> videoDataList = new ArrayList<>();

        // One variable is reused for every lesson. Each block must start with new VideoData();
        // otherwise the setters would overwrite an entry that is already in the list.
        VideoData videoData;

        videoData = new VideoData();

        videoData.setTitle("Comenzando la clasificación y conteo de los votos");
        videoData.setDesc("En esta lección comenzaremos a revisar los pasos a seguir para clasificar, contar y registrar los votos para las elecciones locales de 2017 en Coahuila.");
        videoData.setTime(459);
        videoData.setRawImg(R.raw.img1);
        videoData.setRawVideo(R.raw.lesson1);
        videoData.setIdVideo(28154);

        videoDataList.add(videoData);

        videoData = new VideoData();

        videoData.setTitle("Clasificación y conteo de votos con un sólo recuadro marcado");
        videoData.setDesc("Las y los ciudadanos pueden marcar de diferente manera sus  votos.. En esta lección veremos cómo clasificar y contar los votos  con  un solo recuadro marcado.");
        videoData.setTime(177);
        videoData.setRawImg(R.raw.img2);
        videoData.setRawVideo(R.raw.lesson2);
        videoData.setIdVideo(28152);

        videoDataList.add(videoData);

        videoData = new VideoData();

        videoData.setTitle("Clasificación y conteo de votos con más de un recuadro marcado");
        videoData.setDesc("Las boletas marcadas con dos o más recuadros deben contabilizarse tomando en cuenta si los partidos o candidatos independientes pertenecen a una coalición. En esta lección descubre cómo hacer el escrutinio y conteo de estos votos");
        videoData.setTime(279);
        videoData.setRawImg(R.raw.img3);
        videoData.setRawVideo(R.raw.lesson3);
        videoData.setIdVideo(28159);

        videoDataList.add(videoData);

        videoData = new VideoData();

        videoData.setTitle("Suma de votos");
        videoData.setDesc("Una vez que has contado los votos emitidos en tu casilla, en esta lección revisaremos de qué manera realizar la suma de todos estos votos y cómo registrarlas en tu cuadernillo de operaciones");
        videoData.setTime(224);
        videoData.setRawImg(R.raw.img4);
        videoData.setRawVideo(R.raw.lesson4);
        videoData.setIdVideo(28153);

        videoDataList.add(videoData);

        videoData = new VideoData();

        videoData.setTitle("Llenado de actas");
        videoData.setDesc("Una vez terminado el conteo de todos los votos y el llenado del cuadernillo de operaciones y procederás al llenado de actas. Descubre en esta lección cómo se realiza este procedimiento");
        videoData.setTime(354);
        videoData.setRawImg(R.raw.img5);
        videoData.setRawVideo(R.raw.lesson5);
        videoData.setIdVideo(28155);

        videoDataList.add(videoData);

        return videoDataList;
    }

}
