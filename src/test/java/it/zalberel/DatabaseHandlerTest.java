/*
 * Checks the configuration rows of a new database without starting any activity. Row 1 is seeded
 * as dbversion with value "1". updateConfiguration reports how many rows it changed, and an
 * unknown id changes none and reads back as null.
 */
package it.zalberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import it.zalberel.application.AlarmGeneratorApplication;
import it.zalberel.data.model.Configuration;
import it.zalberel.db.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The configuration row that a new database holds. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    @Test
    public void newDatabaseHoldsDbVersionAndAnUpdateChangesIt() {
        DatabaseHandler db = AlarmGeneratorApplication.Db;
        Configuration row = db.getConfiguration(1);
        assertEquals(1, row.getID());
        assertEquals("dbversion", row.getDescription());
        assertEquals("1", row.getValue());

        assertEquals(1, db.updateConfiguration(new Configuration(1, "dbversion", "2")));
        assertEquals("2", db.getConfiguration(1).getValue());

        // Id 7 does not exist, so 0 rows are updated and the update does not insert it.
        assertEquals(0, db.updateConfiguration(new Configuration(7, "other", "x")));
        assertNull(db.getConfiguration(7));
    }
}
