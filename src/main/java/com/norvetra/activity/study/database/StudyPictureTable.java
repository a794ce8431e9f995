/*
 * Builds and runs the SQLite statements for the picture study cache, with rows keyed by study_id
 * while the autoincrement _id goes unused by lookups. Every query projects COLUMNS, so cursor
 * indices equal the index constants. insert stores all fields but share_url, which
 * updateCacheBookId fills in later together with res_id. Lookups rebuild StudyPictureItem objects
 * column by column and return null when nothing matches.
 */
package com.norvetra.activity.study.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.norvetra.activity.study.model.StudyPictureItem;

import java.util.ArrayList;

public class StudyPictureTable {

	static final String TABLE_NAME = "study_picture_cache_table";// 表名
	

	/**
	 * This order, not the column order in CREATE_SQL, sets cursor positions, since every query
	 * passes this array as its projection.
	 */
	static final String COLUMNS[] = { BaseColumns._ID, "study_id", "title", "file_type", "file_path", "duration", "image_url", "res_id", "time_id", "share_url" };// 列名

	public static final int ID = 0;
	public static final int STUDY_ID = 1;
	public static final int TITLE = 2;
	public static final int FILE_TYPE = 3;
	public static final int FILE_PATH = 4;
	public static final int DURATION = 5;
	public static final int IMAGE_URL = 6;
	public static final int RES_ID = 7;
	/**
	 * Index of the "time_id" column, which holds the item's time value.
	 */
	public static final int CREATE_TIME = 8;
	public static final int SHARE_URL = 9;
	
	/**
	 * share_url is declared before time_id here, unlike in COLUMNS; reads still line up because
	 * they go through the COLUMNS projection. VARCHAR columns get text affinity.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMNS[ID] + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMNS[STUDY_ID] + " INTEGER, " + COLUMNS[TITLE] + " VARCHAR," + COLUMNS[FILE_TYPE] + " INT," + COLUMNS[FILE_PATH] + " VARCHAR," + COLUMNS[DURATION] + " VARCHAR," + COLUMNS[IMAGE_URL] + " VARCHAR," + COLUMNS[RES_ID] + " INTEGER," + COLUMNS[SHARE_URL] + " VARCHAR," + COLUMNS[CREATE_TIME] + " VARCHAR)";
	
	/**
	 * Adds share_url to a table that lacks it; SQLite rejects ADD COLUMN for a column that already
	 * exists.
	 */
	public static final String ADD_SHARE_URL_COLUMN_SQL = "ALTER  TABLE  " + TABLE_NAME + "  ADD COLUMN  " + COLUMNS[SHARE_URL] + " VARCHAR";
	
	private SQLiteDatabase database;

	StudyPictureTable(SQLiteDatabase mSQLiteDatabase) {
		database = mSQLiteDatabase;
	}
	long insert(StudyPictureItem item) {
		ContentValues values = new ContentValues();
		// share_url is not set here, so it stays empty until updateCacheBookId runs; duplicates
		// are not checked, StudyPictureCache.insert does that.
		values.put(COLUMNS[STUDY_ID], item.getId());
		values.put(COLUMNS[TITLE], item.getTitle());
		values.put(COLUMNS[FILE_TYPE], item.getFileType());
		values.put(COLUMNS[FILE_PATH], item.getUrlPath());
		values.put(COLUMNS[DURATION], item.getDuration());
		values.put(COLUMNS[IMAGE_URL], item.getImageUrl());
		values.put(COLUMNS[RES_ID], item.getResId());
		values.put(COLUMNS[CREATE_TIME], item.getTime());
		// Returns the new row id, or -1 when SQLite reports an error.
		return database.insert(StudyPictureTable.TABLE_NAME, null, values);
	}
	
	long updateCacheBookId(int itemId, int bookId, String shareUrl){
		
		String[] args = { String.valueOf(itemId) };
		String selection = COLUMNS[STUDY_ID] + "=?";
		
		ContentValues bookTalkValues = new ContentValues();
		bookTalkValues.put(COLUMNS[RES_ID], bookId);
		bookTalkValues.put(COLUMNS[SHARE_URL], shareUrl);
		
		// Updates every row with that study_id and returns how many changed, 0 if the item isn't
		// cached.
		return database.update(StudyPictureTable.TABLE_NAME, bookTalkValues, selection, args);
	}
	
	String queryShareUrlById(int itemId){
		String selection = COLUMNS[STUDY_ID] + "=?";
		String[] selectionArgs = new String[] { String.valueOf(itemId) };
		Cursor cursor = database.query(StudyPictureTable.TABLE_NAME, StudyPictureTable.COLUMNS, selection, selectionArgs, null, null, null);
		String shareUrl = null;
		// Only the first match is read; null comes back when no row matches.
		if (cursor.moveToNext()) {
			shareUrl = cursor.getString(SHARE_URL);
		}
		cursor.close();
		return shareUrl;
	}
	
	boolean isExist(int studyId) {
		String[] args = { String.valueOf(studyId) };
		String selection = COLUMNS[STUDY_ID] + "=?";
		Cursor cursor = database.query(StudyPictureTable.TABLE_NAME, StudyPictureTable.COLUMNS, selection, args, null, null, null);
		// True as soon as one row with the study_id exists.
		boolean flag = cursor.moveToNext();
		cursor.close();
		return flag;
	}

	int delete(int studyId) {
		String[] args = { String.valueOf(studyId) };
		String selection = COLUMNS[STUDY_ID] + "=?";
		// Returns the number of rows removed, 0 if none.
		return database.delete(StudyPictureTable.TABLE_NAME, selection, args);
	}

	void clearAll() {
		String sql = "delete from " + TABLE_NAME;
		database.execSQL(sql);
		// Resets the AUTOINCREMENT counter so the next insert after a clear gets _id 1; without it
		// _id keeps climbing from the old maximum.
		String autoSql = "update sqlite_sequence SET seq = 0 where name ='" + TABLE_NAME + "'";
		database.execSQL(autoSql);
	}
	
	int getMinDynamicId(){
		// Sorts by study_id ascending and reads the first row: for study_ids 7, 3 and 12 this
		// returns 3; an empty table returns 0.
		Cursor cursor = database.query(StudyPictureTable.TABLE_NAME, StudyPictureTable.COLUMNS, null, null, null, null, COLUMNS[STUDY_ID] + " ASC");
		int minID = 0;
		if(cursor.moveToNext()){
			minID = cursor.getInt(STUDY_ID);
		}
		cursor.close();
		return minID;
	}
	
	StudyPictureItem queryByIdBookID(String bookID) {
		String selection = COLUMNS[RES_ID] + "=?";
		// Matches res_id, the book id set by updateCacheBookId, and returns the first row found or
		// null.
		String[] selectionArgs = new String[] { String.valueOf(bookID) };
		Cursor cursor = database.query(StudyPictureTable.TABLE_NAME, StudyPictureTable.COLUMNS, selection, selectionArgs, null, null, null);

		StudyPictureItem item = new StudyPictureItem();
		if (cursor.moveToNext()) {
			item.setId(String.valueOf(cursor.getInt(STUDY_ID)));
			item.setTitle(cursor.getString(TITLE));
			item.setFileType(cursor.getInt(FILE_TYPE));
			item.setUrlPath(cursor.getString(FILE_PATH));
			item.setDuration(cursor.getString(DURATION));
			item.setImageUrl(cursor.getString(IMAGE_URL));
			item.setResId(cursor.getInt(RES_ID));
			item.setTime(cursor.getString(CREATE_TIME));
		} else {
			item = null;
		}
		cursor.close();
		return item;
	}
	
	StudyPictureItem queryById(String studyId) {
		// Same row mapping as queryByIdBookID, matched on study_id instead.
		String selection = COLUMNS[STUDY_ID] + "=?";
		String[] selectionArgs = new String[] { String.valueOf(studyId) };
		Cursor cursor = database.query(StudyPictureTable.TABLE_NAME, StudyPictureTable.COLUMNS, selection, selectionArgs, null, null, null);

		StudyPictureItem item = new StudyPictureItem();
		if (cursor.moveToNext()) {
			item.setId(String.valueOf(cursor.getInt(STUDY_ID)));
			item.setTitle(cursor.getString(TITLE));
			item.setFileType(cursor.getInt(FILE_TYPE));
			item.setUrlPath(cursor.getString(FILE_PATH));
			item.setDuration(cursor.getString(DURATION));
			item.setImageUrl(cursor.getString(IMAGE_URL));
			item.setResId(cursor.getInt(RES_ID));
			item.setTime(cursor.getString(CREATE_TIME));
		} else {
			item = null;
		}
		cursor.close();
		return item;
	}

	ArrayList<StudyPictureItem> query() {
		// Newest first by time_id; values compare as text, so "9" ranks ahead of "10" in this
		// descending order.
		Cursor cursor = database.query(StudyPictureTable.TABLE_NAME, StudyPictureTable.COLUMNS, null, null, null, null, COLUMNS[CREATE_TIME] + " DESC ");
		ArrayList<StudyPictureItem> itemList = new ArrayList<StudyPictureItem>();
		while (cursor.moveToNext()) {
			StudyPictureItem item = new StudyPictureItem();
			item.setId(String.valueOf(cursor.getInt(STUDY_ID)));
			item.setTitle(cursor.getString(TITLE));
			item.setFileType(cursor.getInt(FILE_TYPE));
			item.setUrlPath(cursor.getString(FILE_PATH));
			item.setDuration(cursor.getString(DURATION));
			item.setImageUrl(cursor.getString(IMAGE_URL));
			item.setResId(cursor.getInt(RES_ID));
			item.setTime(cursor.getString(CREATE_TIME));
			itemList.add(item);
		}
		cursor.close();
		return itemList;
	}
}
