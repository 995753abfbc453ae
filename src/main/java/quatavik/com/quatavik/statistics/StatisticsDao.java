package quatavik.com.quatavik.statistics;

import java.util.Map;

/**
 * Store for the user profile, usage events and the last export time.
 */
public interface StatisticsDao {

    /**
     * Must be called before setEvent, which writes through the connection this opens.
     */
    void openTransaction();

    /**
     * Call after setEvent. A later setEvent needs openTransaction again.
     */
    void closeTransaction();

    /**
     * Call once when the owner is done with the store.
     */
    void destroy();

    /**
     * Registra los datos del usuario con base en un código  determinado
     * @param idUUId valor identificador del usuario
     * @param time unixtime de captura del registro
     * @param firstName nombre del usuario
     * @param lastName  apellidos del usuario
     * @param email correo del usuario
     * @param enableGPS valor booleano que indica si se quiere obtener los valores de geoposición
     * @param metaData pares nombre/valor adicionales del usuario
     * @return valor verdadero si se ejecuto exitosamente el registro falso en otro caso.
     */
    boolean setUserData(String idUUId, long time, String firstName, String lastName, String email, boolean enableGPS, Map<String,String> metaData);

    /**
     *
     * @param idUUID uuid
     * @param time unixtime
     * @param event event type
     * @param idVideo id_video
     * @param longitude longitude (optional)
     * @param latitude latitude (optional)
     * @param statusGPS status gps
     * @return success
     */
    boolean setEvent(String idUUID, long time, int event, Integer idVideo, Double longitude, Double latitude, int statusGPS);

    /**
     * Metodo para saber la última fecha de exportación
     * @return valor de ultimo sincronizado
     */
    long getLastSync();

    /**
     * Obtiene el JSON <code>String</code> con los datos del usuario y los eventos desde la última sincronización
     * @return Representación del JSON <code>String </code>
     */
    String getJsonData(long now);

    /**
     * Metodo para setear la última fecha de exportación
     * @param time fecha de la sincronización.
     */
    void  setSuccessSync(long time);
}
