/*
 * Records which class ids a dynamic belongs to in dynamic_category_table, one row per class_id and
 * dynamic_id pair. DynamicTable builds a join from the package-visible CategoryEntry names to page
 * dynamics by class. updateID re-points the rows when a dynamic's id changes.
 */
package com.norvetra.friendcircle.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DynamicCategory {

	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS dynamic_category_table ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + CategoryEntry.CLASS_ID
			+ " VARCHAR," + CategoryEntry.DYNAMIC_ID + " INTEGER" + ");";

	/**
	 * Package-visible rather than private because DynamicTable.queryDynamicListOfClassId builds
	 * its join from these names.
	 */
	class CategoryEntry implements BaseColumns {
		final static String TABLE_NAME = "dynamic_category_table";
		final static String CLASS_ID = "class_id";
		final static String DYNAMIC_ID = "dynamic_id";
	}

	private static String[] COLUMNS = { CategoryEntry._ID,
			CategoryEntry.CLASS_ID, CategoryEntry.DYNAMIC_ID };

	/**
	 * Does not look for an existing pair, so repeated calls store duplicate rows; isExist is the
	 * check for that. Returns the row id or -1.
	 */
	long insert(SQLiteDatabase sqLiteDatabase, String classId, int dynamicId) {
		ContentValues values = new ContentValues();
		values.put(CategoryEntry.CLASS_ID, classId);
		values.put(CategoryEntry.DYNAMIC_ID, dynamicId);
		return sqLiteDatabase.insert(CategoryEntry.TABLE_NAME, null, values);
	}

	/**
	 * 动态是否存在
	 */
	boolean isExist(SQLiteDatabase sqLiteDatabase, String classId, int dynamicId) {
		// Both class and dynamic must match, so a row for the same dynamic under another class
		// gives false.
		String whereClause = CategoryEntry.CLASS_ID + "=? and "+CategoryEntry.DYNAMIC_ID + "=?";
		String[] whereArgs = { classId, String.valueOf(dynamicId)};
		Cursor cursor = sqLiteDatabase.query(CategoryEntry.TABLE_NAME, COLUMNS,
				whereClause, whereArgs, null, null, null);
		boolean result = cursor.moveToNext() ? true : false;
		cursor.close();
		return result;
	}
	/**
	 * 更新动态id
	 */
	int updateID(SQLiteDatabase sqLiteDatabase, int dynamicId, int newDynamidId) {
		// Changes every row holding the old dynamic id, across all classes, and returns the count.
		String whereClause = CategoryEntry.DYNAMIC_ID + "=?";
		String[] whereArgs = { String.valueOf(dynamicId) };
		ContentValues values = new ContentValues();
		values.put(CategoryEntry.DYNAMIC_ID, newDynamidId);
		return sqLiteDatabase.update(CategoryEntry.TABLE_NAME, values, whereClause, whereArgs);
	}

	/**
	 * 删除
	 */
    int delete(SQLiteDatabase sqLiteDatabase,int dynamicId){
		// Removes the dynamic from all of its classes at once.
		String whereClause = CategoryEntry.DYNAMIC_ID + "=?";
		String[] whereArgs = { String.valueOf(dynamicId)};
		return sqLiteDatabase.delete(CategoryEntry.TABLE_NAME, whereClause, whereArgs);
	}
   
}
