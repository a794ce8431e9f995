/*
 * Stores the dynamics themselves in friend_circle_table and answers the paged and filtered queries
 * over them. queryUnSendDynamic reads rows with a negative dynamic_id, while the paged lists read
 * only rows with a positive one. updateID swaps an id for a new one together with the share url
 * and title, and getMinDynamicId reports the smallest id stored. Every read maps rows through
 * getDynamic, which reads by position, so each query must return columns in COLUMNS order.
 */
package com.norvetra.friendcircle.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.util.Helper;

import java.util.ArrayList;

public class DynamicTable {
	
	/**
	 * Positions in COLUMNS and also in each cursor, since getDynamic reads fields by these
	 * indices.
	 */
	private final static int _ID = 0;
	private final static int DYNAMIC_ID = 1;
	private final static int USER_ID = 2;
	private final static int CONTENT = 3;
	private final static int VOICE_URL = 4;
	private final static int VOICE_DURATION = 5;
	private final static int CREATE_LOCATION = 6;
	private final static int CREATE_TIME = 7;
	private final static int VISIBLE_RANGE = 8;
	private final static int TYPE = 9;
	private final static int SHARE_URL = 10;
	private final static int SHARE_TITLE = 11;
	
	private final static String TABLE_NAME = "friend_circle_table";
	private final static String[] COLUMNS = { "_id",
			"dynamic_id", "user_id",
			"_content", "voice_url",
			"voice_duration",
			"create_location",
			"create_time" ,
			"visible_range",
			"dynamic_type",
			"share_url",
			"share_title"
			};
	/**
	 * Column order here matches COLUMNS, which the SELECT table.* join in
	 * queryDynamicListOfClassId depends on.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "(" + COLUMNS[_ID] + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMNS[DYNAMIC_ID] + " INTEGER,"
			+ COLUMNS[USER_ID] + " INTEGER,"
			+ COLUMNS[CONTENT] + " VARCHAR,"
			+ COLUMNS[VOICE_URL] + " VARCHAR,"
			+ COLUMNS[VOICE_DURATION] + " VARCHAR,"
			+ COLUMNS[CREATE_LOCATION] + " VARCHAR,"
			+ COLUMNS[CREATE_TIME] + " VARCHAR,"
			+ COLUMNS[VISIBLE_RANGE] + " VARCHAR, "
			+ COLUMNS[TYPE] + " INTEGER,"
			+ COLUMNS[SHARE_URL] + " VARCHAR,"
			+ COLUMNS[SHARE_TITLE] + " VARCHAR"
			+ ");";

	/**
	 * ALTER TABLE ADD COLUMN appends at the end, and share_title is the last entry of COLUMNS, so
	 * an upgraded table keeps the same order.
	 */
	public static final String ADD_COLUMN_SHARE_TITLE_SQL = "ALTER  TABLE  "+TABLE_NAME+"  ADD COLUMN  "+ COLUMNS[SHARE_TITLE]+ " VARCHAR";
	
	/**
	 * Writes every column except _id, including the item's own dynamic_id. A negative id makes the
	 * row visible to queryUnSendDynamic and hidden from the paged lists, which require dynamic_id
	 * above 0. Returns the row id or -1.
	 */
	long insert(SQLiteDatabase sqLiteDatabase, DynamicItem dynamic) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[DYNAMIC_ID], dynamic.getDynamicID());
		values.put(COLUMNS[USER_ID], dynamic.getUserID());
		values.put(COLUMNS[CONTENT], dynamic.getContent());
		values.put(COLUMNS[VOICE_URL], dynamic.getVoiceURL());
		values.put(COLUMNS[VOICE_DURATION], dynamic.getVoiceDuration());
		values.put(COLUMNS[CREATE_LOCATION], dynamic.getCreateLocation());
		values.put(COLUMNS[CREATE_TIME], dynamic.getCreateTime());
		values.put(COLUMNS[VISIBLE_RANGE], dynamic.getVisibleRange());
		values.put(COLUMNS[TYPE], dynamic.getType());
		values.put(COLUMNS[SHARE_URL], dynamic.getShareUrl());
		values.put(COLUMNS[SHARE_TITLE], dynamic.getShareTitle());
		return sqLiteDatabase.insert(TABLE_NAME, null, values);
	}

	/**
	 * Deletes only this table's rows; the dynamic's images, videos, comments and categories live
	 * in other tables, each with its own delete.
	 */
	int delete(SQLiteDatabase sqLiteDatabase, int dynamicId) {
		String whereClause = COLUMNS[DYNAMIC_ID]+ "=?";
		String[] whereArgs = { "" + dynamicId };

		return sqLiteDatabase.delete(TABLE_NAME, whereClause, whereArgs);
	}

	/**
	 * 动态ID更新
	 */
	int updateID(SQLiteDatabase sqLiteDatabase, int dynamicId, int newDynamidId,String shareUrl,String shareTitle) {
		// Rewrites the id and both share fields in one update. The old id is bound as text and
		// compared against the INTEGER column, and SQLite converts it to a number for the
		// comparison.
		String clause = COLUMNS[DYNAMIC_ID]+ "=?";
		String[] whereArgs = { "" + dynamicId };
		ContentValues values = new ContentValues();
		values.put(COLUMNS[DYNAMIC_ID], newDynamidId);
		values.put(COLUMNS[SHARE_URL], shareUrl);
		values.put(COLUMNS[SHARE_TITLE], shareTitle);
		return sqLiteDatabase.update(TABLE_NAME, values, clause,whereArgs);
	}

	/**
	 * 动态是否存在
	 */
	boolean isExsit(SQLiteDatabase sqLiteDatabase, int dynamicId) {
		// Existence test by dynamic_id only; the first cursor row decides.
		String selection = COLUMNS[DYNAMIC_ID]+ "=?";
		String[] selectionArgs = { "" + dynamicId };
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME,
				COLUMNS, selection, selectionArgs, null,
				null, null);
		boolean result = cursor.moveToNext() ? true : false;
		cursor.close();
		return result;
	}

	/**
	 * Returns null when no row matches; with several rows the last one read is kept.
	 */
	DynamicItem queryDynamic(SQLiteDatabase sqLiteDatabase, int dynamicId) {
		String selection = COLUMNS[DYNAMIC_ID] + "=?";
		String[] selectionArgs = { "" + dynamicId };
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null,
				null);
		DynamicItem dynamic = null;
		while (cursor.moveToNext()) {
			dynamic = getDynamic(cursor);
		}
		cursor.close();
		return dynamic;
	}
	
	ArrayList<DynamicItem> queryUnSendDynamic(SQLiteDatabase sqLiteDatabase){
		// Selects dynamic_id below zero; ascending order puts the most negative id first, e.g. -3,
		// -2, -1.
		String selection = COLUMNS[DYNAMIC_ID] + "<?"; 
		String[] selectionArgs = { "0"};
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null,
				COLUMNS[DYNAMIC_ID] + " ASC ");
		ArrayList<DynamicItem> dynamicList = new ArrayList<DynamicItem>();
		while (cursor.moveToNext()) {
			DynamicItem dynamic = getDynamic(cursor);
			dynamicList.add(dynamic);
		}
		cursor.close();
		return dynamicList;
	}
	
	ArrayList<DynamicItem> queryUnSendDynamic(SQLiteDatabase sqLiteDatabase,int classId){
		// The wildcards go into the bound argument; a "?" inside quotes is not a placeholder
		String selection = COLUMNS[DYNAMIC_ID] + "<? and "+COLUMNS[CREATE_LOCATION]+" like ?";
		// classId is matched as a substring of create_location: 5 becomes %5%, which any location
		// text containing 5 satisfies.
		String[] selectionArgs = { "0", "%" + classId + "%"};
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null,
				COLUMNS[DYNAMIC_ID] + " ASC ");
		ArrayList<DynamicItem> dynamicList = new ArrayList<DynamicItem>();
		while (cursor.moveToNext()) {
			DynamicItem dynamic = getDynamic(cursor);
			dynamicList.add(dynamic);
		}
		cursor.close();
		return dynamicList;
	}
	
	/**
	 * currentPage counts from 1. The LIMIT/OFFSET text rides at the end of the order-by string,
	 * which query places last in the statement. Page 3 with pageSize 20 gives limit 20 offset 40,
	 * newest create_time first, ids above 0 only. create_time is VARCHAR, so DESC sorts it as
	 * text.
	 */
	ArrayList<DynamicItem> queryDynamicList(SQLiteDatabase sqLiteDatabase, int currentPage, int pageSize) {
		String selection = COLUMNS[DYNAMIC_ID]+ ">?";
		String[] selectionArgs = { "0" };
		String pageStr = " limit " + pageSize
				+ " offset " + (currentPage - 1) * pageSize;
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null,
				COLUMNS[CREATE_TIME] + " DESC " + pageStr);
		ArrayList<DynamicItem> dynamicList = new ArrayList<DynamicItem>();
		while (cursor.moveToNext()) {
			DynamicItem dynamic = getDynamic(cursor);
			dynamicList.add(dynamic);
		}
		cursor.close();
		return dynamicList;
	}
	
	/**
	 * Same paging as the overload above, narrowed to one user_id.
	 */
	ArrayList<DynamicItem> queryDynamicList(SQLiteDatabase sqLiteDatabase, int userID, int currentPage, int pageSize){
		String pageStr = " limit " + pageSize
				+ " offset " + (currentPage - 1) * pageSize;
		String selection = COLUMNS[USER_ID] + "=? and "+COLUMNS[DYNAMIC_ID]+ ">?";
		String[] selectionArgs = { String.valueOf(userID), "0"};
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null,
				COLUMNS[CREATE_TIME] + " DESC " + pageStr);
		ArrayList<DynamicItem> dynamicList = new ArrayList<DynamicItem>();
		while (cursor.moveToNext()) {
			DynamicItem dynamic = getDynamic(cursor);
			dynamicList.add(dynamic);
		}
		cursor.close();
		return dynamicList;
	}

	/**
	 * Returns the smallest dynamic_id in the table, negative ones included, or 0 when the table is
	 * empty. Only the first row of the ascending sort is read.
	 */
	int getMinDynamicId(SQLiteDatabase sqLiteDatabase) {
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME,COLUMNS, null, null, null, null,
						COLUMNS[DYNAMIC_ID] + " ASC");
		int minId = 0;
		if (cursor.moveToNext()) {
			minId = cursor.getInt(DYNAMIC_ID);
		}
		cursor.close();
		return minId;
	}
	
	/**
	 * Reads by position, so the cursor must carry the columns in COLUMNS order; _id at position 0
	 * is skipped.
	 */
	private DynamicItem getDynamic(Cursor cursor){
		DynamicItem dynamic = new DynamicItem();
		dynamic.setDynamicID(cursor.getInt(DYNAMIC_ID));
		dynamic.setUserID(cursor.getInt(USER_ID));
		dynamic.setContent(cursor.getString(CONTENT));
		dynamic.setVoiceURL(cursor.getString(VOICE_URL));
		dynamic.setVoiceDuration(cursor.getString(VOICE_DURATION));
		dynamic.setCreateLocation(cursor.getString(CREATE_LOCATION));
		dynamic.setCreateTime(cursor.getString(CREATE_TIME));
		dynamic.setVisibleRange(cursor.getString(VISIBLE_RANGE));
		dynamic.setType(cursor.getInt(TYPE));
		dynamic.setShareUrl(cursor.getString(SHARE_URL));
		dynamic.setShareTitle(cursor.getString(SHARE_TITLE));
		return dynamic;
	}
	
	/**
	 * Joins through dynamic_category_table to page the dynamics of one class. Selecting
	 * TABLE_NAME.* keeps this table's column order, so getDynamic's indices line up. Paging and
	 * ordering follow queryDynamicList, e.g. page 2 with size 10 gives offset 10.
	 */
	ArrayList<DynamicItem> queryDynamicListOfClassId(SQLiteDatabase sqLiteDatabase, String classId, int currentPage, int pageSize){
		String pageStr = " limit " + pageSize + " offset " + (currentPage - 1) * pageSize;
		String sqlStr = "SELECT "+TABLE_NAME+".* FROM "+TABLE_NAME+", "+DynamicCategory.CategoryEntry.TABLE_NAME
				+" WHERE "+DynamicCategory.CategoryEntry.TABLE_NAME+"."+DynamicCategory.CategoryEntry.DYNAMIC_ID+" = "+TABLE_NAME+"."+COLUMNS[DYNAMIC_ID]
				+" and "+DynamicCategory.CategoryEntry.TABLE_NAME+"."+DynamicCategory.CategoryEntry.CLASS_ID+" = ? and "+TABLE_NAME+"."+COLUMNS[DYNAMIC_ID]+ " >? " 
				+" ORDER BY "+COLUMNS[CREATE_TIME]+" DESC "+pageStr;
		// Logs only the statement text; the class id is bound separately.
		Helper.log("sqlStr:"+sqlStr);
		String[] selectionArgs = { classId, "0"};
		Cursor cursor = sqLiteDatabase.rawQuery(sqlStr, selectionArgs);
		ArrayList<DynamicItem> dynamicList = new ArrayList<DynamicItem>();
		while (cursor.moveToNext()) {
			DynamicItem dynamic = getDynamic(cursor);
			dynamicList.add(dynamic);
		}
		cursor.close();
		return dynamicList;
	}

}
