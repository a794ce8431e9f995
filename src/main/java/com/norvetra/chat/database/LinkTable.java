/*
 * Keeps a last_id number for each user id in a small SQLite table. It offers insert, update and
 * existence checks keyed on user_id, plus lookups of the highest last_id overall or for one user.
 * Most methods return -1, false or 0 when the shared database is closed.
 */
package com.norvetra.chat.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LinkTable {
	private static final int ID = 0;
	private static final int USER_ID = 1;
	private static final int LAST_ID = 2;
	static final String TABLE_NAME = "chat_last_info";
	static final String[] columns = { "_id", "user_id", "last_id" };
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (" + columns[ID]
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + columns[USER_ID]
			+ " VARCHAR," + columns[LAST_ID] + " INT)";
	private SQLiteDatabase database = null;

	LinkTable(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Always adds a new row, even if the user already has one; isExist lets a caller choose
	 * between this and updateLastId.
	 */
	long insertLastId(String userId, int lastId) {
		ContentValues values = new ContentValues();
		values.put(columns[USER_ID], userId);
		values.put(columns[LAST_ID], lastId);
		if(!isClosed()){
			return database.insert(TABLE_NAME, null, values);
		}else{
			return -1;
		}
	}

	/**
	 * Changes last_id on every row for this user and returns the number of rows affected, which is
	 * 0 if the user has no row.
	 */
	int updateLastId(String userId, int lastId) {
		ContentValues values = new ContentValues();
		values.put(columns[LAST_ID], lastId);
		

		String where[] = { userId };
		String sql = columns[USER_ID] + "=?";

		if(!isClosed()){
			return database.update(TABLE_NAME, values, sql, where);
		}else{
			return -1;
		}
	}

	boolean isExist(String userId) {
		boolean i = false;
		String where[] = { userId };
		String sql = columns[USER_ID] + "=?";
		if(!isClosed()){
			Cursor mCursor = database.query(TABLE_NAME, columns, sql, where,
					null, null, null);
			i = mCursor.moveToNext();
			mCursor.close();
		}
		

		return i;
	}

	/**
	 * Sorting by last_id descending and taking the first row gives the largest stored last_id,
	 * read by its position in columns. Returns 0 for an empty table.
	 */
	int queryMaxLastId() {
		int id = 0;
		if(!isClosed()){
			Cursor mCursor = database.query(TABLE_NAME, columns, null, null,
					null, null, columns[LAST_ID] + " DESC");
			while (mCursor.moveToNext()) {
				id = mCursor.getInt(LAST_ID);
				break;
			}
			mCursor.close();
		}
		return id;
	}
	
	/**
	 * Returns the user_id of the row with the largest last_id. The initial value is returned when
	 * the table is empty.
	 */
	String queryMaxLastUserId() {
		String userId = "";
		Cursor mCursor = database.query(TABLE_NAME, columns, null, null,
				null, null, columns[LAST_ID] + " DESC");
		while (mCursor.moveToNext()) {
			userId = mCursor.getString(USER_ID);
			break;
		}
		mCursor.close();
		return userId;
	}
	
	/**
	 * If a user has several rows, the descending sort makes this return the largest last_id among
	 * them; otherwise it returns 0.
	 */
	int queryLastIdByUser(String userId) {
		int lastId=0;
		String where[] = { userId };
		String sql = columns[USER_ID] + "=?";
		if(!isClosed()){
			Cursor mCursor = database.query(TABLE_NAME, columns, sql, where,
					null, null, columns[LAST_ID] + " DESC");
			while (mCursor.moveToNext()) {
				lastId = mCursor.getInt(LAST_ID);
				break;
			}
			mCursor.close();
		}
		
		return lastId;
	}
	private boolean isClosed(){
		return !database.isOpen();
	}
}
