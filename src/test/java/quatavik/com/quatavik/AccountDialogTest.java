/*
 * Drives the account dialog through Robolectric. setUp starts MainActivity on a fresh app, which
 * opens the dialog by itself, and keeps that dialog for the tests. Helpers fill fields, pick
 * spinner positions and press save, idling the main looper so queued work runs and the toast
 * shows. A local HTTP server from StatisticsServer records each body it receives into a temporary
 * file, because a good save starts a sync. Checks then read the activity's preferences and the
 * database rows through TestSupport.
 */
package quatavik.com.quatavik;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import statsserver.StatisticsServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account dialog that MainActivity opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private MainActivity activity;
    private Dialog dialog;
    private HttpServer server;
    private Path received;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Gives the device a known ANDROID_ID, so the uuid stored with the account can be compared
        // with TestSupport.ANDROID_ID.
        TestSupport.setAndroidId(context);
        received = folder.getRoot().toPath().resolve("received.jsonl");
        // Started before the activity so the sync that a save triggers finds a listener.
        server = StatisticsServer.start(StatisticsServer.PORT, received);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees the port for the next test's server.
        server.stop(0);
    }

    private void type(int id, String text) {
        ((TextInputEditText) dialog.findViewById(id)).setText(text);
    }

    private void select(int id, int position) {
        ((AppCompatSpinner) dialog.findViewById(id)).setSelection(position);
        // Lets the spinner's selection callback run, so the dialog has shown or hidden the role's
        // fields before the next check.
        shadowOf(getMainLooper()).idle();
    }

    private String save() {
        dialog.findViewById(R.id.AccountSaveButton).performClick();
        shadowOf(getMainLooper()).idle();
        // Each outcome of a save is reported by a toast, so its text tells which check stopped it.
        return ShadowToast.getTextOfLatestToast();
    }

    private SharedPreferences preferences() {
        // The keys live in MainActivity's own preferences file, so they are read through the
        // activity.
        return activity.getPreferences(Context.MODE_PRIVATE);
    }

    @Test
    public void saveRejectsMissingDataAndBadEmail() {
        assertTrue(dialog.isShowing());
        // No role
        type(R.id.EditTextName, "Ana");
        type(R.id.EditTextLastName, "López");
        type(R.id.EditTextEmail, "ana@example.com");
        // Each later step fixes the previous fault and adds one new one, so a single missing or
        // bad value decides each message.
        assertEquals(context.getString(R.string.acount_not_found), save());

        // The role shows its own fields only
        select(R.id.SpinnerUserRole, 3);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.LayoutSeccion).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.LayoutCasilla).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.LayoutDistrito).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.LayoutPartido).getVisibility());

        // No name
        type(R.id.EditTextName, " ");
        // A single space is rejected like an empty name.
        assertEquals(context.getString(R.string.acount_not_found), save());

        // Bad email
        type(R.id.EditTextName, "Ana");
        type(R.id.EditTextEmail, "ana@");
        assertEquals(context.getString(R.string.acount_email_not_found), save());

        // The role's casilla left at its prompt
        type(R.id.EditTextEmail, "ana@example.com");
        type(R.id.EditTextSeccion, "1234");
        select(R.id.SpinnerCargoCasilla, 2);
        assertEquals(context.getString(R.string.acount_not_found), save());

        // All four rejections leave the dialog open and store nothing in preferences or user_data.
        assertTrue(dialog.isShowing());
        assertFalse(preferences().contains("ACCOUNT_IS_OK"));
        assertEquals(Collections.emptyList(), TestSupport.rows(context, "SELECT id FROM user_data"));
    }

    @Test
    public void goodSaveStoresSyncsAndReopensWithTheSavedData() throws Exception {
        select(R.id.SpinnerUserRole, 3);
        type(R.id.EditTextName, "Ana");
        type(R.id.EditTextLastName, "López");
        type(R.id.EditTextEmail, "ana@example.com");
        type(R.id.EditTextSeccion, "1234");
        select(R.id.SpinnerCasilla, 1);
        select(R.id.SpinnerCargoCasilla, 2);
        assertEquals(context.getString(R.string.acount_success), save());

        assertFalse(dialog.isShowing());
        assertTrue(preferences().getBoolean("ACCOUNT_IS_OK", false));
        // Spinner positions are stored as ints, matching the positions selected above.
        assertEquals(3, preferences().getInt("ACCOUNT_USER_ROLE", 0));
        assertEquals("1234", preferences().getString("ACCOUNT_SECCION", null));
        assertEquals(1, preferences().getInt("ACCOUNT_TIPO_CASILLA", 0));
        assertEquals(2, preferences().getInt("ACCOUNT_CARGO", 0));
        assertEquals(Arrays.asList(TestSupport.ANDROID_ID + "|Ana|López|ana@example.com"),
                TestSupport.rows(context, "SELECT uuid, first_name, last_name, email FROM user_data"));
        // Metadata rows hold each preference as text, sorted by name here; TestSupport.rows joins
        // a row's columns with |.
        assertEquals(Arrays.asList("ACCOUNT_CARGO|2", "ACCOUNT_SECCION|1234", "ACCOUNT_TIPO_CASILLA|1", "ACCOUNT_USER_ROLE|3"),
                TestSupport.rows(context, "SELECT name, text_value FROM user_metadata ORDER BY name"));
        // The save starts a sync
        assertEquals(1, TestSupport.awaitExports(received, 1).size());

        // The dialog no longer opens by itself
        ShadowDialog.reset();
        // Because ShadowDialog was reset, a null latest dialog below means this second start
        // opened none.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // The account control reopens it with the saved data and the role's fields
        again.findViewById(R.id.accountButton).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertTrue(reopened.isShowing());
        assertEquals("Ana", ((TextInputEditText) reopened.findViewById(R.id.EditTextName)).getText().toString());
        assertEquals("1234", ((TextInputEditText) reopened.findViewById(R.id.EditTextSeccion)).getText().toString());
        // The spinners come back at the saved positions, and the role's layout is visible again.
        assertEquals(3, ((AppCompatSpinner) reopened.findViewById(R.id.SpinnerUserRole)).getSelectedItemPosition());
        assertEquals(1, ((AppCompatSpinner) reopened.findViewById(R.id.SpinnerCasilla)).getSelectedItemPosition());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.LayoutSeccion).getVisibility());
    }
}
