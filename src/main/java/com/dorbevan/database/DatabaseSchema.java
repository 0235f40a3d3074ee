/*
 * Holds the table names, column names and CREATE statements shared by DatabaseManager and the
 * table managers. Because every part refers to these same constants, the queries always name
 * columns exactly as the table definitions do. The class holds only constants and cannot be
 * instantiated.
 */
package com.dorbevan.database;

/**
 * Class that provides the contract for the DorbevanDB
 */
public final class DatabaseSchema {

    public static final String DATABASE_TABLE_SEARCHES = "searches";
    public static final String DATABASE_TABLE_USERS = "users";
    public static final String DATABASE_TABLE_LAST_MIX = "last_mix";
    public static final String DATABASE_TABLE_API_URL = "api_url";

    /**
     * Every table uses this autoincrementing integer as its row key.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_SEARCH_TERM = "search_term";
    public static final String KEY_SEARCH_TYPE = "search_type";
    /**
     * The created and last_updated columns default to the insert time when an insert does not
     * supply them.
     */
    public static final String KEY_CREATED = "created";

    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_JSON = "user_json";
    public static final String KEY_LAST_UPDATED = "last_updated";

    public static final String KEY_LASTMIX_MIX_ID = "mix_id";
    public static final String KEY_LASTMIX_MIX_JSON = "lastmix_json";
    public static final String KEY_LASTMIX_SET_SMART_ID = "set_smart_id";

    /**
     * ApiUrlSQLManager stores this value in escaped form, with quotes added by
     * DatabaseUtils.sqlEscapeString.
     */
    public static final String KEY_APIURL_NAME = "url_name";
    public static final String KEY_APIURL_URL = "url";

    /**
     * Saved search rows need both a term and an integer type.
     */
    public static final String CREATE_TABLE_SAVED_SEARCHES = "CREATE TABLE " + DATABASE_TABLE_SEARCHES + " (" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            KEY_SEARCH_TERM + " TEXT NOT NULL, " +
            KEY_SEARCH_TYPE + " INTEGER NOT NULL, " +
            KEY_CREATED + " DATETIME DEFAULT CURRENT_TIMESTAMP" +
            ");";

    /**
     * user_id has no unique constraint, so UsersSQLManager checks whether a user exists before it
     * inserts.
     */
    public static final String CREATE_TABLE_USERS = "CREATE TABLE " + DATABASE_TABLE_USERS + " (" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            KEY_USER_ID + " INTEGER NOT NULL, " +
            KEY_USER_JSON + " TEXT NOT NULL, " +
            KEY_CREATED + " DATETIME DEFAULT CURRENT_TIMESTAMP, " +
            KEY_LAST_UPDATED + " DATETIME DEFAULT CURRENT_TIMESTAMP" +
            ");";

    /**
     * Both the mix id and the set id are stored next to the full JSON, and all three columns are
     * required.
     */
    public static final String CREATE_TABLE_LAST_MIX = "CREATE TABLE " + DATABASE_TABLE_LAST_MIX + " (" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            KEY_LASTMIX_MIX_ID + " INTEGER NOT NULL, " +
            KEY_LASTMIX_SET_SMART_ID + " TEXT NOT NULL, " +
            KEY_LASTMIX_MIX_JSON + " TEXT NOT NULL, " +
            KEY_CREATED + " DATETIME DEFAULT CURRENT_TIMESTAMP, " +
            KEY_LAST_UPDATED + " DATETIME DEFAULT CURRENT_TIMESTAMP" +
            ");";

    /**
     * url_name is not declared unique; ApiUrlSQLManager keeps it unique by updating a matching row
     * instead of inserting a new one.
     */
    public static final String CREATE_TABLE_API_URL = "CREATE TABLE " + DATABASE_TABLE_API_URL + " (" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            KEY_APIURL_NAME + " TEXT NOT NULL, " +
            KEY_APIURL_URL + " TEXT NOT NULL, " +
            KEY_CREATED + " DATETIME DEFAULT CURRENT_TIMESTAMP, " +
            KEY_LAST_UPDATED + " DATETIME DEFAULT CURRENT_TIMESTAMP" +
            ");";

    /**
     * The private constructor stops anyone from creating an instance of this constants holder.
     */
    private DatabaseSchema() {}

}
