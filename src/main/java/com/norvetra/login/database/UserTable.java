/*
 * Maps UserInfo objects to rows of the login_user SQLite table and back. Writes go through
 * getValuesByUserInfo, which turns each field into a column value and stores the two booleans as 1
 * or 0; reads query COLUMNS and pass each row to getUserByCursor, which reverses that mapping.
 * Rows are matched by user name, but the schema puts no unique constraint on it, so
 * LoginCache.saveUser checks isExist before choosing insert or update. The class works on the
 * database it is given and never opens or closes it.
 */
package com.norvetra.login.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.norvetra.base.model.UserInfo;

import java.util.ArrayList;

public class UserTable {
    /**
     * Adds the birthday column to a login_user table that lacks it; rows already present get NULL
     * there, which getUserByCursor reads back as a null birthday.
     */
    public static final String ADD_BIRTHDAY_COLUMN_SQL = "ALTER  TABLE  " + UserEntry.TABLE_NAME + " ADD COLUMN  " + UserEntry.FRIEND_BIRTHDAY + " VARCHAR";
    /**
     * IF NOT EXISTS lets this run against an existing table without changing it; _id is filled by
     * AUTOINCREMENT and never written by getValuesByUserInfo.
     */
    static final String CREATE_SQL =
            "CREATE TABLE IF NOT EXISTS " + UserEntry.TABLE_NAME +" ("
                    + UserEntry._ID + "  INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + UserEntry.USER_NAME + " VARCHAR,"
                    + UserEntry.PASSWORD + " VARCHAR,"
                    + UserEntry.NICK_NAME + " VARCHAR,"
                    + UserEntry.AVATAR + " VARCHAR,"
                    + UserEntry.LAST_LOGIN + " INTEGER,"
                    + UserEntry.USER_ID + " VARCHAR,"
                    + UserEntry.CLASS_ID + " VARCHAR,"
                    + UserEntry.FRIEND_CIRCLE_LAST_ID + " INTEGER,"
                    + UserEntry.FRIEND_BIRTHDAY + " VARCHAR,"
                    + UserEntry.FRIEND_TAG + " VARCHAR,"
                    + UserEntry.FRIEND_CIRCLE_FIRST_ID + " INTEGER,"
                    + UserEntry.USERTYPE + " INTEGER,"
                    + UserEntry.SHOW_PICTRUE+ " INTEGER,"
                    + UserEntry.RECORD_TIME+ " INTEGER,"
                    + UserEntry.MOBILE+ " VARCHAR);";

    /**
     * Sets the friend-circle last id to 0 in every row, since the statement has no WHERE clause.
     */
    static final String UPDATE_LAST_ID="UPDATE "+UserEntry.TABLE_NAME+" SET "+UserEntry.FRIEND_CIRCLE_LAST_ID+"=0";
    /**
     * Every column read by getUserByCursor must be listed here, or getColumnIndexOrThrow throws
     * IllegalArgumentException for the missing one.
     */
    private String[] COLUMNS = {UserEntry._ID,
            UserEntry.USER_NAME,
            UserEntry.PASSWORD,
            UserEntry.NICK_NAME,
            UserEntry.AVATAR,
            UserEntry.LAST_LOGIN,
            UserEntry.USER_ID,
            UserEntry.CLASS_ID,
            UserEntry.FRIEND_CIRCLE_LAST_ID,
            UserEntry.FRIEND_BIRTHDAY,
            UserEntry.FRIEND_TAG,
            UserEntry.FRIEND_CIRCLE_FIRST_ID,
            UserEntry.USERTYPE,
            UserEntry.SHOW_PICTRUE,
            UserEntry.RECORD_TIME,
            UserEntry.MOBILE
    };
    private SQLiteDatabase database;

    UserTable(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Returns the new row id, or -1 if SQLite reports an error; it does not check for an existing
     * row with the same name.
     */
    long insert(UserInfo userInfo) {
        ContentValues values = getValuesByUserInfo(userInfo);
        return database.insert(UserEntry.TABLE_NAME, null, values);
    }

    /**
     * Removes every row whose user_name equals this user's name and returns how many went, 0 when
     * none match.
     */
    long delete(UserInfo mUserInfo) {
        String whereClause = UserEntry.USER_NAME + "=?";
        String[] whereArgs = {mUserInfo.getUserName()};
        return database.delete(UserEntry.TABLE_NAME, whereClause, whereArgs);
    }

    long deleteAll() {
        return database.delete(UserEntry.TABLE_NAME, null, null);
    }

    /**
     * Overwrites all mapped columns, last_login included, in every row with this user name;
     * returns 0 when no row matches.
     */
    long update(UserInfo userInfo) {
        ContentValues values = getValuesByUserInfo(userInfo);
        String whereClause = UserEntry.USER_NAME + "=?";
        String[] whereArgs = {userInfo.getUserName()};
        return database.update(UserEntry.TABLE_NAME, values, whereClause, whereArgs);
    }

    /**
     * With no WHERE clause, last_login becomes 0 in all rows; the result is the number of rows
     * updated.
     */
    long resetLoginState() {
        ContentValues values = new ContentValues();
        values.put(UserEntry.LAST_LOGIN, 0);
        return database.update(UserEntry.TABLE_NAME, values, null, null);
    }

    boolean isExist(String username) {
        String selection = UserEntry.USER_NAME + "=?";
        String[] selectionArgs = {username};
        Cursor cursor = database.query(UserEntry.TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null);
        boolean exist = false;
        // Only whether a first row exists matters, so the loop stops after one step; an empty
        // cursor leaves exist false.
        while (cursor.moveToNext()) {
            exist = true;
            break;
        }
        cursor.close();
        return exist;
    }

    UserInfo queryLastLoginUser() {
        String selection = UserEntry.LAST_LOGIN + "=?";
        // The argument is bound as text, but the column has INTEGER affinity, so SQLite compares
        // it as the number 1.
        String[] selectionArgs = {"1"};
        Cursor cursor = database.query(UserEntry.TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null);
        UserInfo mUserInfo =null;
        // Takes the first flagged row in the order SQLite returns; with no flagged row the result
        // stays null.
        while (cursor.moveToNext()) {
            mUserInfo = getUserByCursor(cursor);
            break;
        }
        cursor.close();
        return mUserInfo;
    }

    /**
     * No ordering is requested, so rows come back in SQLite's default order; an empty table gives
     * an empty list, not null.
     */
    ArrayList<UserInfo> queryAll() {
       ArrayList<UserInfo> userList= new ArrayList<>();
        Cursor cursor = database.query(UserEntry.TABLE_NAME, COLUMNS, null, null, null, null, null);
        while (cursor.moveToNext()) {
            UserInfo user = getUserByCursor(cursor);
            userList.add(user);
        }
        cursor.close();
        return userList;
    }

    UserInfo query(String userName) {
        String selection = UserEntry.USER_NAME + "=?";
        String[] selectionArgs = {userName};
        Cursor cursor = database.query(UserEntry.TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null);
        UserInfo user = null;
        // Unlike isExist, the loop runs to the end, so when several rows share the name the last
        // one returned wins; with no match null is returned.
        while (cursor.moveToNext()) {
            user = getUserByCursor(cursor);
        }
        cursor.close();
        return user;
    }

    private ContentValues getValuesByUserInfo(UserInfo userInfo) {
        ContentValues values = new ContentValues();
        values.put(UserEntry.USER_NAME, userInfo.getUserName());
        values.put(UserEntry.PASSWORD, userInfo.getPassword());
        values.put(UserEntry.NICK_NAME, userInfo.getNickName());
        values.put(UserEntry.AVATAR, userInfo.getAvatar());
        // Booleans become 1 or 0 here and are turned back by the ==1 tests in getUserByCursor,
        // e.g. isLastLogin() true is stored as 1 and read back as true.
        values.put(UserEntry.LAST_LOGIN, userInfo.isLastLogin()?1:0);
        values.put(UserEntry.USER_ID, userInfo.getUserId());
        values.put(UserEntry.CLASS_ID, userInfo.getClassInfo());
        values.put(UserEntry.FRIEND_CIRCLE_LAST_ID, userInfo.getLastId());
        values.put(UserEntry.FRIEND_CIRCLE_FIRST_ID, userInfo.getFirstId());
        values.put(UserEntry.FRIEND_BIRTHDAY, userInfo.getBrithday());
        // FRIEND_TAG holds getKey() and CLASS_ID holds getClassInfo(); getUserByCursor reads the
        // same columns into setKey and setClassInfo.
        values.put(UserEntry.FRIEND_TAG, userInfo.getKey());
        values.put(UserEntry.USERTYPE, userInfo.getPersonType());
        values.put(UserEntry.SHOW_PICTRUE, userInfo.showPicture()?1:0);
        values.put(UserEntry.RECORD_TIME, userInfo.getRecordMaxTime());
        values.put(UserEntry.MOBILE, userInfo.getMobile());
        return values;
    }
    private UserInfo getUserByCursor(Cursor cursor) {
        UserInfo user = new UserInfo();
        user.setUserName(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.USER_NAME)));
        user.setPassword(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.PASSWORD)));
        user.setNickName(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.NICK_NAME)));
        user.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.AVATAR)));
        // Any stored value other than 1 reads as false.
        user.setLastLogin(cursor.getInt(cursor.getColumnIndexOrThrow(UserEntry.LAST_LOGIN))==1?true:false);
        user.setUserId(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.USER_ID)));
        user.setClassInfo(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.CLASS_ID)));
        user.setLastId(cursor.getInt(cursor.getColumnIndexOrThrow(UserEntry.FRIEND_CIRCLE_LAST_ID)));
        user.setFirstId(cursor.getInt(cursor.getColumnIndexOrThrow(UserEntry.FRIEND_CIRCLE_FIRST_ID)));
        user.setBrithday(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.FRIEND_BIRTHDAY)));
        user.setKey(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.FRIEND_TAG)));
        user.setPersonType(cursor.getInt(cursor.getColumnIndexOrThrow(UserEntry.USERTYPE)));
        user.setShowPicture(cursor.getInt(cursor.getColumnIndexOrThrow(UserEntry.SHOW_PICTRUE))==1?true:false);
        user.setRecordMaxTime(cursor.getInt(cursor.getColumnIndexOrThrow(UserEntry.RECORD_TIME)));
        user.setMobile(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.MOBILE)));
        return user;
    }

    /**
     * Column name constants for login_user, plus _ID from BaseColumns; the SQL strings and COLUMNS
     * above are built from these, so renaming one changes the schema.
     */
    private class UserEntry implements BaseColumns {
        static final String TABLE_NAME = "login_user";
        static final String USER_NAME = "user_name";
        static final String PASSWORD = "password";
        static final String AVATAR = "avatar";
        static final String LAST_LOGIN = "last_login";
        static final String NICK_NAME = "nick_name";
        static final String USER_ID = "user_id";
        static final String CLASS_ID = "class_id";
        static final String FRIEND_CIRCLE_LAST_ID = "friend_circle_lastid";
        static final String FRIEND_CIRCLE_FIRST_ID = "friend_circle_firstid";
        static final String FRIEND_TAG = "_user_tag";
        static final String FRIEND_BIRTHDAY = "_birthday";
        static final String USERTYPE = "usertype";
        static final String SHOW_PICTRUE="show_picture";
        static final String RECORD_TIME="max_record_time";
        static final String MOBILE="mobil";
    }
}
