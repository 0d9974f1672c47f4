/*
 * Exercises MainActivity against the local AlarmServer. The first load fills the command list and
 * header and stores the header once, and the search box filters rows by description ignoring case.
 * Each of a row's three icons POSTs its code together with the header fields, and failures show
 * either the server's body or the connection error as a toast. server.received keeps the POSTed
 * payloads in order, which the send tests read back.
 */
package it.zalberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;

import it.zalberel.alarmgenerator.R;
import it.zalberel.application.AlarmGeneratorApplication;
import it.zalberel.data.model.Connection;
import it.zalberel.data.model.CustomInformation;
import it.zalberel.ui.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import stubs.AlarmServer;

/** Load, filter and send, on the main screen. */
public class MainScreenTest extends AppTest {

    @Test
    public void loadShowsRowsAndStoresHeaderOnce() throws Exception {
        MainActivity main = startMain();

        assertEquals(3, rows(main).getAdapter().getItemCount());
        View first = row(main, 0);
        assertEquals("Call nurse", text(first, R.id.command_description));
        assertEquals("NC01", text(first, R.id.command_key_start));
        assertEquals("NC02", text(first, R.id.command_key_end));
        assertEquals("NC03", text(first, R.id.command_key_silence));
        // Row 0 has all three codes, so each icon shows its coloured drawable; a missing code
        // shows the gray variant instead.
        assertIcon(first, R.id.command_start, R.drawable.alarm_start_red_black);
        assertIcon(first, R.id.command_end, R.drawable.alarm_end_green_off);
        assertIcon(first, R.id.command_silence, R.drawable.alarm_silence_orange_x_black);
        View third = row(main, 2);
        // Row 2 has no start code.
        assertIcon(third, R.id.command_start, R.drawable.alarm_start_gray_black);
        // Row 1 has only a start code, so its end and silence icons are gray.
        assertIcon(row(main, 1), R.id.command_end, R.drawable.alarm_end_gray_off);
        assertIcon(row(main, 1), R.id.command_silence, R.drawable.alarm_silence_gray_x_black);

        View header = main.getWindow().getDecorView();
        assertEquals("Bed 12", text(header, R.id.bedNameTextView));
        assertEquals("B-012", text(header, R.id.bedIdTextView));
        assertEquals("Mario Rossi", text(header, R.id.patientNameTextView));
        assertEquals("P-3401", text(header, R.id.patientIdTextView));
        assertEquals("Cardiology", text(header, R.id.departmentTextView));
        // The header from the response is stored as custom information row 1.
        CustomInformation stored = AlarmGeneratorApplication.Db.getCustomInformation(1);
        assertEquals("Bed 12", stored.getBedname());
        assertEquals("Mario Rossi", stored.getPatientname());
        assertEquals("B-012", stored.getBedid());

        // Refresh fetches again (here from another server), and the stored header wins.
        refreshFrom(main, "{\"bedname\":\"Bed 7\",\"departmentname\":\"Surgery\",\"items\":["
                + "{\"description\":\"Only one\",\"startalarmcode\":\"X1\",\"endalarmcode\":\"\",\"silencealarmcode\":\"\"}]}", 1);
        assertEquals("Only one", text(row(main, 0), R.id.command_description));
        assertEquals("Bed 12", text(header, R.id.bedNameTextView));
        assertEquals("Cardiology", text(header, R.id.departmentTextView));
    }

    @Test
    public void searchFiltersDescriptionsInAnyCaseAndClearingShowsAll() {
        MainActivity main = startMain();
        SearchView search = main.findViewById(R.id.searchView);

        // CALL matches "Call nurse" and "Bathroom CALL" in any case, but not "Emergency", and the
        // rows keep the order of FRAMES.
        search.setQuery("CALL", false);
        // Idle lets the filtering reach the adapter before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows(main).getAdapter().getItemCount());
        assertEquals("Call nurse", text(row(main, 0), R.id.command_description));
        assertEquals("Bathroom CALL", text(row(main, 1), R.id.command_description));

        // Each query filters the full list rather than the previous result: "emerg" finds a row
        // that CALL had hidden.
        search.setQuery("emerg", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(main).getAdapter().getItemCount());
        assertEquals("Emergency", text(row(main, 0), R.id.command_description));

        search.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows(main).getAdapter().getItemCount());
    }

    @Test
    public void eachIconSendsItsCodeWithTheHeaderFields() throws Exception {
        MainActivity main = startMain();
        // Pairs of the toast word and the code expected for row 0, in icon order.
        String[][] sends = {{"start", "NC01"}, {"end", "NC02"}, {"silence", "NC03"}};
        int[] icons = {R.id.command_start, R.id.command_end, R.id.command_silence};

        for (int i = 0; i < sends.length; i++) {
            row(main, 0).findViewById(icons[i]).performClick();
            String expected = "Command " + sends[i][0] + " alarm sent";
            // The toast appears only after the POST has been answered, and the server adds to
            // received before answering, so payload i is already there.
            waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
            JSONObject payload = new JSONObject(server.received.get(i));
            assertEquals(sends[i][1], payload.getJSONArray("items").getString(0));
            // Each payload carries one code plus the five header fields from the first load.
            assertEquals(1, payload.getJSONArray("items").length());
            assertEquals("Bed 12", payload.getString("bedname"));
            assertEquals("B-012", payload.getString("bedid"));
            assertEquals("Mario Rossi", payload.getString("patientname"));
            assertEquals("P-3401", payload.getString("patientid"));
            assertEquals("Cardiology", payload.getString("departmentname"));
        }
    }

    @Test
    public void emptyCodeShowsNotConfiguredAndSendsNothing() {
        MainActivity main = startMain();

        // Row 1, Emergency, has an empty end code.
        row(main, 1).findViewById(R.id.command_end).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Alarm not configured", ShadowToast.getTextOfLatestToast());
        // received stays empty, so no POST was made at all.
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void serverErrorShowsItsBodyAndUnreachableServerShowsConnectionRefused() throws Exception {
        MainActivity main = startMain();
        // These frames have no items, so this server knows no codes and answers any send with 404
        // and "Unknown alarm code: NC01".
        AlarmServer other = new AlarmServer(0, "{\"items\":[]}");
        try {
            // The rows stay from the first load; only the target port changes.
            AlarmGeneratorApplication.Db.updateConnection(new Connection(1, "Stand-in", "127.0.0.1", other.getPort(), 1));
            row(main, 0).findViewById(R.id.command_start).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // The toast shows the body of the error response as it is.
            assertEquals("Unknown alarm code: NC01", ShadowToast.getTextOfLatestToast());
        } finally {
            other.stop();
        }

        // With no server, neither the send nor a refresh gets a body; no callback may throw on it.
        ShadowToast.reset();
        // other is stopped by now, so row 1 points to a closed port and the connection fails.
        row(main, 0).findViewById(R.id.command_start).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Connection refused", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Connection refused", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.tag.contains("EXCEPTION")));
    }

    private static void assertIcon(View row, int icon, int drawable) {
        // getCreatedFromResId tells which drawable resource the ImageView was given, so the check
        // compares resource ids rather than pixels.
        assertEquals(drawable, shadowOf(((ImageView) row.findViewById(icon)).getDrawable()).getCreatedFromResId());
    }
}
