/*
 * Checks the connection list and its add and edit form as reached from the main menu. Most tests
 * store a second, inactive connection next to the active one from AppTest, open the list through
 * MainActivity and follow each form through next and returnTo. Assertions read both the list rows
 * and the stored connections, covering validation, the first-connection rule, editing, deleting
 * after confirmation, switching the active connection and the no-connection warning.
 */
package it.zalberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import it.zalberel.alarmgenerator.R;
import it.zalberel.application.AlarmGeneratorApplication;
import it.zalberel.data.model.Connection;
import it.zalberel.ui.connections.ConnectionActivity;
import it.zalberel.ui.connections.ConnectionListActivity;
import it.zalberel.ui.main.MainActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.AlarmServer;

/** The connection list and form, opened from the main menu. */
public class ConnectionsTest extends AppTest {

    /**
     * Set by openList so that a test can hand the list's result back to the screen that opened it.
     */
    private MainActivity main;

    /** Opens the list from the main screen's menu, with one more, inactive, connection stored. */
    private ConnectionListActivity openList(int port) {
        // Inserted before startMain, so this row gets id 2 after the AppTest row with id 1, and
        // the list shows two rows.
        AlarmGeneratorApplication.Db.insertConnection(new Connection(-1, "Ward B", "127.0.0.1", port, 0));
        main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_connections);
        ConnectionListActivity list = next(main, ConnectionListActivity.class);
        // Waits because the list fills its rows after setup; a count of two means both stored
        // connections have arrived.
        waitFor(() -> rows(list).getAdapter().getItemCount() == 2);
        return list;
    }

    private static void typeIn(ConnectionActivity form, String description, String host, String port) {
        type(form, R.id.descriptionTextView, description);
        type(form, R.id.hostTextView, host);
        type(form, R.id.portTextView, port);
    }

    /**
     * returnTo asserts that the form is finishing, so this helper fits only saves that pass
     * validation. rows is the count expected after the list reloads.
     */
    private static void saveAndReturn(ConnectionListActivity list, ConnectionActivity form, int rows) {
        form.findViewById(R.id.btnSaveConnection).performClick();
        returnTo(list, form);
        waitFor(() -> rows(list).getAdapter().getItemCount() == rows);
    }

    @Test
    public void listShowsEveryStoredConnection() {
        ConnectionListActivity list = openList(8080);

        assertEquals("Connections", list.getTitle().toString());
        assertEquals("Stand-in", text(row(list, 0), R.id.connection_description));
        // connection_info joins host and port with one space. Row 0 is the active AppTest
        // connection, so its port is the one the AlarmServer was given.
        assertEquals("127.0.0.1 " + server.getPort(), text(row(list, 0), R.id.connection_info));
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.connection_active)).isChecked());
        assertEquals("Ward B", text(row(list, 1), R.id.connection_description));
        assertEquals("127.0.0.1 8080", text(row(list, 1), R.id.connection_info));
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.connection_active)).isChecked());
    }

    @Test
    public void newConnectionChecksMandatoryFieldsAndIsStoredInactive() {
        ConnectionListActivity list = openList(8080);
        shadowOf(list).clickMenuItem(R.id.new_connection);
        ConnectionActivity form = next(list, ConnectionActivity.class);
        // A new form starts with id -1 and port 0.
        assertEquals("-1", text(form.getWindow().getDecorView(), R.id.idTextView));
        assertEquals("0", text(form.getWindow().getDecorView(), R.id.portTextView));

        // Each case leaves exactly one field empty and expects that field's toast. The form must
        // stay open after each rejected save.
        String[][] missing = {{"", "h", "1", "Description is mandatory"}, {"d", "", "1", "Host is mandatory"},
                {"d", "h", "", "Port is mandatory"}};
        for (String[] values : missing) {
            typeIn(form, values[0], values[1], values[2]);
            form.findViewById(R.id.btnSaveConnection).performClick();
            assertEquals(values[3], ShadowToast.getTextOfLatestToast());
            assertFalse(form.isFinishing());
        }

        // The spaces around the description are trimmed on save, as the stored "Ward C" shows. Two
        // connections exist already, so this one is stored with active 0.
        typeIn(form, " Ward C ", "ward-c.local", "9000");
        saveAndReturn(list, form, 3);
        // get(2) and list row 2 must name the same connection, the third one stored.
        Connection stored = AlarmGeneratorApplication.Db.getConnections().get(2);
        assertEquals("Ward C", stored.getDescription());
        assertEquals("ward-c.local", stored.getHost());
        assertEquals(9000, stored.getPort());
        assertEquals(0, stored.getActive());
        assertEquals("Ward C", text(row(list, 2), R.id.connection_description));
    }

    @Test
    public void firstConnectionStoredBecomesActive() {
        // Removing id 1, the row AppTest stored, leaves no connection, so the next save is the
        // first one.
        AlarmGeneratorApplication.Db.removeConnection(1);
        // The list is built directly because this test needs no main screen.
        ConnectionListActivity list = Robolectric.buildActivity(ConnectionListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.new_connection);
        ConnectionActivity form = next(list, ConnectionActivity.class);

        typeIn(form, "Only", "127.0.0.1", String.valueOf(server.getPort()));
        saveAndReturn(list, form, 1);

        // New connections are otherwise stored inactive; this one becomes active because none
        // existed before it.
        assertEquals("Only", AlarmGeneratorApplication.Db.getActiveConnection().getDescription());
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.connection_active)).isChecked());
    }

    @Test
    public void editIconOpensFilledFormAndSaveUpdates() {
        ConnectionListActivity list = openList(8080);
        // Row 1 is Ward B, stored as id 2, which the form shows in idTextView.
        row(list, 1).findViewById(R.id.connection_edit).performClick();
        ConnectionActivity form = next(list, ConnectionActivity.class);
        View fields = form.getWindow().getDecorView();
        assertEquals("2", text(fields, R.id.idTextView));
        assertEquals("Ward B", text(fields, R.id.descriptionTextView));
        assertEquals("127.0.0.1", text(fields, R.id.hostTextView));
        assertEquals("8080", text(fields, R.id.portTextView));
        assertFalse(((CheckBox) form.findViewById(R.id.activeCheckBox)).isChecked());

        typeIn(form, "Ward B2", "localhost", "8081");
        // The count stays at 2, so Save updated id 2 instead of inserting a new row.
        saveAndReturn(list, form, 2);

        // Waits on the text rather than the count, because the count is already 2 before the
        // reload lands.
        waitFor(() -> text(row(list, 1), R.id.connection_description).equals("Ward B2"));
        assertEquals("localhost 8081", text(row(list, 1), R.id.connection_info));
        assertEquals(2, AlarmGeneratorApplication.Db.getConnections().size());
    }

    @Test
    public void trashAsksAndOnlyConfirmDeletes() {
        ConnectionListActivity list = openList(8080);

        row(list, 1).findViewById(R.id.connection_trash).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete this connection?", shadowOf(dialog).getMessage().toString());
        // The negative button is tried first: cancelling must close the dialog and leave both
        // connections stored.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(2, AlarmGeneratorApplication.Db.getConnections().size());

        row(list, 1).findViewById(R.id.connection_trash).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button deletes row 1, leaving only the active connection.
        waitFor(() -> rows(list).getAdapter().getItemCount() == 1);
        List<Connection> left = AlarmGeneratorApplication.Db.getConnections();
        assertEquals(1, left.size());
        assertEquals("Stand-in", left.get(0).getDescription());
    }

    @Test
    public void activeBoxMakesThatConnectionTheOnlyActiveOne() {
        ConnectionListActivity list = openList(8080);

        // Ticking the inactive row must also untick row 0. The wait covers both the stored update
        // and the list reload.
        row(list, 1).findViewById(R.id.connection_active).performClick();
        waitFor(() -> ((CheckBox) row(list, 1).findViewById(R.id.connection_active)).isChecked()
                && !((CheckBox) row(list, 0).findViewById(R.id.connection_active)).isChecked());

        List<Connection> stored = AlarmGeneratorApplication.Db.getConnections();
        // Afterwards exactly one stored connection has active set to 1.
        assertEquals(0, stored.get(0).getActive());
        assertEquals(1, stored.get(1).getActive());
    }

    @Test
    public void leavingTheListUsesTheNewActiveConnection() throws Exception {
        // A second server whose only code, OT1, shows which server a send reached.
        AlarmServer other = new AlarmServer(0, "{\"bedname\":\"Bed 7\",\"items\":["
                + "{\"description\":\"Other\",\"startalarmcode\":\"OT1\",\"endalarmcode\":\"\",\"silencealarmcode\":\"\"}]}");
        try {
            // Ward B points at this server, so making row 1 active redirects the app to it.
            ConnectionListActivity list = openList(other.getPort());
            row(list, 1).findViewById(R.id.connection_active).performClick();
            waitFor(() -> AlarmGeneratorApplication.Db.getActiveConnection().getID() == 2);
            // Back finishes the list; once returnTo delivers the result, MainActivity shows the
            // new server.
            list.onBackPressed();
            returnTo(main, list);

            assertEquals("Server: 127.0.0.1:" + other.getPort(), text(main.getWindow().getDecorView(), R.id.serverInfoTextView));
            // Refresh loads other's single row, and the send that follows must reach other.
            shadowOf(main).clickMenuItem(R.id.menu_refresh);
            waitFor(() -> rows(main).getAdapter().getItemCount() == 1);
            row(main, 0).findViewById(R.id.command_start).performClick();
            waitFor(() -> other.received.size() == 1);
            // The items array of the payload holds only the code of the tapped icon.
            assertEquals("OT1", new JSONObject(other.received.get(0)).getJSONArray("items").getString(0));
        } finally {
            other.stop();
        }

        // Up leaves the list the same way.
        shadowOf(main).clickMenuItem(R.id.menu_connections);
        ConnectionListActivity again = next(main, ConnectionListActivity.class);
        waitFor(() -> rows(again).getAdapter().getItemCount() == 2);
        // Makes row 0, id 1, active again; its AlarmServer from AppTest is still running.
        row(again, 0).findViewById(R.id.connection_active).performClick();
        waitFor(() -> AlarmGeneratorApplication.Db.getActiveConnection().getID() == 1);
        // android.R.id.home is the action bar's Up item.
        shadowOf(again).clickMenuItem(android.R.id.home);
        returnTo(main, again);
        assertEquals("Server: 127.0.0.1:" + server.getPort(), text(main.getWindow().getDecorView(), R.id.serverInfoTextView));
    }

    @Test
    public void warningActionShowsTheNoConnectionsDialog() {
        // An active connection is still stored here, so the warning_message action alone is what
        // opens the dialog.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectionListActivity.class).setAction("warning_message");
        Robolectric.buildActivity(ConnectionListActivity.class, intent).setup();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals("No connections", shadow.getTitle().toString());
        assertEquals("No active connection is stored. Add a connection and make it active.", shadow.getMessage().toString());
        assertEquals("Confirm", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle lets the dismissal queued by the button click run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
