/*
 * Exercises the sync path end to end in Robolectric against a local HTTP server on
 * StatisticsServer.PORT. The server appends each body it receives to a temporary file, which
 * TestSupport.awaitExports reads back. A StatisticsImpl on the test application writes events,
 * user data and the last-sync time directly. The tests check what the export holds, when the last
 * sync moves, and when a connectivity broadcast leads to a send.
 */
package quatavik.com.quatavik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import quatavik.com.quatavik.statistics.StatisticsDao;
import quatavik.com.quatavik.statistics.StatisticsImpl;
import quatavik.com.quatavik.statistics.dto.TypeEvent;
import statsserver.StatisticsServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sending the statistics to the stand-in, and the sync on a connectivity change.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private StatisticsDao dao;
    private HttpServer server;
    private Path received;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        dao = new StatisticsImpl(context);
        received = folder.getRoot().toPath().resolve("received.jsonl");
        server = StatisticsServer.start(StatisticsServer.PORT, received);
    }

    @After
    public void tearDown() {
        server.stop(0);
        dao.destroy();
    }

    private void event(long time, TypeEvent type, int idVideo) {
        dao.openTransaction();
        // Each event is written inside its own transaction, with no location and a GPS status of
        // 1.
        dao.setEvent("device-1", time, type.getValue(), idVideo, null, null, 1);
        dao.closeTransaction();
    }

    /**
     * Runs Utils.syncData as a broadcast would, and waits until it finishes its PendingResult.
     */
    private void sync() throws Exception {
        // A PendingResult tied to no broadcast; Robolectric's shadow completes a future when
        // finish is called on it.
        BroadcastReceiver.PendingResult pendingResult = new BroadcastReceiver.PendingResult(0, null, null, 0, false, false, null, 0, 0);
        // Waiting on the future waits for the worker's finally block, which finishes the result
        // after the DAO is released; ten seconds bounds a hang.
        Utils.syncData(context, pendingResult);
        ((ShadowBroadcastPendingResult) Shadow.extract(pendingResult)).getFuture().get(10, TimeUnit.SECONDS);
    }

    @Test
    public void syncSendsStoredDataThenOnlyNewerEvents() throws Exception {
        // The events are dated a minute back, so they fall before the export's now.
        long before = Utils.getNow() - 60;
        event(before, TypeEvent.EVENT_OPEN, 0);
        event(before + 1, TypeEvent.EVENT_PLAY, 28154);
        dao.setUserData("device-1", before + 2, "Ana", "López", "ana@example.com", false,
                Collections.singletonMap("ACCOUNT_USER_ROLE", "5"));

        sync();
        List<String> exports = TestSupport.awaitExports(received, 1);
        assertEquals(1, exports.size());
        JsonObject export = JsonParser.parseString(exports.get(0)).getAsJsonObject();
        assertEquals("device-1", export.get("uuid").getAsString());
        JsonObject userData = export.getAsJsonObject("userData");
        assertEquals("Ana", userData.get("firstName").getAsString());
        assertEquals("ana@example.com", userData.get("email").getAsString());
        JsonObject metadata = userData.getAsJsonArray("metadata").get(0).getAsJsonObject();
        assertEquals("ACCOUNT_USER_ROLE", metadata.get("name").getAsString());
        assertEquals("5", metadata.get("textValue").getAsString());
        JsonArray events = export.getAsJsonArray("events");
        assertEquals(2, events.size());
        assertEquals(TypeEvent.EVENT_OPEN.getValue(), events.get(0).getAsJsonObject().get("event").getAsInt());
        assertEquals(28154, events.get(1).getAsJsonObject().get("idVideo").getAsInt());
        // The export's now is the value setSuccessSync stored, so the 2xx answer moved the last
        // sync to it.
        assertEquals(export.get("now").getAsLong(), dao.getLastSync());

        // The next export carries only the event stored after the sync
        event(dao.getLastSync(), TypeEvent.EVENT_FINISH, 28154);
        // The new event is dated exactly at the last sync and still goes out, while the two older
        // ones do not, so that instant counts as new.
        sync();
        // Index 1 is the second body the server recorded.
        events = JsonParser.parseString(TestSupport.awaitExports(received, 2).get(1)).getAsJsonObject().getAsJsonArray("events");
        assertEquals(1, events.size());
        assertEquals(TypeEvent.EVENT_FINISH.getValue(), events.get(0).getAsJsonObject().get("event").getAsInt());
    }

    @Test
    public void failedSendKeepsTheLastSync() throws Exception {
        // With the server stopped the connection fails, syncData logs the exception, and 1000
        // stays the last sync.
        server.stop(0);
        event(Utils.getNow(), TypeEvent.EVENT_OPEN, 0);
        dao.setSuccessSync(1000);
        sync();
        assertEquals(1000, dao.getLastSync());
    }

    @Test
    public void exportAndAccountSaveKeepAnOpenTransaction() {
        // Export and account save run inside an open transaction; the later setEvent calls
        // returning true show the transaction is still usable.
        dao.openTransaction();
        dao.getJsonData(Utils.getNow());
        assertTrue(dao.setEvent("device-1", Utils.getNow(), TypeEvent.EVENT_OPEN.getValue(), 0, null, null, 1));
        dao.setUserData("device-1", Utils.getNow(), "Ana", "López", "ana@example.com", false,
                Collections.<String, String>emptyMap());
        assertTrue(dao.setEvent("device-1", Utils.getNow(), TypeEvent.EVENT_PLAY.getValue(), 28154, null, null, 1));
        dao.closeTransaction();
    }

    @Test
    public void connectivityChangeSyncsOnlyWhenItIsTime() throws Exception {
        Intent change = new Intent("android.net.conn.CONNECTIVITY_CHANGE");

        // Synced just now: nothing is sent
        dao.setSuccessSync(Utils.getNow());
        context.sendBroadcast(change);
        shadowOf(getMainLooper()).idle();
        // No send is expected, so there is nothing to wait for; the pause gives any sync thread
        // started by the broadcast time to post before zero is checked.
        Thread.sleep(500);
        assertEquals(0, TestSupport.awaitExports(received, 0).size());

        // Never synced: the export is sent
        dao.setSuccessSync(-1);
        event(Utils.getNow(), TypeEvent.EVENT_OPEN, 0);
        // The broadcast reaches the app's receiver for this action, which now finds a sync due.
        context.sendBroadcast(change);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, TestSupport.awaitExports(received, 1).size());
    }
}
