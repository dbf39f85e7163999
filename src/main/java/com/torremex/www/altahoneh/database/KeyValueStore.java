package com.torremex.www.altahoneh.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A one-table SQLite store of string values by string key, shared by the app and cache stores.
 * The database file and its table both take the store's name; columns are DatabaseConstants.Id
 * and DatabaseConstants.Val. Each get or put opens the database and closes it again, as screens
 * make new stores freely and never close them; DataBaseAdapter runs them one at a time.
 */
abstract class KeyValueStore extends SQLiteOpenHelper {

    private final String table;

    KeyValueStore(Context context, String table) {
        // The application context keeps a store from holding on to the screen that made it; the
        // file name is the table name plus ".db".
        super(context.getApplicationContext(), table + ".db", null, 1);
        this.table = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Id is the primary key, which is what lets put replace an existing row on conflict.
        db.execSQL("CREATE TABLE " + table + " (" + DatabaseConstants.Id + " TEXT PRIMARY KEY, "
                + DatabaseConstants.Val + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the value stored under key, or null when there is none.
     */
    String get(String key) {
        Cursor cursor = getReadableDatabase().query(table, new String[]{DatabaseConstants.Val},
                DatabaseConstants.Id + " = ?", new String[]{key}, null, null, null);
        try {
            // A missing row and a row whose value is NULL both come back as null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
            // Closes the helper as well as the cursor, so the next get or put opens the database
            // again.
            close();
        }
    }

    /**
     * Stores value under key, replacing any earlier value.
     */
    void put(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(DatabaseConstants.Id, key);
        values.put(DatabaseConstants.Val, value);
        try {
            // CONFLICT_REPLACE drops any row with the same Id before inserting, so a key never has
            // two rows.
            getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            close();
        }
    }
}
