/*
 * Checks a cold start. Launching MainActivity must create the three app tables and seed the
 * dbversion configuration row. It must also set the title, show the active connection's host and
 * port, and log the application's onStart.
 */
package it.zalberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import it.zalberel.alarmgenerator.R;
import it.zalberel.application.AlarmGeneratorApplication;
import it.zalberel.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The start. Alone in its class, so that its JVM (surefire forks one a class) starts the process-wide
 * lifecycle owner afresh, as a real start does.
 */
public class StartTest extends AppTest {

    @Test
    public void startCreatesDatabaseAndShowsTitleAndFooter() {
        MainActivity main = startMain();

        List<String> tables = new ArrayList<>();
        // The query skips android_metadata, which Android adds to its SQLite databases, and sorts
        // by name so the list can be compared in order.
        try (Cursor cursor = AlarmGeneratorApplication.Db.getReadableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? ORDER BY name",
                        new String[] {"table", "android%"})) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        assertEquals(List.of("configuration", "connections", "custominformation"), tables);
        assertEquals("dbversion", AlarmGeneratorApplication.Db.getConfiguration(1).getDescription());
        assertEquals("Alarm Generator 1.0 BETA_2", main.getTitle().toString());
        assertEquals("Server: 127.0.0.1:" + port, text(main.getWindow().getDecorView(), R.id.serverInfoTextView));
        // anyMatch is used because other messages share the tag; only the onStart entry is
        // required.
        assertTrue(ShadowLog.getLogsForTag(AlarmGeneratorApplication.TAG).stream()
                .anyMatch(log -> log.msg.equals("Application - onStart")));
    }
}
