/*
 * Keeps search term and type pairs in the searches table, capped at 25 rows. Adding a pair that
 * already exists refreshes its created time instead of inserting a duplicate. Terms are escaped on
 * write by createContentValues and passed through StringUtil.unquote on read, so stored values
 * carry quotes. Each public method opens the database through dbManager and closes it before
 * returning. getNumEntries and deleteOldestSavedSearch(true) run on the connection that
 * addSavedSearch has already opened.
 */
package com.dorbevan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.dorbevan.model.SavedSearch;
import com.dorbevan.util.StringUtil;

import java.util.ArrayList;

public class SavedSearchesSQLManager extends SQLManager {

    private final String TABLE = "searches";
    private final String[] ALL_COLUMNS = new String[]{
            "_id",
            "search_term",
            "search_type",
            "created"
    };
    /**
     * Row cap enforced in addSavedSearch: when 25 rows exist, one is deleted before the insert, so
     * the count stays at 25.
     */
    private final int MAX_ENTRIES = 25;

    public SavedSearchesSQLManager(Context context) {
        super(context);
    }

    public long addSavedSearch(String term, int type) {

        currentDatabase = dbManager.open();

        // Search if there is an existing saved search with the same term/type
        // (terms are stored already escaped, so the stored form is compared)
        Cursor mCursor = currentDatabase.query(TABLE, ALL_COLUMNS,
                "search_term=" + DatabaseUtils.sqlEscapeString(DatabaseUtils.sqlEscapeString(term)) + " AND search_type=" + type, null,
                null, null, null);

        // Row id of the matching or newly inserted search. An existing pair returns its existing
        // _id.
        long result;

        // if yes, update date and return id
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            // This refreshes the created time so the search sorts first in getAllSavedSearches.
            // That method opens and closes the database on its own.
            updateSavedSearch(mCursor.getInt(mCursor.getColumnIndexOrThrow("_id")));
            // Column 0 is _id because it comes first in ALL_COLUMNS.
            result = mCursor.getLong(0);
            mCursor.close();
            dbManager.close();
        } else {
            // if maximum entries reached, delete oldest
            if (getNumEntries() >= MAX_ENTRIES) {
                // Evicts the row with the smallest _id, which is the earliest inserted, even if
                // its created time was refreshed later. The true flag keeps the current connection
                // open for the insert that follows.
                deleteOldestSavedSearch(true);
            }

            // add new saved search
            ContentValues initialValues = createContentValues(term, type);
            // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
            result = currentDatabase.insert(TABLE, null, initialValues);
            dbManager.close();
        }

        return result;
    }

    public boolean updateSavedSearch(long rowId) {
        currentDatabase = dbManager.open();
        ContentValues updateValues = new ContentValues();
        // Only the timestamp changes. It uses whatever value dbManager.now() produces, so the
        // ordering in getAllSavedSearches follows it.
        updateValues.put("created", dbManager.now());
        // Returns true only if a row with that _id existed and was changed.
        boolean updated = currentDatabase.update(TABLE, updateValues, "_id=" + rowId, null) > 0;
        dbManager.close();
        return updated;
    }

    /**
     * Replaces the term, the type and the timestamp of one row. The term is escaped the same way
     * as in addSavedSearch, so later duplicate lookups still match.
     */
    public boolean updateSavedSearch(long rowId,
                                     String term,
                                     int type) {
        currentDatabase = dbManager.open();
        ContentValues updateValues = createContentValues(term, type);
        updateValues.put("created", dbManager.now());
        boolean updated = currentDatabase.update(TABLE, updateValues, "_id=" + rowId, null) > 0;
        dbManager.close();
        return updated;
    }

    public boolean deleteSavedSearch(long rowId) {
        currentDatabase = dbManager.open();
        boolean deleted = currentDatabase.delete(TABLE, "_id=" + rowId, null) > 0;
        dbManager.close();
        return deleted;
    }

    /**
     * Removes every row. The cap count then starts from zero again.
     */
    public void deleteAllSavedSearches() {
        currentDatabase = dbManager.open();
        currentDatabase.execSQL("DELETE FROM " + TABLE);
        dbManager.close();
    }

    public ArrayList<SavedSearch> getAllSavedSearches() {
        currentDatabase = dbManager.open();
        // Newest created first, so recently added or refreshed searches lead the list.
        Cursor cursor = currentDatabase.query(TABLE, ALL_COLUMNS, null, null, null, null, "created DESC", null);
        ArrayList<SavedSearch> savedSearches = new ArrayList<SavedSearch>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int searchType = cursor.getInt(cursor.getColumnIndexOrThrow("search_type"));
            // The stored term still has the quotes added by sqlEscapeString. It goes through
            // StringUtil.unquote before being put into the SavedSearch.
            String searchTerm = StringUtil.unquote(cursor.getString(cursor.getColumnIndexOrThrow("search_term")));
            SavedSearch ss = new SavedSearch(searchType, searchTerm);
            savedSearches.add(ss);
            cursor.moveToNext();
        }
        cursor.close();
        dbManager.close();
        return savedSearches;
    }

    /**
     * The distinct query returns at most one row for the id. The cursor comes back positioned on
     * that row, or past the end if no row has the id.
     */
    public Cursor getSavedSearch(long rowId) throws SQLException {
        currentDatabase = dbManager.open();
        Cursor mCursor =
                currentDatabase.query(true, TABLE, ALL_COLUMNS,
                        "_id=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        dbManager.close();
        return mCursor;
    }

    /**
     * The dbOpen flag says whether the caller already holds an open connection. When it is false,
     * the method opens and closes one itself.
     */
    private void deleteOldestSavedSearch(boolean dbOpen) {
        // if the database is not already open
        // we open it
        if (!dbOpen) {
            currentDatabase = dbManager.open();
        }
        currentDatabase.execSQL("DELETE FROM " + TABLE + " WHERE _id = (SELECT MIN(_id) FROM " + TABLE + ")");

        // if the database was not open
        // we close it
        if (!dbOpen) {
            dbManager.close();
        }
    }

    /**
     * Counts rows by fetching only _id. It uses currentDatabase as is, so the caller must have
     * opened it.
     */
    private int getNumEntries() {
        Cursor results = currentDatabase.query(TABLE, new String[]{
                "_id"
        }, null, null, null, null, null);
        int count = results.getCount();
        results.close();
        return count;
    }

    /**
     * sqlEscapeString wraps the term in single quotes and doubles any inner quote, so it's is
     * stored as 'it''s'. That is why addSavedSearch escapes twice when it looks up the stored
     * form.
     */
    private ContentValues createContentValues(String term, int type) {
        String s = DatabaseUtils.sqlEscapeString(term);
        ContentValues values = new ContentValues();
        values.put("search_term", s);
        values.put("search_type", type);
        return values;
    }

}
