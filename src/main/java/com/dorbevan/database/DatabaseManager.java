/*
 * Owns the app's SQLite database and its four tables, creating them on first use. When the version
 * number changes, it drops and recreates all of them, so stored rows are lost on an upgrade. The
 * SQLManager subclasses call open, run their statements and then call close. onOpen records the
 * opened handle so that close and resetDatabase act on it.
 */
package com.dorbevan.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Database class that creates and manages all of the app database interactions
 */
public class DatabaseManager extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which wipes every table.
     */
    public static final int DATABASE_VERSION = 3;
    public static final String DATABASE_NAME = "DorbevanDB";

    private boolean isOpen;
    private SQLiteDatabase db;

    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Saving the handle here is what lets close and resetDatabase reach the database later.
        this.db = db;
        this.isOpen = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Ignores both version numbers, so any version change drops and rebuilds the full schema.
        dropTables(db);
        onCreate(db);
    }

    public SQLiteDatabase open() {
        return getWritableDatabase();
    }

    public SQLiteDatabase open(boolean write) {
        // For a read request, getReadableDatabase normally hands back the same writable database
        // and only falls back to read-only if it cannot open for writing.
        return  write ? getWritableDatabase() : getReadableDatabase();
    }

    @Override
    public void close() {
        // Does nothing until onOpen has run, and calling it twice is harmless because the flag is
        // cleared.
        if(this.isOpen && this.db != null) {
            this.db.close();
            this.isOpen = false;
        }
    }

    public void resetDatabase() {
        // Opening first runs onOpen, which fills the db field that the drop and create steps use.
        open();
        dropTables(db);
        onCreate(db);
    }

    public String now() {
        // Formats the device's local time as year-month-day and 24-hour hour:minute:second.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL(DatabaseSchema.CREATE_TABLE_SAVED_SEARCHES);
        db.execSQL(DatabaseSchema.CREATE_TABLE_USERS);
        db.execSQL(DatabaseSchema.CREATE_TABLE_LAST_MIX);
        db.execSQL(DatabaseSchema.CREATE_TABLE_API_URL);
    }

    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseSchema.DATABASE_TABLE_SEARCHES + ";");
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseSchema.DATABASE_TABLE_USERS + ";");
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseSchema.DATABASE_TABLE_LAST_MIX + ";");
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseSchema.DATABASE_TABLE_API_URL + ";");
    }
}
