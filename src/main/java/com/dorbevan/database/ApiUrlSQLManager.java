/*
 * Mirrors the name-to-URL map from the application's remote settings into the api_url table and
 * reads single URLs back by name. updateAllURLs runs one transaction that, for each map entry,
 * updates the matching row or inserts a new one. getUrl looks one name up. When they do any work,
 * both public methods open the database through the inherited dbManager, keep the handle in the
 * shared currentDatabase field, and close it before returning.
 */
package com.dorbevan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.dorbevan.application.DorbevanApp;

import java.util.Map;

import timber.log.Timber;

public class ApiUrlSQLManager extends SQLManager {

    private final String TABLE = DatabaseSchema.DATABASE_TABLE_API_URL;
    private final DorbevanApp app;

    public ApiUrlSQLManager(Context context) {
        super(context);
        app = (DorbevanApp) context.getApplicationContext();
    }

    private void emptyTable() {
        currentDatabase = dbManager.open();

        try {
            currentDatabase.execSQL("DELETE FROM " + TABLE);
        } catch (SQLException e) {
        }

        dbManager.close();
    }

    public void updateAllURLs() {
        try {
            // Any failure while reading the remote settings, or while opening the database, is
            // caught by the outer catch and only logged.
            Map<String, String> urls = app.getAppData().getApplicationRemoteSettings().api_urls;
            // A null or empty map returns before the database is opened, so the table keeps its
            // current rows.
            if (urls == null || urls.size() == 0) {
                return;
            }
            currentDatabase = dbManager.open();
            // All updates and inserts for the map commit together; if any entry throws,
            // endTransaction rolls back every change made in this call.
            currentDatabase.beginTransaction();

            try {
                for (Map.Entry<String, String> entry : urls.entrySet()) {
                    // The name is escaped before the lookup, and createContentValues stores it
                    // escaped the same way, so the stored and queried forms match.
                    Cursor cursor = currentDatabase.query(
                            TABLE,
                            new String[]
                                    {DatabaseSchema.KEY_ID, DatabaseSchema.KEY_APIURL_URL},
                            DatabaseSchema.KEY_APIURL_NAME + "= ?",
                            new String[]
                                    {DatabaseUtils.sqlEscapeString(entry.getKey())},
                            null,
                            null,
                            null,
                            null);
                    // A name that already has a row is updated in place, and a new name gets an
                    // insert, so repeated syncs do not add duplicate rows for the same name.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        updateUrl(cursor.getInt(
                                        cursor.getColumnIndex(DatabaseSchema.KEY_ID))
                                , entry.getKey(), entry.getValue());
                        cursor.close();
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }

                        ContentValues values = createContentValues(entry.getKey(), entry.getValue());
                        currentDatabase.insert(TABLE, null, values);
                    }
                }
                // Only reached when every entry succeeded; without this call, endTransaction would
                // discard the whole batch.
                currentDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on failure, so the transaction is always ended and the
                // database closed.
                currentDatabase.endTransaction();
                dbManager.close();
            }
        } catch (Exception e ) {
            Timber.e(e, "Unable to updateAllUrls for APIUrlSqlManager, and I have no idea why");
        }

    }

    private void updateUrl(long rowId, String name, String value) {
        ContentValues contentValues = createContentValues(name, value);
        // Writes the current local time into the created column of the updated row.
        contentValues.put(DatabaseSchema.KEY_CREATED, dbManager.now());
        currentDatabase.update(TABLE, contentValues, DatabaseSchema.KEY_ID + "=" + rowId, null);
    }

    private ContentValues createContentValues(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(DatabaseSchema.KEY_APIURL_NAME, DatabaseUtils.sqlEscapeString(key));
        values.put(DatabaseSchema.KEY_APIURL_URL, value);

        return values;
    }

    public String getUrl(String urlName) {
        String url = null;
        if (urlName == null) {
            return url;
        }
        // Asks for a readable handle, since this method only runs a query.
        currentDatabase = dbManager.open(false);
        Cursor cursor = currentDatabase.query(TABLE, new String[]{DatabaseSchema.KEY_APIURL_URL}
                , DatabaseSchema.KEY_APIURL_NAME + "= ?", new String[]{DatabaseUtils.sqlEscapeString(urlName)},
                null, null, null, null);
        // When the name is not found, url stays null and the method returns null.
        if (cursor.moveToFirst()) {
            url = cursor.getString(cursor.getColumnIndex(DatabaseSchema.KEY_APIURL_URL));
        }
        cursor.close();
        dbManager.close();
        return url;
    }
}
