/*
 * Runs the SQLite statements for the plain study cache, a smaller form of StudyPictureTable
 * without res_id, time_id or share_url. Rows are keyed by study_id; StudyCache checks isExist
 * before insert so each study_id is stored once, and read methods map rows back to StudyItem
 * through the COLUMNS projection, whose order fixes the cursor indices.
 */
package com.norvetra.activity.study.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.norvetra.activity.study.model.StudyItem;

import java.util.ArrayList;

public class StudyTable {

	static final String TABLE_NAME = "study_cache_table";// 表名
	

	/**
	 * Every query projects this array, so the index constants below double as cursor column
	 * positions.
	 */
	static final String COLUMNS[] = { BaseColumns._ID, "study_id", "title", "file_type", "file_path", "duration", "image_url"};// 列名

	public static final int ID = 0;
	public static final int STUDY_ID = 1;
	public static final int TITLE = 2;
	public static final int FILE_TYPE = 3;
	public static final int FILE_PATH = 4;
	public static final int DURATION = 5;
	public static final int IMAGE_URL = 6;
	
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMNS[ID] + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMNS[STUDY_ID] + " INTEGER, " + COLUMNS[TITLE] + " VARCHAR," + COLUMNS[FILE_TYPE] + " INT," + COLUMNS[FILE_PATH] + " VARCHAR," + COLUMNS[DURATION] + " VARCHAR," + COLUMNS[IMAGE_URL] + " VARCHAR)";
	
	private SQLiteDatabase database;

	StudyTable(SQLiteDatabase mSQLiteDatabase) {
		database = mSQLiteDatabase;
	}
	long insert(StudyItem item) {
		ContentValues values = new ContentValues();
		// Stores the item's id in study_id; _id is assigned by AUTOINCREMENT and never read into
		// an item.
		values.put(COLUMNS[STUDY_ID], item.getId());
		values.put(COLUMNS[TITLE], item.getTitle());
		values.put(COLUMNS[FILE_TYPE], item.getFileType());
		values.put(COLUMNS[FILE_PATH], item.getUrlPath());
		values.put(COLUMNS[DURATION], item.getDuration());
		values.put(COLUMNS[IMAGE_URL], item.getImageUrl());
		// Returns the new row id, or -1 if SQLite reports an error.
		return database.insert(StudyTable.TABLE_NAME, null, values);
	}

	boolean isExist(int studyId) {
		String[] args = { String.valueOf(studyId) };
		String selection = COLUMNS[STUDY_ID] + "=?";
		Cursor cursor = database.query(StudyTable.TABLE_NAME, StudyTable.COLUMNS, selection, args, null, null, null);
		// True if any row has this study_id.
		boolean flag = cursor.moveToNext();
		cursor.close();
		return flag;
	}

	int delete(int studyId) {
		String[] args = { String.valueOf(studyId) };
		String selection = COLUMNS[STUDY_ID] + "=?";
		// Removes all rows with this study_id and returns their count.
		return database.delete(StudyTable.TABLE_NAME, selection, args);
	}

	void clearAll() {
		String sql = "delete from " + TABLE_NAME;
		database.execSQL(sql);
		String autoSql = "update sqlite_sequence SET seq = 0 where name ='" + TABLE_NAME + "'";
		// Resets the AUTOINCREMENT counter so _id restarts at 1 after a clear.
		database.execSQL(autoSql);
	}
	
	int getMinDynamicId(){
		// Ascending by study_id, first row: rows 7, 3 and 12 yield 3; no rows yield 0, the same as
		// a stored study_id of 0.
		Cursor cursor = database.query(StudyTable.TABLE_NAME, StudyTable.COLUMNS, null, null, null, null, COLUMNS[STUDY_ID] + " ASC");
		int minID = 0;
		if(cursor.moveToNext()){
			minID = cursor.getInt(STUDY_ID);
		}
		cursor.close();
		return minID;
	}
	
	StudyItem queryById(String studyId) {

		String selection = COLUMNS[STUDY_ID] + "=?";
		String[] selectionArgs = new String[] { String.valueOf(studyId) };
		Cursor cursor = database.query(StudyTable.TABLE_NAME, StudyTable.COLUMNS, selection, selectionArgs, null, null, null);

		// A fresh item is built up front and swapped for null when the cursor is empty, so callers
		// must check for null.
		StudyItem item = new StudyItem();
		if (cursor.moveToNext()) {
			item.setId(String.valueOf(cursor.getInt(STUDY_ID)));
			item.setTitle(cursor.getString(TITLE));
			item.setFileType(cursor.getInt(FILE_TYPE));
			item.setUrlPath(cursor.getString(FILE_PATH));
			item.setDuration(cursor.getString(DURATION));
			item.setImageUrl(cursor.getString(IMAGE_URL));
		} else {
			item = null;
		}
		cursor.close();
		return item;
	}

	ArrayList<StudyItem> query() {
		// No ORDER BY, so rows come back in whatever order SQLite returns; an empty table gives an
		// empty list, never null.
		Cursor cursor = database.query(StudyTable.TABLE_NAME, StudyTable.COLUMNS, null, null, null, null, null);
		ArrayList<StudyItem> itemList = new ArrayList<StudyItem>();
		while (cursor.moveToNext()) {
			StudyItem item = new StudyItem();
			item.setId(String.valueOf(cursor.getInt(STUDY_ID)));
			item.setTitle(cursor.getString(TITLE));
			item.setFileType(cursor.getInt(FILE_TYPE));
			item.setUrlPath(cursor.getString(FILE_PATH));
			item.setDuration(cursor.getString(DURATION));
			item.setImageUrl(cursor.getString(IMAGE_URL));
			itemList.add(item);
		}
		cursor.close();
		return itemList;
	}
}
