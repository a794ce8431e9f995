/*
 * Keeps the videos attached to each dynamic in cricle_video_table, one row per video keyed by
 * dynamic_id. insert and updateID write rows, deleteByDynamicId clears a dynamic's videos, and
 * queryList rebuilds DynamicVideo objects. The integer constants are COLUMNS positions, used for
 * both the schema and the cursor reads.
 */
package com.norvetra.friendcircle.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.friendcircle.model.DynamicVideo;

import java.util.ArrayList;

public class DynamicVideoTable {
	/**
	 * Here the schema, COLUMNS and these indices share one order, so cursor position and table
	 * position agree.
	 */
	private final static int _ID = 0;
	private final static int VIDEO_ID = 1;
	private final static int DYNAMIC_ID = 2;
	private final static int VIDEO_THUMB = 3;
	private final static int VIDEO_PATH = 4;
	private final static int DURATION = 5;
	private final static String TABLE_NAME = "cricle_video_table";
	private final static String[] COLUMNS = { "_id", "video_id","dynamic_id", "video_thumb", "video_path","video_duration" };
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" 
			+ COLUMNS[_ID] + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMNS[VIDEO_ID] + " INTEGER,"
			+ COLUMNS[DYNAMIC_ID] + " VARCHAR,"
			+ COLUMNS[VIDEO_THUMB] + " VARCHAR,"
			+ COLUMNS[VIDEO_PATH] + " VARCHAR,"
			+ COLUMNS[DURATION] + " VARCHAR" + ");";

	/**
	 * The dynamic id goes into a VARCHAR column and is stored as text, matching the text arguments
	 * of the where clauses. Returns the row id or -1.
	 */
	long insert(SQLiteDatabase sqLiteDatabase, int dynamicId, DynamicVideo dynamicVideo) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[VIDEO_ID], dynamicVideo.getId());
		values.put(COLUMNS[DYNAMIC_ID], dynamicId);
		values.put(COLUMNS[VIDEO_THUMB], dynamicVideo.getThumbPath());
		values.put(COLUMNS[VIDEO_PATH], dynamicVideo.getPath());
		values.put(COLUMNS[DURATION], dynamicVideo.getDuration());
		return sqLiteDatabase.insert(TABLE_NAME, null, values);
	}

	int deleteByDynamicId(SQLiteDatabase sqLiteDatabase, int dynamicId) {
		String whereClause = COLUMNS[DYNAMIC_ID] + "=?";
		String[] whereArgs = { "" + dynamicId };

		return sqLiteDatabase.delete(TABLE_NAME, whereClause, whereArgs);
	}

	/**
	 * Returns the videos of one dynamic with no ORDER BY, or an empty list; the duration stays a
	 * string.
	 */
	ArrayList<DynamicVideo> queryList(SQLiteDatabase sqLiteDatabase, int dynamicID) {
		String selection = COLUMNS[DYNAMIC_ID] + "=?";
		String[] selectionArgs = {"" + dynamicID };
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, COLUMNS, selection,selectionArgs, null,null, null);
		ArrayList<DynamicVideo> list = new ArrayList<DynamicVideo>();
		while (cursor.moveToNext()) {
			DynamicVideo video = new DynamicVideo();
			video.setId(cursor.getInt(VIDEO_ID));
			video.setThumbPath(cursor.getString(VIDEO_THUMB));
			video.setPath(cursor.getString(VIDEO_PATH));
			video.setDuration(cursor.getString(DURATION));
			list.add(video);
		}
		cursor.close();
		return list;
	}
	/**
	 * Moves every video of a dynamic to its new id and returns the number of rows changed.
	 */
	int updateID(SQLiteDatabase sqLiteDatabase, int dynamicId, int newDynamidId) {
		String clause = COLUMNS[DYNAMIC_ID] + "=?";
		String[] whereArgs = { "" + dynamicId };
		ContentValues values = new ContentValues();
		values.put(COLUMNS[DYNAMIC_ID], newDynamidId);
		return sqLiteDatabase.update(TABLE_NAME, values, clause, whereArgs);
	}

}
