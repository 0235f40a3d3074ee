/*
 * Saves User objects as JSON rows keyed by user_id, and supports adding, updating, deleting and
 * reading them. addUser and updateUser each first call userExists, which opens and closes the
 * database on its own. Based on the result, each one either does its own write or hands off to the
 * other. Every operation opens the inherited dbManager, works through currentDatabase and closes
 * the database before returning. Database exceptions are swallowed, so callers see failure only
 * through the return values.
 */
package com.dorbevan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.dorbevan.commons.model.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import javax.inject.Inject;

public class UsersSQLManager extends SQLManager {

    private final String TABLE = DatabaseSchema.DATABASE_TABLE_USERS;
    private final String [] ALL_COLUMNS = {
            DatabaseSchema.KEY_ID,
            DatabaseSchema.KEY_USER_ID,
            DatabaseSchema.KEY_USER_JSON,
            DatabaseSchema.KEY_CREATED,
            DatabaseSchema.KEY_LAST_UPDATED
    };
    private final Gson gson;

    @Inject
    public UsersSQLManager(Context context) {
        super(context);

        gson = new GsonBuilder()
                .serializeNulls()
                .create();
    }

    /**
     * An existing user is updated instead, and the method then returns -1 even if the update
     * worked. Only a real insert returns the new row id.
     */
    public long addUser(User _user) {
        long rowId = -1L;
        if (userExists(_user.id)) {
            updateUser(_user);
            return rowId;
        } else {
            currentDatabase = dbManager.open();

            ContentValues values = createContentValues(_user);

            try {
                rowId = currentDatabase.insert(TABLE, null, values);
            } catch (SQLException e) {
            }

            dbManager.close();

            return rowId;
        }
    }

    public boolean updateUser(User _user) {
        // A user who is not stored is inserted through addUser, and the method returns true when
        // the insert gave a row id.
        if (!userExists(_user.id)) {
            long result = addUser(_user);
            return result > -1L;
        } else {
            boolean result = false;
            currentDatabase = dbManager.open();
            ContentValues contentValues = createContentValues(_user);

            try {
                // Updates every row with this user_id and reports true if at least one row
                // changed.
                result = currentDatabase.update(TABLE, contentValues, DatabaseSchema.KEY_USER_ID + "=" + _user.id, null) > 0;
            } catch (SQLException e) {
            }

            dbManager.close();
            return result;
        }
    }

    public boolean deleteUser(int userId) {
        // A one-element array holds the result; a plain boolean local would work just as well
        // here.
        final boolean[] deleted = {false};

        currentDatabase = dbManager.open();

        try {
            deleted[0] = currentDatabase.delete(TABLE, DatabaseSchema.KEY_USER_ID + "=" + userId, null) > 0;
        } catch (SQLException e) {
        }

        dbManager.close();

        return deleted[0];
    }

    public void deleteAllUsers() {
        currentDatabase = dbManager.open();

        try {
            currentDatabase.execSQL("DELETE FROM " + TABLE);
        } catch (SQLException e) {
        }

        dbManager.close();
    }

    public User getUser(int userId) {
        User user = null;
        currentDatabase = dbManager.open();
        // A distinct query filtered on user_id; if more than one row matches, only the first is
        // used.
        Cursor cursor = currentDatabase.query(true, TABLE, ALL_COLUMNS, DatabaseSchema.KEY_USER_ID + "=" + userId, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            user = createUserObject(cursor);
        }
        cursor.close();
        dbManager.close();
        return user;
    }

    private boolean userExists(int userId) {
        boolean exists;
        currentDatabase = dbManager.open();
        // The existence check only counts the rows that match and reads no column values.
        Cursor cursor = currentDatabase.query(TABLE,
                new String[]{DatabaseSchema.KEY_USER_ID},
                DatabaseSchema.KEY_USER_ID + "=" + userId,
                null, null, null, null);

        if (cursor.getCount() > 0) {
            exists = true;
        } else {
            exists = false;
        }
        cursor.close();
        dbManager.close();

        return exists;
    }

    private User createUserObject(Cursor cursor) {
        String userJson = cursor.getString(cursor.getColumnIndex(DatabaseSchema.KEY_USER_JSON));
        // Malformed JSON yields null, the same as when no user is found.
        User e8user = null;
        try {
            e8user = gson.fromJson(userJson, User.class);
        } catch (JsonParseException e) {
        }

        return e8user;
    }

    private ContentValues createContentValues(User e8User) {
        ContentValues values = new ContentValues();
        values.put(DatabaseSchema.KEY_USER_ID, e8User.id);
        // The whole user is stored as JSON, with the id also kept in its own column so rows can be
        // filtered by it.
        values.put(DatabaseSchema.KEY_USER_JSON, gson.toJson(e8User, User.class));
        return values;
    }
}
