/*
 * Stores and reads the comments attached to dynamics in one SQLite table, comment_table, whose
 * schema is CREATE_SQL. Each method takes an open SQLiteDatabase from its caller and builds a
 * parameterized selection on dynamic_id, comment_id, user_id or comment_type. It then either
 * writes ContentValues or maps cursor rows back into DynamicComment objects, and it closes each
 * cursor it opens after reading. Apart from the COLUMNS projection the class keeps no state, so
 * transactions and the order of calls are left to the caller.
 */
package com.norvetra.friendcircle.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.norvetra.friendcircle.model.CommentType;
import com.norvetra.friendcircle.model.DynamicComment;

import java.util.ArrayList;

public class CommentTable {
	
	/**
	 * Schema run by whoever creates the database; IF NOT EXISTS lets it run again on an existing
	 * database without error. _id is the local row key, while comment_id is the value every lookup
	 * and delete below uses, and nothing in this schema makes it unique.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS comment_table ("
			+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+CommentEntry.DYNAMIC_ID+" INTEGER,"
			+CommentEntry.COMMENT_ID+" INTEGER,"
			+CommentEntry.USER_ID+" INTEGER,"
			+CommentEntry.CONTENT+" VARCHAR,"
			+CommentEntry.VOICE_URL+" VARCHAR,"
			+CommentEntry.VOICE_DURATION+" VARCHAR,"
			+CommentEntry.CREATE_TIME+" VARCHAR,"
			+CommentEntry.COMMENT_TYPE+" INTEGER"
			+");";
	
	
	/**
	 * Column names shared by the schema, the writes and the reads; BaseColumns supplies _ID. Being
	 * private, it keeps other classes to CREATE_SQL and the methods.
	 */
	private class CommentEntry implements BaseColumns{
		final static String TABLE_NAME = "comment_table";
		final static String DYNAMIC_ID = "dynamic_id";
		final static String COMMENT_ID = "comment_id";
		final static String USER_ID = "user_id";
		final static String CONTENT = "_content";
		final static String VOICE_URL = "voice_url";
		final static String VOICE_DURATION = "voice_duration";
		final static String CREATE_TIME = "create_time";
		final static String COMMENT_TYPE = "comment_type";
	}
	
	/**
	 * Projection passed to every query; reads look columns up by name with getColumnIndexOrThrow,
	 * so the order here does not matter.
	 */
	private String[] COLUMNS = { CommentEntry._ID, 
			CommentEntry.DYNAMIC_ID, 
			CommentEntry.COMMENT_ID, 
			CommentEntry.USER_ID, 
			CommentEntry.CONTENT,
			CommentEntry.VOICE_URL, 
			CommentEntry.VOICE_DURATION,
			CommentEntry.CREATE_TIME,
			CommentEntry.COMMENT_TYPE
			};
	
	
	/**
	 * Links the comment to the dynamic given by dynamicId, not to any id inside the comment.
	 * Returns the new row id, or -1 when the insert fails. Calling it twice for the same comment
	 * stores two rows.
	 */
	long insertComment(SQLiteDatabase sqLiteDatabase, int dynamicId, DynamicComment comment) {
		ContentValues values = new ContentValues();
		values.put(CommentEntry.DYNAMIC_ID, dynamicId);
		values.put(CommentEntry.COMMENT_ID, comment.getCommentID());
		values.put(CommentEntry.USER_ID, comment.getUserID());
		values.put(CommentEntry.CONTENT, comment.getContent());
		values.put(CommentEntry.VOICE_URL, comment.getVoiceURL());
		values.put(CommentEntry.VOICE_DURATION, comment.getVoiceDuration());
		values.put(CommentEntry.CREATE_TIME, comment.getCreateTime());
		values.put(CommentEntry.COMMENT_TYPE, comment.getType());
		return sqLiteDatabase.insert(CommentEntry.TABLE_NAME, null, values);
	}

	/**
	 * Removes every row with this comment_id and returns how many went.
	 */
	int deleteComment(SQLiteDatabase sqLiteDatabase, int commentId) {
		String whereClause = CommentEntry.COMMENT_ID + "=?";
		String[] whereArgs = { String.valueOf(commentId) };
		return sqLiteDatabase.delete(CommentEntry.TABLE_NAME, whereClause, whereArgs);
	}
	
	int deleteByDynamicId(SQLiteDatabase sqLiteDatabase, String dynamicID) {
		String whereClause = CommentEntry.DYNAMIC_ID + "=?";
		String[] whereArgs = { dynamicID };
		return sqLiteDatabase.delete(CommentEntry.TABLE_NAME, whereClause, whereArgs);
	}

	/**
	 * Returns all comments of one dynamic ordered by comment_id ascending, or an empty list when
	 * there are none. dynamicID is bound as text, e.g. 42 becomes "42".
	 */
	ArrayList<DynamicComment> queryComments(SQLiteDatabase sqLiteDatabase, int dynamicID) {
		String selection = CommentEntry.DYNAMIC_ID + "=?";
		String[] selectionArgs = { "" + dynamicID };
		Cursor cursor = sqLiteDatabase.query(CommentEntry.TABLE_NAME, this.COLUMNS, selection, selectionArgs, null,
				null, CommentEntry.COMMENT_ID + " ASC");
		ArrayList<DynamicComment> commentList = new ArrayList<DynamicComment>();
		while (cursor.moveToNext()) {
			DynamicComment comment = new DynamicComment();
			comment.setCommentID(cursor.getInt(cursor
					.getColumnIndexOrThrow(CommentEntry.COMMENT_ID)));
			comment.setUserID(cursor.getInt(cursor
					.getColumnIndexOrThrow(CommentEntry.USER_ID)));
			comment.setContent(cursor.getString(cursor
					.getColumnIndexOrThrow(CommentEntry.CONTENT)));
			comment.setVoiceURL(cursor.getString(cursor
					.getColumnIndexOrThrow(CommentEntry.VOICE_URL)));
			comment.setVoiceDuration(cursor.getString(cursor
					.getColumnIndexOrThrow(CommentEntry.VOICE_DURATION)));
			comment.setCreateTime(cursor.getString(cursor
					.getColumnIndexOrThrow(CommentEntry.CREATE_TIME)));
			comment.setType(cursor.getInt(cursor
					.getColumnIndexOrThrow(CommentEntry.COMMENT_TYPE)));
			commentList.add(comment);
		}
		cursor.close();
		return commentList;
	}
	
	/**
	 * Loads the comment with this comment_id, or returns null when none exists. If several rows
	 * share the id, the loop overwrites the result and the last row read wins.
	 */
	DynamicComment queryComment(SQLiteDatabase sqLiteDatabase, int commentId){
		String selection = CommentEntry.COMMENT_ID + "=?";
		String[] selectionArgs = {String.valueOf(commentId)};
		Cursor cursor = sqLiteDatabase.query(CommentTable.CommentEntry.TABLE_NAME,
				COLUMNS, selection, selectionArgs, null, null, null);
		DynamicComment comment = null;
		while (cursor.moveToNext()) {
			comment = new DynamicComment();
			comment.setCommentID(cursor.getInt(cursor
					.getColumnIndexOrThrow(CommentEntry.COMMENT_ID)));
			comment.setUserID(cursor.getInt(cursor
					.getColumnIndexOrThrow(CommentEntry.USER_ID)));
			comment.setContent(cursor.getString(cursor
					.getColumnIndexOrThrow(CommentEntry.CONTENT)));
			comment.setVoiceURL(cursor.getString(cursor
					.getColumnIndexOrThrow(CommentEntry.VOICE_URL)));
			comment.setVoiceDuration(cursor.getString(cursor
					.getColumnIndexOrThrow(CommentEntry.VOICE_DURATION)));
			comment.setCreateTime(cursor.getString(cursor
					.getColumnIndexOrThrow(CommentEntry.CREATE_TIME)));
			comment.setType(cursor.getInt(cursor
					.getColumnIndexOrThrow(CommentEntry.COMMENT_TYPE)));
		}
		cursor.close();
		return comment;
	}
	
	/**
	 * True when this user already has a row with the CommentType.PRAISE type value on this
	 * dynamic; only the presence of a first row is checked.
	 */
	boolean isPraise(SQLiteDatabase sqLiteDatabase, int dynamicID,int userId){
		String selection = CommentEntry.DYNAMIC_ID+"=? and "
				+CommentEntry.USER_ID+"=? and "
				+CommentEntry.COMMENT_TYPE+"=?";
		String[] selectionArgs = {""+dynamicID,String.valueOf(userId),""+CommentType.PRAISE.type};
		Cursor cursor = sqLiteDatabase.query(CommentTable.CommentEntry.TABLE_NAME,
				COLUMNS, selection, selectionArgs, null, null, null);
		boolean result = cursor.moveToNext()?true:false;
		cursor.close();
		return result;
	}
	
	/**
	 * True when at least one row carries this comment_id, a check that insertComment itself never
	 * makes.
	 */
	boolean isExist(SQLiteDatabase sqLiteDatabase,int commentId){
		String selection = CommentEntry.COMMENT_ID + "=?";
		String[] selectionArgs = {String.valueOf(commentId)};
		Cursor cursor = sqLiteDatabase.query(CommentTable.CommentEntry.TABLE_NAME,
				COLUMNS, selection, selectionArgs, null, null, null);
		boolean result = cursor.moveToNext()?true:false;
		cursor.close();
		return result;
	}
	

}
