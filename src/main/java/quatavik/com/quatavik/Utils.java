/*
 * Holds stateless helpers for device identity, time in seconds, raw resource Uris, form checks and
 * the statistics sync. isTimeToSync and syncData share the last-sync timestamp kept by
 * StatisticsDao. The first reads it to decide whether a sync is due. The second sends the export
 * and writes a new value only after the server accepts it. Each opens its own StatisticsImpl and
 * destroys it before finishing, so no DAO is held between calls.
 */
package quatavik.com.quatavik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import quatavik.com.quatavik.statistics.StatisticsDao;
import quatavik.com.quatavik.statistics.StatisticsImpl;

/**
 * Static helpers shared by the activities and the receiver; the private constructor stops anyone
 * creating an instance.
 */
public final class Utils {

    private static final String TAG = "Utils";

    /**
     * Seconds that must pass after a sync before a connectivity change syncs again: 24 hours.
     */
    private static final long SYNC_INTERVAL = 24 * 60 * 60;

    private Utils() {
        // intentionally blank
    }

    /**
     * The device's Settings.Secure.ANDROID_ID, which identifies the user in every record.
     */
    public static String getIdAndroid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Unix time in seconds.
     */
    public static long getNow() {
        // Milliseconds are truncated to whole seconds, the unit SYNC_INTERVAL and the sync code
        // use.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The android.resource Uri of a raw resource of this package.
     */
    public static Uri getUriFromRaw(Context context, int rawId) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + rawId);
    }

    /**
     * True when the text is not null and not blank.
     */
    public static boolean isValue(String value) {
        return value != null && value.trim().length() > 0;
    }

    /**
     * True when the text is a well-formed email address.
     */
    public static boolean isEmail(String value) {
        return value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    /**
     * True when there never was a sync, or the last one is at least SYNC_INTERVAL old.
     */
    public static boolean isTimeToSync(Context context) {
        StatisticsDao statisticsDao = new StatisticsImpl(context);
        long lastSync = statisticsDao.getLastSync();
        statisticsDao.destroy();
        // -1 counts as never synced. Example: with the last sync at 1000 and now at 87400, the
        // difference is 86400, equal to the interval, so a sync is due.
        return lastSync == -1 || getNow() - lastSync >= SYNC_INTERVAL;
    }

    /**
     * Posts the statistics export to the sync_url setting off the main thread; a 2xx answer marks
     * the sync done. The DAO is always released and a non-null pendingResult finished.
     */
    public static void syncData(final Context context, final BroadcastReceiver.PendingResult pendingResult) {
        // The network call runs on a new thread because Android rejects network access on the main
        // thread. The caller returns at once and sees the outcome only through the stored last
        // sync.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StatisticsDao statisticsDao = new StatisticsImpl(context);
                HttpURLConnection connection = null;
                try {
                    // The same now goes into the export and, on success, into setSuccessSync, so
                    // the two always agree.
                    long now = getNow();
                    byte[] body = statisticsDao.getJsonData(now).getBytes("UTF-8");

                    // Send the export
                    connection = (HttpURLConnection) new URL(context.getString(R.string.sync_url)).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    // This sends a Content-Length of the exact byte count and streams without
                    // buffering; it must be set before getOutputStream.
                    connection.setFixedLengthStreamingMode(body.length);
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();

                    // Only a 2xx answer moves the last sync
                    int code = connection.getResponseCode();
                    if (code >= 200 && code < 300) {
                        statisticsDao.setSuccessSync(now);
                    }
                    else {
                        Log.w(TAG, "Sync answered " + code);
                    }
                }
                catch (Exception e) {
                    // Any failure, such as a refused connection or a failing export, leaves the
                    // last sync unchanged, so the next check still sees the old value.
                    Log.e(TAG, "Sync failed", e);
                }
                finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    statisticsDao.destroy();
                    if (pendingResult != null) {
                        // finish lets the broadcast that handed over pendingResult complete; being
                        // in finally, it runs once whatever happened above.
                        pendingResult.finish();
                    }
                }
            }
        }).start();
    }
}
