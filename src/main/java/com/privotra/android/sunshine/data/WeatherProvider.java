/*
 * Stores the forecast days and the current conditions in two tables of one SQLite database and
 * serves them through ContentProvider calls. Each call maps its URI to a table by the URI's last
 * path segment, runs the matching SQLite operation, and on any change notifies observers of that
 * URI. Cursors from query are registered on the same URI, so a later insert, delete or update that
 * changes rows makes them see the change. A date already stored in the forecast table is replaced
 * instead of duplicated.
 */
package com.privotra.android.sunshine.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privotra.android.sunshine.data.WeatherContract.WeatherEntry;
import com.privotra.android.sunshine.data.WeatherContract.WeatherEntryNow;

/**
 * Serves the forecast days (WeatherEntry) and the current conditions (WeatherEntryNow), each URI
 * its own SQLite table.
 */
public class WeatherProvider extends ContentProvider {

    /**
     * Creates both tables on first open and rebuilds them when DATABASE_VERSION changes.
     */
    static final class WeatherDbHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "weather.db";
        /**
         * Raising this makes the next open run onUpgrade, which drops and recreates both tables.
         */
        private static final int DATABASE_VERSION = 1;

        WeatherDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // ON CONFLICT REPLACE means inserting a date already present deletes the old row and
            // adds the new one, so syncing the same day twice leaves one row.
            db.execSQL("CREATE TABLE " + WeatherEntry.TABLE_NAME + " ("
                    + WeatherEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + WeatherEntry.COLUMN_DATE + " INTEGER NOT NULL, "
                    + WeatherEntry.COLUMN_WEATHER_ID + " INTEGER NOT NULL, "
                    + WeatherEntry.COLUMN_DESCRIPTION + " TEXT, "
                    + WeatherEntry.COLUMN_MAX_TEMP + " REAL NOT NULL, "
                    + WeatherEntry.COLUMN_MIN_TEMP + " REAL NOT NULL, "
                    + "UNIQUE (" + WeatherEntry.COLUMN_DATE + ") ON CONFLICT REPLACE)");
            // No unique column here: each insert adds another row, so stored rows build up unless
            // they are deleted.
            db.execSQL("CREATE TABLE " + WeatherEntryNow.TABLE_NAME + " ("
                    + WeatherEntryNow._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + WeatherEntryNow.COLUMN_WEATHER_ID + " INTEGER NOT NULL, "
                    + WeatherEntryNow.COLUMN_DESCRIPTION + " TEXT, "
                    + WeatherEntryNow.COLUMN_TEMP + " REAL NOT NULL, "
                    + WeatherEntryNow.COLUMN_ICON + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The tables only cache what the next sync fetches again.
            db.execSQL("DROP TABLE IF EXISTS " + WeatherEntry.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + WeatherEntryNow.TABLE_NAME);
            // Drops come first so that CREATE TABLE does not fail on existing tables.
            onCreate(db);
        }
    }

    private WeatherDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        // The database is not opened here; getReadableDatabase or getWritableDatabase opens it on
        // first use.
        dbHelper = new WeatherDbHelper(getContext());
        return true;
    }

    /**
     * The table that the URI names.
     */
    private static String table(Uri uri) {
        String table = uri.getLastPathSegment();
        if (WeatherEntry.TABLE_NAME.equals(table) || WeatherEntryNow.TABLE_NAME.equals(table)) {
            return table;
        }
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = dbHelper.getReadableDatabase().query(table(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
        // Ties the cursor to the URI so that notifyChange on that URI reaches its observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        long id = dbHelper.getWritableDatabase().insert(table(uri), null, values);
        // SQLite's insert returns -1 on failure; the caller then gets null and no change is
        // announced.
        if (id == -1) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // "1" makes SQLite count the rows that a delete of the whole table removes.
        int deleted = dbHelper.getWritableDatabase().delete(table(uri),
                selection == null ? "1" : selection, selectionArgs);
        // Observers are only told when a row actually went; a delete that matches nothing stays
        // silent.
        if (deleted > 0) {
            notifyChange(uri);
        }
        return deleted;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int updated = dbHelper.getWritableDatabase().update(table(uri), values, selection,
                selectionArgs);
        // As with delete, an update that changes no row sends no notification.
        if (updated > 0) {
            notifyChange(uri);
        }
        return updated;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is given for any URI.
        return null;
    }
}
