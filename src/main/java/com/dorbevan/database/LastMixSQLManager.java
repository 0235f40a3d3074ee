/*
 * Stores one Mix as JSON in the last_mix table and reads it back. addMix clears the table before
 * it inserts, so rows added through it leave at most one mix stored. getMix parses the first row
 * it finds into a Mix. Each method opens and closes the database itself through the inherited
 * dbManager.
 */
package com.dorbevan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDiskIOException;

import com.dorbevan.commons.model.Mix;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import timber.log.Timber;

public class LastMixSQLManager extends SQLManager {

    private final String TABLE = DatabaseSchema.DATABASE_TABLE_LAST_MIX;
    /**
     * These are the columns that getMix reads back, although only the JSON column is used to
     * rebuild the Mix.
     */
    private final String [] ALL_COLUMNS = {
            DatabaseSchema.KEY_ID,
            DatabaseSchema.KEY_LASTMIX_MIX_ID,
            DatabaseSchema.KEY_LASTMIX_SET_SMART_ID,
            DatabaseSchema.KEY_LASTMIX_MIX_JSON,
            DatabaseSchema.KEY_CREATED,
            DatabaseSchema.KEY_LAST_UPDATED
    };
    private final Gson gson;

    public LastMixSQLManager(Context context) {
        super(context);

        // serializeNulls keeps null fields in the stored JSON as explicit nulls instead of
        // dropping them.
        gson = new GsonBuilder()
                .serializeNulls()
                .create();
    }

    public long addMix(Mix mix) {
        long rowId = -1L;
        // emptyTable opens and closes the database on its own, so the database is opened again on
        // the next line.
        emptyTable();
        currentDatabase = dbManager.open();

        ContentValues values = createContentValues(mix);

        try {
            rowId = currentDatabase.insert(TABLE, null, values);
        } catch (SQLiteDiskIOException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        dbManager.close();

        // Returns -1 if the insert fails or throws, and the new row id otherwise.
        return rowId;
    }

    public void emptyTable() {
        currentDatabase = dbManager.open();

        try {
            currentDatabase.execSQL("DELETE FROM " + TABLE);
        } catch (SQLException e) {
        }

        dbManager.close();
    }

    public Mix getMix() {
        Mix mix = null;
        currentDatabase = dbManager.open();

        // The query has no filter, so it returns every row, and the method uses only the first
        // one.
        Cursor cursor = currentDatabase.query(true, TABLE, ALL_COLUMNS, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            mix = createMixObject(cursor);
        } else {
            // An empty table is logged, and the method then returns null.
            Timber.e("We didn't get a 'lastMix'");
        }
        cursor.close();
        dbManager.close();
        return mix;
    }

    private Mix createMixObject(Cursor cursor) {
        String mixJson = cursor.getString(cursor.getColumnIndex(DatabaseSchema.KEY_LASTMIX_MIX_JSON));
        Mix mix = null;
        try {
            // Malformed JSON returns null after the stack trace is printed.
            mix = gson.fromJson(mixJson, Mix.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        return mix;
    }

    private ContentValues createContentValues(Mix mix) {
        ContentValues values = new ContentValues();
        values.put(DatabaseSchema.KEY_LASTMIX_MIX_ID, mix.id);
        // The full Mix is stored as JSON; its id and smartSetId are also copied into their own
        // columns.
        values.put(DatabaseSchema.KEY_LASTMIX_MIX_JSON, gson.toJson(mix, Mix.class));
        values.put(DatabaseSchema.KEY_LASTMIX_SET_SMART_ID, mix.smartSetId);
        return values;
    }
}
