/*
 * Keeps one nickname and head URL per user id, shared by dynamics and comments so that poster
 * details are stored only once. Every method works on a database handle the caller opened and does
 * not close it, so all calls take part in the caller's transaction. The schema has no unique key,
 * so a single row per user holds only if callers check isExist before insert, as
 * FriendCache.saveFriendInfo does.
 */
package com.norvetra.friendcircle.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class FriendTable {
    /**
     * All three columns are plain, with no primary key or unique constraint on user_id.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + FriendEntry.TABLE_NAME
            + " (" + FriendEntry.COLUMN_USER_ID + " INTEGER,"
            + FriendEntry.COLUMN_NICK_NAME + " VARCHAR,"
            + FriendEntry.COLUMN_HEAD_URL + " VARCHAR" + ");";

    /**
     * Projection used by both isExist and queryFriendInfo.
     */
    private String[] Columns = {
            FriendEntry.COLUMN_USER_ID,
            FriendEntry.COLUMN_NICK_NAME,
            FriendEntry.COLUMN_HEAD_URL
    };

    /**
     * Returns the new row id, or -1 when SQLite reports an error.
     */
    long insert(SQLiteDatabase database, int userId, String nickName, String headUrl) {
        ContentValues values = new ContentValues();
        values.put(FriendEntry.COLUMN_USER_ID, userId);
        values.put(FriendEntry.COLUMN_HEAD_URL, headUrl);
        values.put(FriendEntry.COLUMN_NICK_NAME, nickName);
        return database.insert(FriendEntry.TABLE_NAME, null, values);
    }

    /**
     * Changes every row with this user id and returns how many rows matched. The result is 0 when
     * the user is not stored, in which case nothing is inserted.
     */
    long update(SQLiteDatabase database, int userId, String nickName, String headUrl) {
        ContentValues values = new ContentValues();
        values.put(FriendEntry.COLUMN_NICK_NAME, nickName);
        values.put(FriendEntry.COLUMN_HEAD_URL, headUrl);

        String selection = FriendEntry.COLUMN_USER_ID
                + "=?";
        String[] selectionArgs = {String.valueOf(userId)};
        return database.update(FriendEntry.TABLE_NAME, values, selection, selectionArgs);
    }

    boolean isExist(SQLiteDatabase database, int userId) {
        String selection = FriendEntry.COLUMN_USER_ID
                + "=?";
        String[] selectionArgs = {String.valueOf(userId)};
        Cursor cursor = database.query(FriendEntry.TABLE_NAME, Columns, selection, selectionArgs,
                null, null, null);
        boolean isExist = cursor.moveToNext() ? true : false;
        cursor.close();
        return isExist;
    }

    /**
     * Returns { nickname, head URL }. Both entries are null when no row matches, and only the
     * first row is read when several match.
     */
    String[] queryFriendInfo(SQLiteDatabase database, int userId) {
        String selection = FriendEntry.COLUMN_USER_ID
                + "=?";
        String[] selectionArgs = {String.valueOf(userId)};
        String[] info = new String[2];
        Cursor cursor = database.query(FriendEntry.TABLE_NAME, Columns, selection, selectionArgs,
                null, null, null);
        if (cursor.moveToNext()) {
            info[0] = cursor.getString(cursor.getColumnIndexOrThrow(FriendEntry.COLUMN_NICK_NAME));
            info[1] = cursor.getString(cursor.getColumnIndexOrThrow(FriendEntry.COLUMN_HEAD_URL));
        }
        cursor.close();
        return info;
    }

    private class FriendEntry implements BaseColumns {
        static final String TABLE_NAME = "friend_table";
        static final String COLUMN_USER_ID = "user_id";
        static final String COLUMN_NICK_NAME = "nick_name";
        static final String COLUMN_HEAD_URL = "head_url";
    }
}
