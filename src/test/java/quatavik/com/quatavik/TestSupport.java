/*
 * Sets the Settings.Secure ANDROID_ID that the tests expect in logged events, flattens query
 * results from the app's SQLite database into pipe-joined strings so that whole result sets can be
 * compared with assertEquals, and polls a file for the lines appended by the statistics server.
 * rows opens its own MySqLiteHelper on every call and closes it afterwards, so it can be called at
 * any point after the activity has written rows.
 */
package quatavik.com.quatavik;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import quatavik.com.quatavik.statistics.MySqLiteHelper;

/**
 * Test helpers: the device id a phone always has, rows of the app's database as "a|b|c", and the
 * exports that the statistics stand-in stored.
 */
final class TestSupport {

    /**
     * Tests expect this value in the uuid column of user_event rows.
     */
    static final String ANDROID_ID = "device-1";

    private TestSupport() {
    }

    static void setAndroidId(Context context) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    static List<String> rows(Context context, String sql) {
        MySqLiteHelper helper = new MySqLiteHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Every column is read with getString, so numbers come back as their text: an
                // event code with id_video 28152 becomes "<event>|28152". A SQL null is appended
                // as the text "null".
                row.append(i == 0 ? "" : "|").append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        helper.close();
        return rows;
    }

    /**
     * Waits up to 10 s until the stand-in has stored count exports, and returns them.
     */
    static List<String> awaitExports(Path file, int count) throws IOException, InterruptedException {
        // Polls at most 100 times, 100 ms apart, and stops early once the file exists and holds at
        // least count lines. If it is still short after that, the loop ends without failing, and
        // the lines present (or an empty list) are returned for the caller's assertion to check.
        for (int i = 0; i < 100 && (!Files.exists(file) || Files.readAllLines(file).size() < count); i++) {
            Thread.sleep(100);
        }
        return Files.exists(file) ? Files.readAllLines(file) : new ArrayList<String>();
    }
}
