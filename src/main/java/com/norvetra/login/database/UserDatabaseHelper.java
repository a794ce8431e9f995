package com.norvetra.login.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvetra.util.Helper;

/**
 * Database of the accounts that have logged in on this device (table login_user). Version 2 added
 * the birthday column; version 3 resets the friend-circle position kept per account.
 */
public class UserDatabaseHelper extends SQLiteOpenHelper {

	private static final int VERSION_BIRTHDAY = 2;

	private static final int CURRENT_VERSION = 3;

	public UserDatabaseHelper(Context context, String name) {
		super(context, name, null, CURRENT_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Helper.log("UserDatabaseHelper onCreate");
		db.execSQL(UserTable.CREATE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Helper.log("UserDatabaseHelper onUpgrade oldVersion:" + oldVersion + ", " + newVersion);
		try {
			if (oldVersion < VERSION_BIRTHDAY) {
				db.execSQL(UserTable.ADD_BIRTHDAY_COLUMN_SQL);
			}
			if (oldVersion < CURRENT_VERSION) {
				db.execSQL(UserTable.UPDATE_LAST_ID);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
