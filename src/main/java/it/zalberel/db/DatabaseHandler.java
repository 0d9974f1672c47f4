/*
 * Stores app data in a local SQLite file through SQLiteOpenHelper: a configuration table of
 * key/value rows, a connections table of host, port and an active flag, and a custom information
 * table of bed and patient details. The constructor builds the CREATE TABLE strings. On a new
 * file, SQLiteOpenHelper runs onCreate at the first getReadableDatabase or getWritableDatabase
 * call, which creates the tables and seeds the version row. Each public method opens the database
 * itself, converts between model objects and ContentValues or cursor rows, and returns plain
 * objects, null or row counts.
 */
package it.zalberel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import it.zalberel.data.model.Configuration;
import it.zalberel.data.model.Connection;
import it.zalberel.data.model.CustomInformation;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "alarmgenerator.db";

    // Configuration table name
    private static final String TABLE_CONFIGURATION = "configuration";

    private static final String KEY_CONFIGURATION_ID = "id";
    private static final String KEY_CONFIGURATION_DESCRIPTION = "description";
    private static final String KEY_CONFIGURATION_VALUE = "value";

    /**
     * Key of the row that onCreate seeds with id 1; its value is DATABASE_VERSION as text, "1" for
     * the current version.
     */
    private static final String CONFIGURATION_DB_VERSION_FIELD = "dbversion";

    // Connections table name
    private static final String TABLE_CONNECTIONS = "connections";

    private static final String KEY_CONNECTION_ID = "id";
    private static final String KEY_CONNECTION_DESCRIPTION = "description";
    private static final String KEY_CONNECTION_HOST = "host";
    private static final String KEY_CONNECTION_PORT = "port";
    /**
     * Stored as INTEGER; the query methods treat 1 as active, and removeActiveAllConnections
     * writes 0.
     */
    private static final String KEY_CONNECTION_ACTIVE = "active";

    // Custom information table name
    private static final String TABLE_CUSTOM_INFORMATION = "custominformation";

    private static final String KEY_CUSTOM_INFORMATION_ID = "id";
    private static final String KEY_CUSTOM_INFORMATION_BED_NAME = "bedname";
    private static final String KEY_CUSTOM_INFORMATION_BED_ID = "bedid";
    private static final String KEY_CUSTOM_INFORMATION_PATIENT_NAME = "patientname";
    private static final String KEY_CUSTOM_INFORMATION_PATIENT_ID = "patientid";
    private static final String KEY_CUSTOM_INFORMATION_DEPARTMENT_NAME = "departmentname";

    // Table Create Statements
    // Configuration table
    private static String CREATE_CONFIGURATION_TABLE = null;

    // Connections table
    private static String CREATE_CONNECTIONS_TABLE = null;

    // Custom information table
    private static String CREATE_CUSTOM_INFORMATION_TABLE = null;


    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // The CREATE strings are static but filled only here, so they stay null until a handler is
        // constructed; this runs before any database access on the new instance can trigger
        // onCreate.
        composeSQLStatement();
    }

    private void composeSQLStatement() {

        // INTEGER PRIMARY KEY makes id an alias of the SQLite rowid, so a row inserted without an
        // id gets the next free number.
        CREATE_CONFIGURATION_TABLE = "CREATE TABLE " + TABLE_CONFIGURATION + "("
                + KEY_CONFIGURATION_ID + " INTEGER PRIMARY KEY,"
                + KEY_CONFIGURATION_DESCRIPTION + " TEXT,"
                + KEY_CONFIGURATION_VALUE + " TEXT"
                + ")";

        CREATE_CONNECTIONS_TABLE = "CREATE TABLE " + TABLE_CONNECTIONS + "("
                + KEY_CONNECTION_ID + " INTEGER PRIMARY KEY,"
                + KEY_CONNECTION_DESCRIPTION + " TEXT,"
                + KEY_CONNECTION_HOST + " TEXT,"
                + KEY_CONNECTION_PORT + " INTEGER,"
                + KEY_CONNECTION_ACTIVE + " INTEGER"
                + ")";

        CREATE_CUSTOM_INFORMATION_TABLE = "CREATE TABLE " + TABLE_CUSTOM_INFORMATION + "("
                + KEY_CUSTOM_INFORMATION_ID + " INTEGER PRIMARY KEY,"
                + KEY_CUSTOM_INFORMATION_BED_NAME + " TEXT,"
                + KEY_CUSTOM_INFORMATION_BED_ID + " TEXT,"
                + KEY_CUSTOM_INFORMATION_PATIENT_NAME + " TEXT,"
                + KEY_CUSTOM_INFORMATION_PATIENT_ID + " TEXT,"
                + KEY_CUSTOM_INFORMATION_DEPARTMENT_NAME + " TEXT"
                + ")";
    }

    /**
     * Asks for the writable database, which opens it if it is not yet open, then closes it; later
     * calls on this helper open it again on demand.
     */
    public void closeDb() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.close();
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table has its own try block, so a failure creating one table still lets the others
        // be created; failures are only logged.
        try {
            db.execSQL(CREATE_CONFIGURATION_TABLE);
        }
        catch (Exception e) {
            Log.d("DB - Create configuration table", e.toString());
        }

        try {
            db.execSQL(CREATE_CONNECTIONS_TABLE);
        }
        catch (Exception e) {
            Log.d("DB - Create connections table", e.toString());
        }

        try {
            db.execSQL(CREATE_CUSTOM_INFORMATION_TABLE);
        }
        catch (Exception e) {
            Log.d("DB - Create custominformation table", e.toString());
        }

        // Writes through the db passed in rather than calling getWritableDatabase, because the
        // helper is still opening the database at this point.
        insertConfiguration(new Configuration(1, CONFIGURATION_DB_VERSION_FIELD, String.valueOf(DATABASE_VERSION)), db);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Configurations
    void insertConfiguration(Configuration configuration, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        // The id is written explicitly, so inserting an id that already exists hits the primary
        // key; SQLiteDatabase.insert then returns -1 instead of throwing, and no row is added.
        values.put(KEY_CONFIGURATION_ID, configuration.getID());
        values.put(KEY_CONFIGURATION_DESCRIPTION, configuration.getDescription());
        values.put(KEY_CONFIGURATION_VALUE, configuration.getValue());

        // Inserting Row
        db.insert(TABLE_CONFIGURATION, null, values);
    }

    /**
     * Updates the description and value of the row matching the configuration's id and returns how
     * many rows changed: 1 when the id exists, or 0 when it does not, in which case no row is
     * inserted.
     */
    public int updateConfiguration(Configuration configuration) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CONFIGURATION_DESCRIPTION, configuration.getDescription());
        values.put(KEY_CONFIGURATION_VALUE, configuration.getValue());

        // updating row
        return db.update(TABLE_CONFIGURATION, values, KEY_CONFIGURATION_ID + " = ?",
                new String[] { String.valueOf(configuration.getID()) });
    }

    // Getting single configuration
    public Configuration getConfiguration(int id) {
        // Stays null when no row has the id, so callers must check for null.
        Configuration oConfiguration = null;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_CONFIGURATION, new String[] { KEY_CONFIGURATION_ID,
                        KEY_CONFIGURATION_DESCRIPTION, KEY_CONFIGURATION_VALUE }, KEY_CONFIGURATION_ID+ "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            // Columns come back in the requested order id, description, value, and the id text is
            // parsed back to an int; for id 1 on a fresh database this yields (1, "dbversion",
            // "1").
            oConfiguration = new Configuration(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2));
        }

        cursor.close();
        // return configuration
        return oConfiguration;
    }

    // working on a connection //
    public void insertConnection(Connection connection) {
        SQLiteDatabase db = this.getWritableDatabase();

        // No id is put, so SQLite assigns one; the id inside the passed Connection is not stored.
        ContentValues values = new ContentValues();
        values.put(KEY_CONNECTION_DESCRIPTION, connection.getDescription());
        values.put(KEY_CONNECTION_HOST, connection.getHost());
        values.put(KEY_CONNECTION_PORT, connection.getPort());
        values.put(KEY_CONNECTION_ACTIVE, connection.getActive());

        // Inserting Row
        db.insert(TABLE_CONNECTIONS, null, values);
    }

    public int updateConnection(Connection connection) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_CONNECTION_DESCRIPTION, connection.getDescription());
        values.put(KEY_CONNECTION_HOST, connection.getHost());
        values.put(KEY_CONNECTION_PORT, connection.getPort());
        values.put(KEY_CONNECTION_ACTIVE, connection.getActive());

        // updating row
        return db.update(TABLE_CONNECTIONS, values, KEY_CONNECTION_ID + " = ?",
                new String[] { String.valueOf(connection.getID()) });
    }

    /**
     * Sets active to 0 on every connection row and returns the number of rows touched, which
     * equals the row count of the table. Used together with updateConnection, it lets a caller
     * clear every flag and then mark a single connection active.
     */
    public int removeActiveAllConnections() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_CONNECTION_ACTIVE, 0);

        return db.update(TABLE_CONNECTIONS, values, null, null);
    }

    // Getting single connection
    public Connection getConnection(int id) {
        Connection oConnection = null;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_CONNECTIONS, new String[] {KEY_CONNECTION_ID, KEY_CONNECTION_DESCRIPTION, KEY_CONNECTION_HOST, KEY_CONNECTION_PORT, KEY_CONNECTION_ACTIVE}, KEY_CONNECTION_ID+ "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            // Column indexes follow the projection: 0 id, 1 description, 2 host, 3 port, 4 active;
            // port and active are read as text and parsed to int.
            oConnection = new Connection(Integer.parseInt(cursor.getString(0)), cursor.getString(1),
                                        cursor.getString(2), Integer.parseInt(cursor.getString(3)), Integer.parseInt(cursor.getString(4)));
        }

        cursor.close();
        // return connection
        return oConnection;
    }

    // Removing connections
    public void removeConnection(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Deleting an id that does not exist removes nothing and raises no error.
        db.delete(TABLE_CONNECTIONS, KEY_CONNECTION_ID + "=?", new  String[]{String.valueOf(id)});
    }

    public Connection getActiveConnection() {
        Connection oConnection = null;

        SQLiteDatabase db = this.getReadableDatabase();

        // Matches rows whose active column equals 1 and keeps only the first one returned; with
        // several active rows and no ORDER BY, SQLite decides which comes first. Returns null when
        // no connection is active.
        Cursor cursor = db.query(TABLE_CONNECTIONS, new String[] {KEY_CONNECTION_ID, KEY_CONNECTION_DESCRIPTION, KEY_CONNECTION_HOST, KEY_CONNECTION_PORT, KEY_CONNECTION_ACTIVE}, KEY_CONNECTION_ACTIVE+ "=?",
                new String[] { String.valueOf(1) }, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            oConnection = new Connection(Integer.parseInt(cursor.getString(0)), cursor.getString(1),
                    cursor.getString(2), Integer.parseInt(cursor.getString(3)), Integer.parseInt(cursor.getString(4)));
        }

        cursor.close();
        // return connection
        return oConnection;
    }

    // Getting All Connections
    public ArrayList<Connection> getConnections() {
        // Returns an empty list, never null, when the table has no rows, because moveToFirst then
        // returns false and the loop is skipped.
        ArrayList<Connection> connectionList = new ArrayList<Connection>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_CONNECTIONS, new String[] {KEY_CONNECTION_ID, KEY_CONNECTION_DESCRIPTION, KEY_CONNECTION_HOST, KEY_CONNECTION_PORT, KEY_CONNECTION_ACTIVE},
                null, null, null, null, null, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Connection oConnection = new Connection(Integer.parseInt(cursor.getString(0)), cursor.getString(1),
                        cursor.getString(2), Integer.parseInt(cursor.getString(3)), Integer.parseInt(cursor.getString(4)));

                // Adding connection to list
                connectionList.add(oConnection);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return connectionList;
    }

    // working on custom information //
    public void insertCustomInformation(CustomInformation customInformation) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Unlike connections, the id here comes from the caller and must be unique; a duplicate
        // makes insert return -1 and leaves the existing row unchanged.
        values.put(KEY_CUSTOM_INFORMATION_ID, customInformation.getId());
        values.put(KEY_CUSTOM_INFORMATION_BED_NAME, customInformation.getBedname());
        values.put(KEY_CUSTOM_INFORMATION_BED_ID, customInformation.getBedid());
        values.put(KEY_CUSTOM_INFORMATION_PATIENT_NAME, customInformation.getPatientname());
        values.put(KEY_CUSTOM_INFORMATION_PATIENT_ID, customInformation.getPatientid());
        values.put(KEY_CUSTOM_INFORMATION_DEPARTMENT_NAME, customInformation.getDepartmentname());

        // Inserting Row
        db.insert(TABLE_CUSTOM_INFORMATION, null, values);
    }

    /**
     * Rewrites every column except id for the row with the same id and returns the number of rows
     * changed. It returns 0 when the id is not stored yet, and then insertCustomInformation is
     * needed instead.
     */
    public int updateCustomInformation(CustomInformation customInformation) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_CUSTOM_INFORMATION_BED_NAME, customInformation.getBedname());
        values.put(KEY_CUSTOM_INFORMATION_BED_ID, customInformation.getBedid());
        values.put(KEY_CUSTOM_INFORMATION_PATIENT_NAME, customInformation.getPatientname());
        values.put(KEY_CUSTOM_INFORMATION_PATIENT_ID, customInformation.getPatientid());
        values.put(KEY_CUSTOM_INFORMATION_DEPARTMENT_NAME, customInformation.getDepartmentname());

        // updating row
        return db.update(TABLE_CUSTOM_INFORMATION, values, KEY_CUSTOM_INFORMATION_ID + " = ?",
                new String[] { String.valueOf(customInformation.getId()) });
    }

    public CustomInformation getCustomInformation(int id) {
        CustomInformation oCustomInformation = null;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_CUSTOM_INFORMATION, new String[] {KEY_CUSTOM_INFORMATION_ID, KEY_CUSTOM_INFORMATION_BED_NAME, KEY_CUSTOM_INFORMATION_BED_ID,
                        KEY_CUSTOM_INFORMATION_PATIENT_NAME, KEY_CUSTOM_INFORMATION_PATIENT_ID, KEY_CUSTOM_INFORMATION_DEPARTMENT_NAME}, KEY_CUSTOM_INFORMATION_ID+ "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);

        // The projection order is id, bed name, bed id, patient name, patient id, department, so
        // column 3 goes in as the third argument and column 2 as the fourth to reach the right
        // fields. The result stays null when the id is missing.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            // constructor order is (id, bedname, patientname, bedid, patientid, departmentname)
            oCustomInformation = new CustomInformation(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(3),
                                                       cursor.getString(2), cursor.getString(4), cursor.getString(5));
        }

        cursor.close();
        // return custom information
        return oCustomInformation;
    }
}
