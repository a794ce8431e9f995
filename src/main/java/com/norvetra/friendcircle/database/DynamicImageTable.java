/*
 * Keeps the images attached to each dynamic in cricle_image_table, one row per image keyed by
 * dynamic_id. Writes take a BaseImage and reads rebuild BaseImage objects. The integer constants
 * are positions in COLUMNS, used both to name columns and to read cursor fields by index.
 * ADD_WIDTH_COLUMN_SQL and ADD_HEIGHT_COLUMN_SQL add the size columns to a table that was created
 * without them.
 */
package com.norvetra.friendcircle.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.activity.more.favorite.BaseImage;

import java.util.ArrayList;

public class DynamicImageTable {

	/**
	 * Indices into COLUMNS; changing one without moving its name in COLUMNS breaks both the schema
	 * and the cursor reads.
	 */
	private final static int _ID = 0;
	private final static int IMAGE_ID = 1;
	private final static int DYNAMIC_ID = 2;
	private final static int SMALL_IMAGE = 3;
	private final static int BIG_IMAGE = 4;
	private final static int PICTURE_WIDTH = 5;        /**添加图片宽高保存**/
	private final static int PICTURE_HEIGHT = 6;
	private final static String TABLE_NAME = "cricle_image_table";
	private final static String[] COLUMNS = { "_id","image_id",
			"dynamic_id", "small_image", "big_image" ,"p_width" , "p_height"};

	/**
	 * Creates p_width and p_height before big_image, so the table's own column order differs from
	 * COLUMNS. Reads stay correct because every query passes COLUMNS as its projection.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" 
			+ COLUMNS[_ID] + " INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ COLUMNS[IMAGE_ID] + " INTEGER," 
			+ COLUMNS[DYNAMIC_ID]+ " VARCHAR," 
			+ COLUMNS[SMALL_IMAGE] + " VARCHAR,"
			+ COLUMNS[PICTURE_WIDTH]+ " INTEGER,"
			+ COLUMNS[PICTURE_HEIGHT] + " INTEGER,"
			+ COLUMNS[BIG_IMAGE] + " VARCHAR" + ");";
	
	public static final String ADD_WIDTH_COLUMN_SQL =  "ALTER  TABLE  "+TABLE_NAME+"  ADD COLUMN  "+ COLUMNS[PICTURE_WIDTH]+ " INTEGER";
	public static final String ADD_HEIGHT_COLUMN_SQL = "ALTER  TABLE  "+TABLE_NAME+"  ADD COLUMN  "+ COLUMNS[PICTURE_HEIGHT]+ " INTEGER";
	
	long insert(SQLiteDatabase sqLiteDatabase, int dynamicId,
			BaseImage baseImage) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[IMAGE_ID], baseImage.getId());
		// dynamic_id is declared VARCHAR, so the int is stored as text, e.g. 7 as '7', which
		// matches the text arguments used in the where clauses.
		values.put(COLUMNS[DYNAMIC_ID], dynamicId);
		values.put(COLUMNS[SMALL_IMAGE], baseImage.getSmallImage());
		values.put(COLUMNS[BIG_IMAGE], baseImage.getBigImage());
		
		values.put(COLUMNS[PICTURE_WIDTH], baseImage.getWidth());
		values.put(COLUMNS[PICTURE_HEIGHT], baseImage.getHeight());
		return sqLiteDatabase.insert(TABLE_NAME, null, values);
	}

	int deleteByDynamicId(SQLiteDatabase sqLiteDatabase, int dynamicId) {
		String whereClause = COLUMNS[DYNAMIC_ID] + "=?";
		String[] whereArgs = { "" + dynamicId };

		return sqLiteDatabase.delete(TABLE_NAME, whereClause, whereArgs);
	}

	ArrayList<BaseImage> queryList(SQLiteDatabase sqLiteDatabase, int dynamicID) {
		String selection = COLUMNS[DYNAMIC_ID] + "=?";
		String[] selectionArgs = { "" + dynamicID };
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, COLUMNS, selection,
				selectionArgs, null, null, null);
		ArrayList<BaseImage> imageList = new ArrayList<BaseImage>();
		// The getInt and getString calls here index the projection, so position 4 is big_image
		// even though the table stores it last.
		while (cursor.moveToNext()) {
			BaseImage baseImage = new BaseImage();
			baseImage.setId(cursor.getInt(IMAGE_ID));
			baseImage.setSmallImage(cursor.getString(SMALL_IMAGE));
			baseImage.setBigImage(cursor.getString(BIG_IMAGE));
			baseImage.setWidth(cursor.getInt(PICTURE_WIDTH));
			baseImage.setHeight(cursor.getInt(PICTURE_HEIGHT));
			imageList.add(baseImage);
		}
		cursor.close();
		return imageList;
	}
	
	/**
	 * Moves every image of a dynamic to its new id and returns the number of rows changed.
	 */
	int updateID(SQLiteDatabase sqLiteDatabase, int dynamicId, int newDynamidId) {
		String clause = COLUMNS[DYNAMIC_ID] + "=?";
		String[] whereArgs = { "" + dynamicId };
		ContentValues values = new ContentValues();
		values.put(COLUMNS[DYNAMIC_ID], newDynamidId);
		return sqLiteDatabase.update(TABLE_NAME, values, clause,whereArgs);
	}

}
