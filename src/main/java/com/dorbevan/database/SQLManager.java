/*
 * Base class for the table managers: each instance builds its own DatabaseManager, and subclasses
 * keep their open handle in currentDatabase.
 */
package com.dorbevan.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class SQLManager {

    public DatabaseManager dbManager;
    public SQLiteDatabase currentDatabase;

    public SQLManager(Context context) {
        dbManager = new DatabaseManager(context);
    }
}
