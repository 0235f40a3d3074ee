/*
 * Creates and versions the SQLite database that holds a single searches table of saved terms, each
 * with an integer type and a creation timestamp.
 */
package com.dorbevan.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SavedSearchesSQLHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "DorbevanDB";
	private static final int DATABASE_VERSION = 1;
	
	private static final String DATABASE_CREATE = "CREATE TABLE searches (" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"term TEXT NOT NULL, " +
					"type INTEGER NOT NULL, " +
					"created_date DATETIME DEFAULT CURRENT_TIMESTAMP" +
					");";
	
	public SavedSearchesSQLHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, so saved searches are lost on
		// upgrade.
		db.execSQL("DROP TABLE IF EXISTS searches");
		onCreate(db);
	}

}
