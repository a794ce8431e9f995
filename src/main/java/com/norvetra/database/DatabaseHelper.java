/*
 * Opens one SQLite database per name through Android's SQLiteOpenHelper. onCreate builds every
 * table for a new database, and onUpgrade adds newer tables and columns to databases made at older
 * schema versions. Most table definitions come from the table classes' CREATE_SQL and
 * column-adding constants.
 */
package com.norvetra.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvetra.activity.study.database.StudyPictureTable;
import com.norvetra.activity.study.database.StudyTable;
import com.norvetra.chat.database.ChatTable;
import com.norvetra.chat.database.LinkTable;
import com.norvetra.friendcircle.database.DynamicImageTable;
import com.norvetra.friendcircle.database.DynamicTable;
import com.norvetra.friendcircle.database.DynamicVideoTable;
import com.norvetra.util.Helper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final int OLD_VERSION_1 = 1;
	private static final int OLD_VERSION_2 = 2;
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade for existing databases the next
	 * time they are opened, while new databases go straight to onCreate at this version.
	 */
	private static final int CURRENT_VERSION = 4;

	public DatabaseHelper(Context context,String name) {
		// The name is wrapped into the file name, so different names open separate databases. For
		// example, "abc" opens "yzlt_abc_norvetra.db".
		super(context, "yzlt_" + name + "_norvetra.db", null, CURRENT_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Helper.log("onCreate");
		// Any SQLException is printed and swallowed. A failing statement leaves the tables after
		// it uncreated, yet onCreate still returns normally, so the database is recorded at
		// CURRENT_VERSION.
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS friend_table (user_id INTEGER,nick_name VARCHAR,head_url VARCHAR);");
			db.execSQL(DynamicTable.CREATE_SQL);
			db.execSQL("CREATE TABLE IF NOT EXISTS comment_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,dynamic_id INTEGER,comment_id INTEGER,user_id INTEGER,_content VARCHAR,voice_url VARCHAR,voice_duration VARCHAR,create_time VARCHAR,comment_type INTEGER);");
			db.execSQL(DynamicVideoTable.CREATE_SQL);
			db.execSQL(DynamicImageTable.CREATE_SQL);
			db.execSQL("CREATE TABLE IF NOT EXISTS dynamic_category_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,class_id VARCHAR,dynamic_id INTEGER);");
			db.execSQL(ChatTable.CREATE_SQL);
			db.execSQL(LinkTable.CREATE_SQL);
			db.execSQL(StudyTable.CREATE_SQL);
			db.execSQL(StudyPictureTable.CREATE_SQL);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Helper.log("onUpgrade oldVersion:" + oldVersion + ", " + newVersion);
		
		// Each branch matches an exact old/new pair. A version 1 database gets the study picture
		// table created and the chat book-id column added. A version 2 database gets the share-URL
		// column and the chat column. A version 3 database matches neither branch.
		if (oldVersion == OLD_VERSION_1 &&  newVersion == CURRENT_VERSION) {
			db.execSQL(StudyPictureTable.CREATE_SQL);
			db.execSQL(ChatTable.ADD_BOOK_ID_COLUMN_SQL);
		}
		
		if (oldVersion == OLD_VERSION_2 &&  newVersion == CURRENT_VERSION) {
			db.execSQL(StudyPictureTable.ADD_SHARE_URL_COLUMN_SQL);
			db.execSQL(ChatTable.ADD_BOOK_ID_COLUMN_SQL);
		}
	}

}
