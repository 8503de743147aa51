package com.galtebex.venueapplibrary.filedb;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class DeviceDB extends ContentProvider {

    static final String GUID_AUTHORITY_NAME = "com.galtebex.venueapplibrary.Common";

    static final String URL = "content://" + GUID_AUTHORITY_NAME + "/pairing";
    public static final Uri CONTENT_URI = Uri.parse(URL);

    public static final String _ID = "_id";
    public static final String LOCATION = "location";
    public static final String SMARTDEVICE = "smartdevice";

    private static HashMap<String, String> PAIRING_PROJECTION_MAP;

    static final int PAIRING = 1;
    static final int PAIRING_ID = 2;

    /**
     * Maps a URI path to PAIRING or PAIRING_ID. The # in "pairing/#" matches a numeric segment.
     * For example, .../pairing/5 gives PAIRING_ID, and getPathSegments().get(1) is then "5".
     */
    static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(GUID_AUTHORITY_NAME, "pairing", PAIRING);
        uriMatcher.addURI(GUID_AUTHORITY_NAME, "pairing/#", PAIRING_ID);
    }

    private SQLiteDatabase db;

    static final String DATABASE_NAME = "DeviceDB";
    static final String PAIRING_TABLE_NAME = "pairing";
    static final int DATABASE_VERSION = 1;
    static final String CREATE_DB_TABLE =
            " CREATE TABLE " + PAIRING_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + " location TEXT NOT NULL, "
                    + " smartdevice TEXT NOT NULL);";

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_DB_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table and creates it again, so existing pairing rows
            // are lost.
            db.execSQL("DROP TABLE IF EXISTS " + PAIRING_TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        /**
         * Create a write able database which will trigger its
         * creation if it doesn't already exist.
         */

        db = dbHelper.getWritableDatabase();
        // The provider reports success only if a database handle was obtained.
        return db != null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        /**
         * Add a new record
         */
        long rowID = db.insert(PAIRING_TABLE_NAME, "", values);
        // SQLite returns -1 when the insert fails. AUTOINCREMENT ids start at 1, so any positive
        // id means a row was added. The uri argument is not matched; it is only used in the error
        // message.
        if (rowID > 0) {
            Uri newUri = ContentUris.withAppendedId(CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(newUri, null);
            return newUri;
        }

        throw new SQLException("Failed to add a record into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(PAIRING_TABLE_NAME);

        switch (uriMatcher.match(uri)) {
            case PAIRING:
                builder.setProjectionMap(PAIRING_PROJECTION_MAP);
                break;

            case PAIRING_ID:
                // Restricts the query to the single row whose _id is the path segment after
                // "pairing".
                builder.appendWhere(_ID + "=" + uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (sortOrder == null || (sortOrder.equals(""))) {
            // Without a caller-supplied order, rows come back sorted by _id ascending.
            sortOrder = _ID;
        }

        Cursor c = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Registers the cursor for change notifications on the queried URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int count;

        switch (uriMatcher.match(uri)) {
            case PAIRING:
                count = db.delete(PAIRING_TABLE_NAME, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case PAIRING_ID:
                String id = uri.getPathSegments().get(1);
                // The id clause is joined with any caller selection. For example, pairing/5 with
                // "location=?" becomes "_id = 5 AND (location=?)".
                count = db.delete(PAIRING_TABLE_NAME, _ID + " = " + id + (!TextUtils.isEmpty(selection) ? " AND (" +
                        selection + ')' : ""), selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int count;

        switch (uriMatcher.match(uri)) {
            case PAIRING:
                count = db.update(PAIRING_TABLE_NAME, values, selection, selectionArgs);

                break;

            case PAIRING_ID:
                count = db.update(PAIRING_TABLE_NAME, values, _ID + " = " + uri.getPathSegments().get(1) +
                        (!TextUtils.isEmpty(selection) ? " AND (" +
                                selection + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // One notification covers both branches. An unknown URI throws first, so nothing is
        // notified in that case.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Returns a directory MIME type for the whole table and an item MIME type for a single
        // row.
        switch (uriMatcher.match(uri)) {
            /**
             * All pairing records
             */
            case PAIRING:
                return "vnd.android.cursor.dir/vnd.example.pairing";
            /**
             * A single pairing record
             */
            case PAIRING_ID:
                return "vnd.android.cursor.item/vnd.example.pairing";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }
}
