/*
 * Stores chat messages in one SQLite table and converts them to and from ChatItem objects. The
 * COLUMNS array and the integer constants after it form a single schema: each constant is an index
 * into COLUMNS, used both to name columns in SQL and to look up fields. Writes go through
 * getContentValue, and reads go through getChatItemByCursor. Nearly every method first checks that
 * the shared SQLiteDatabase is open, and returns -1, false, null or an empty result when it is
 * not. Messages are identified and ordered by chat_id, not by the auto-increment _id.
 */
package com.norvetra.chat.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.chat.model.ChatItem;

import java.util.ArrayList;

public class ChatTable {
	static final String TABLE_NAME = "jx_chat_table";
	/**
	 * Column names in the order used for query projections; the index constants below must match
	 * these positions, because getMinLocationId reads a column by position.
	 */
	static final String COLUMNS[] = { "_id", "chat_id", "sender_id", "receiver_id",
			"content", "date", "file_type", "file_path", "duration","send_type","time_show","p_width","p_height","small_url","un_read","book_id"};
	public static final int ID = 0;
	public static final int CHAT_ID = 1;
	public static final int SENDER_ID = 2;
	public static final int RECEIVER_ID = 3;
	public static final int CONTENT = 4;
	public static final int DATE = 5;
	public static final int FILE_TYPE = 6;
	public static final int FILE_PATH = 7;
	public static final int DURATION = 8;
	public static final int SEND_TYPE = 9;
	public static final int TIME_SHOW = 10;
	public static final int PICTURE_WIDTH = 11;
	public static final int PICTURE_HEIGHT = 12;
	public static final int SMALL_IAMGE = 13;
	public static final int UN_READ = 14;
	public static final int BOOK_ID = 15;
	/**
	 * The physical column order here places book_id before small_url, unlike COLUMNS, so rows read
	 * with SELECT * are mapped by column name rather than by position.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " ("+COLUMNS[ID]+" INTEGER PRIMARY KEY AUTOINCREMENT,"+COLUMNS[CHAT_ID]+" INTEGER, "+COLUMNS[SENDER_ID]+" VARCHAR,"+COLUMNS[RECEIVER_ID]+" VARCHAR,"+COLUMNS[CONTENT]+" VARCHAR,"+COLUMNS[DATE]+" VARCHAR,"+COLUMNS[FILE_TYPE]+" INT,"+COLUMNS[FILE_PATH]+" VARCHAR," +
					COLUMNS[DURATION]+" INT,"+COLUMNS[SEND_TYPE]+" INT," +COLUMNS[TIME_SHOW]+" INT," + COLUMNS[PICTURE_WIDTH]+" INT,"+ COLUMNS[PICTURE_HEIGHT]+" INT," +
					"" + COLUMNS[BOOK_ID] + " INT," + COLUMNS[SMALL_IAMGE]+" VARCHAR," + COLUMNS[UN_READ]+" INT)";

	/**
	 * Adds book_id as an INTEGER column to a table whose columns do not include it yet.
	 */
	public static final String ADD_BOOK_ID_COLUMN_SQL="ALTER  TABLE  "+TABLE_NAME+"  ADD COLUMN  "+ COLUMNS[BOOK_ID]+" INTEGER";

	private SQLiteDatabase database;

	ChatTable(SQLiteDatabase mSQLiteDatabase) {
		database = mSQLiteDatabase;
	}

	/**
	 * Returns the row id from SQLiteDatabase.insert, which is -1 on failure, or -1 without
	 * touching the database when it is closed.
	 */
	long insert(ChatItem mChatItem) {
		ContentValues values = getContentValue(mChatItem);
		long mLong = -1;
		if(!isClosed()){
			mLong = database.insert(TABLE_NAME, null, values);
			getChatItemById(mChatItem.getChatID());
		}
		return mLong;
	}

	int deleteByChatId(int chatId){
		String where[] = { String.valueOf(chatId) };
		String sql = COLUMNS[CHAT_ID] + "=?";
		int i = -1 ;
		if(!isClosed()){
			i=database.delete(TABLE_NAME, sql, where);
		}
		return i;
	}

	/**
	 * SQL gives AND higher precedence than OR, so this removes every message in the conversation
	 * in either direction: sender=a and receiver=b, or sender=b and receiver=a.
	 */
	int delete(String sendId, String recevierId){
		String where[] = {sendId,recevierId,recevierId,sendId};
		String sql = COLUMNS[SENDER_ID] + "=? AND " + COLUMNS[RECEIVER_ID] + "=? OR " + COLUMNS[SENDER_ID] + "=? AND " + COLUMNS[RECEIVER_ID] + "=?" ;
		int i = -1 ;
		if(!isClosed()){
			i=database.delete(TABLE_NAME, sql, where);
		}
		return i;
	}

	/**
	 * Sets file_type and stores the local path in the content column, not in file_path, for every
	 * row carrying this chat_id.
	 */
	int updateFileType(int chatID, int resultType, String localFilePath){
		ContentValues values = new ContentValues();
		values.put(COLUMNS[FILE_TYPE], resultType);
		values.put(COLUMNS[CONTENT], localFilePath);

		String where[] = { String.valueOf(chatID) };
		String sql = COLUMNS[CHAT_ID] + "=?";
		int i = -1 ;
		if(!isClosed()){
			i=database.update(TABLE_NAME, values, sql, where);
		}
		return i;
	}



	/**
	 * Overwrites every column of the rows whose chat_id equals the item's chat_id; the item's _id
	 * is not used.
	 */
	int update(ChatItem mChatItem) {
		ContentValues values = getContentValue(mChatItem);

		String where[] = { String.valueOf(mChatItem.getChatID()) };
		String sql = COLUMNS[CHAT_ID] + "=?";
		int i = -1 ;
		if(!isClosed()){
			i=database.update(TABLE_NAME, values, sql, where);
		}
		return i;
	}
	/**
	 * Moves rows from oldchatId to a new chat_id and sets their send_type at the same time;
	 * returns the number of rows changed.
	 */
	int update(int oldchatId,int chatId,int sendtype){
		ContentValues values = new ContentValues();
		values.put(COLUMNS[CHAT_ID], chatId);
		values.put(COLUMNS[SEND_TYPE], sendtype);
		String where[] = { String.valueOf(oldchatId) };
		String sql = COLUMNS[CHAT_ID] + "=?";
		int i = -1 ;
		if(!isClosed()){
			i=database.update(TABLE_NAME, values, sql, where);
		}
		return i;
	}
	/**
	 * Stores un as 1 for true and 0 for false, the same encoding that getChatItemByCursor reads
	 * back.
	 */
	int update(int chatId,boolean un)
	{
		ContentValues values = new ContentValues();
		int status=0;
		if(un)
			status=1;
		values.put(COLUMNS[UN_READ], status);
		String where[] = { String.valueOf(chatId) };
		String sql = COLUMNS[CHAT_ID] + "=?";
		int i = database.update(TABLE_NAME, values, sql, where);

		return i;
	}


	boolean chatItemIsExist(int chatId) {
		String where[] = { String.valueOf(chatId) };
		String sql = COLUMNS[CHAT_ID] + "=?";
		boolean i = false;
		if(!isClosed()){
			Cursor mCursor = database.query(TABLE_NAME, COLUMNS, sql, where,
					null, null, null);
			i = mCursor.moveToNext();
			mCursor.close();
		}

		return i;
	}

	ChatItem getChatItemById(int chatId) {
		String where[] = { String.valueOf(chatId) };
		String sql = COLUMNS[CHAT_ID] + "=?";
		ChatItem mChatItem = null;
		if(!isClosed()){
			Cursor mCursor = database.query(TABLE_NAME, COLUMNS, sql, where,
					null, null, null);
			if (mCursor.moveToNext()) {
				mChatItem = getChatItemByCursor(mCursor);
			}
			mCursor.close();
		}

		return mChatItem;
	}

	/**
	 * currentPage counts from 1. Example: page 3 with limit 20 skips the 40 newest rows by chat_id
	 * and returns the next 20. Rows arrive newest first, so each one is added at index 0, and the
	 * list ends up in ascending chat_id order. The list is empty, not null, when the database is
	 * closed.
	 */
	ArrayList<ChatItem> getChatList(String sendId, String receiverId, int currentPage,
									int limit) {
		ArrayList<ChatItem> mChatList = new ArrayList<ChatItem>();
		Cursor mCursor = getListCursor(sendId, receiverId, currentPage, limit);
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				ChatItem mChatItem = getChatItemByCursor(mCursor);
				mChatList.add(0, mChatItem);
			}
			mCursor.close();
		}
		return mChatList;
	}

	/**
	 * Returns the whole conversation in ascending chat_id order, or null instead of an empty list
	 * when the database is closed.
	 */
	ArrayList<ChatItem> getChatList(String sendId, String receiverId) {
		ArrayList<ChatItem> mChatList = new ArrayList<ChatItem>();
		Cursor mCursor = getListCursor(sendId, receiverId);
		if (mCursor == null) {
			mChatList = null;
		} else {
			while (mCursor.moveToNext()) {
				ChatItem mChatItem = getChatItemByCursor(mCursor);
				mChatList.add( mChatItem);
			}
			mCursor.close();
		}
		return mChatList;
	}
	/**
	 * Rows are sorted by ascending chat_id, so moveToLast picks the matching row with the highest
	 * chat_id whose time_show is 1. The loop body runs at most once because of the break. The
	 * initial value is returned when no row matches.
	 */
	String queryLastShowTime(String myID,String friendId){
		String SQL = "SELECT "+COLUMNS[DATE]+" FROM "+TABLE_NAME+" WHERE (" + COLUMNS[SENDER_ID] + "=? AND "
				+ COLUMNS[RECEIVER_ID] + "=? AND "+COLUMNS[TIME_SHOW]+"=1) OR (" + COLUMNS[SENDER_ID] + "=? AND " + COLUMNS[RECEIVER_ID]
				+ "=? AND "+COLUMNS[TIME_SHOW]+"=1) order by "
				+ COLUMNS[CHAT_ID] + " ASC";
		String where[] = { myID, friendId, friendId, myID };
		String lastShowTime="";
		if(!isClosed()){
			Cursor mCursor = database.rawQuery(SQL, where);
			while(mCursor.moveToLast()){
				lastShowTime=mCursor.getString(mCursor.getColumnIndex(COLUMNS[DATE]));
				break;
			}
			mCursor.close();
		}

		return lastShowTime;
	}

	/**
	 * Both directions of the conversation are matched. With _id sorted ascending, the last row is
	 * the most recently inserted message, which may differ from the highest chat_id.
	 */
	ChatItem queryLastItem(String sendId, String receiverId) {
		String sql = COLUMNS[SENDER_ID]+"=? AND "+COLUMNS[RECEIVER_ID]+"=? OR "+COLUMNS[SENDER_ID]+"=? AND "+COLUMNS[RECEIVER_ID]+"=?"  ;
		String where[] = { sendId, receiverId, receiverId, sendId };
		ChatItem mChatItem=null;
		if(!isClosed()){
			Cursor mCursor = database.query(TABLE_NAME, COLUMNS, sql, where, null, null, COLUMNS[ID]+" ASC");

			if (mCursor.moveToLast()) {
				mChatItem = getChatItemByCursor(mCursor);
			}
			mCursor.close();
		}
		return mChatItem;
	}

	/**
	 * Returns only messages sent from myID to friendId whose send_type equals progress, in no
	 * specified order.
	 */
	ArrayList<ChatItem> queryPrgressState(String myID, String friendId, int progress) {
		String sql = COLUMNS[SENDER_ID] + "=? AND " + COLUMNS[RECEIVER_ID]
				+ "=? AND "+COLUMNS[SEND_TYPE]+"=?";
		String where[] = { myID, friendId,String.valueOf(progress) };
		Cursor mCursor = database.query(TABLE_NAME, COLUMNS, sql, where, null,
				null, null);
		ArrayList<ChatItem> items=null;
		if(!isClosed()){
			items=new ArrayList<ChatItem>();
			while (mCursor.moveToNext()) {
				ChatItem mChatItem = getChatItemByCursor(mCursor);
				items.add(mChatItem);
			}
			mCursor.close();
		}
		return items;
	}
	/**
	 * Reads the smallest chat_id by its position in the COLUMNS projection; returns 0 when the
	 * table is empty or the database is closed.
	 */
	int getMinLocationId(){
		int id=0;
		if(!isClosed()){
			Cursor mCursor=database.query(TABLE_NAME, COLUMNS, null, null, null, null, COLUMNS[CHAT_ID]+" ASC");
			if(mCursor.moveToNext()){
				id=mCursor.getInt(CHAT_ID);
			}
			mCursor.close();
		}
		return id;
	}
	/**
	 * limit and offset are concatenated into the SQL, not bound, while the four user ids are bound
	 * in the order needed for both directions. Returns null when the database is closed.
	 */
	private Cursor getListCursor(String sendId, String receiverId,
								 int currentPage, int limit) {
		String CURSOR_SQL = "SELECT * FROM " + TABLE_NAME + " WHERE ("
				+ COLUMNS[SENDER_ID] + "=? AND " + COLUMNS[RECEIVER_ID]
				+ "=?) OR (" + COLUMNS[SENDER_ID] + "=? AND " + COLUMNS[RECEIVER_ID]
				+ "=?) order by " + COLUMNS[CHAT_ID] + " DESC limit " + limit
				+ " offset " + (currentPage - 1) * limit + ";";
		String where[] = { sendId, receiverId, receiverId, sendId };
		Cursor mCursor = null;
		if(!isClosed()){
			mCursor = database.rawQuery(CURSOR_SQL, where);
		}
		return mCursor;
	}
	private Cursor getListCursor(String sendId, String receiverId) {
		String CURSOR_SQL = "SELECT * FROM " + TABLE_NAME + " WHERE ("
				+ COLUMNS[SENDER_ID] + "=? AND " + COLUMNS[RECEIVER_ID]
				+ "=?) OR (" + COLUMNS[SENDER_ID] + "=? AND " + COLUMNS[RECEIVER_ID]
				+ "=?) order by " + COLUMNS[CHAT_ID] + " ASC";
		String where[] = { sendId, receiverId, receiverId, sendId };
		Cursor mCursor = null;
		if(!isClosed()){
			mCursor = database.rawQuery(CURSOR_SQL, where);
		}
		return mCursor;
	}
	/**
	 * Booleans are stored as 1 or 0. _id is left out so that SQLite assigns it on insert and keeps
	 * it on update.
	 */
	private ContentValues getContentValue(ChatItem chatItem) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[CHAT_ID], chatItem.getChatID());
		values.put(COLUMNS[SENDER_ID], chatItem.getSenderID());
		values.put(COLUMNS[RECEIVER_ID], chatItem.getReceiverID());
		values.put(COLUMNS[CONTENT], chatItem.getContent());
		values.put(COLUMNS[DATE], chatItem.getDate());
		values.put(COLUMNS[FILE_TYPE], chatItem.getFileType());
		values.put(COLUMNS[FILE_PATH], chatItem.getPath());
		values.put(COLUMNS[DURATION], chatItem.getDuration());
		values.put(COLUMNS[SEND_TYPE], chatItem.getSendType());
		values.put(COLUMNS[TIME_SHOW], chatItem.isTimeShow()?1:0);
		values.put(COLUMNS[PICTURE_WIDTH],chatItem.getImageWidth());
		values.put(COLUMNS[PICTURE_HEIGHT],chatItem.getImageHeight());
		values.put(COLUMNS[SMALL_IAMGE],chatItem.getSmallImage());
		values.put(COLUMNS[UN_READ],chatItem.isUnRead()?1:0);
		values.put(COLUMNS[BOOK_ID],chatItem.getBookId());
		return values;
	}
	
	/**
	 * Each field is located with getColumnIndex by name, so this works for both projected queries
	 * and SELECT * results. The content and date columns are each read twice with the same value.
	 */
	private ChatItem getChatItemByCursor(Cursor mCursor){
		ChatItem mChatItem=new ChatItem();
		mChatItem.setId(mCursor.getInt(getColumnID(mCursor, ID)));
		mChatItem.setChatID(mCursor.getInt(getColumnID(mCursor, CHAT_ID)));
		mChatItem.setSenderID(mCursor.getString(getColumnID(mCursor, SENDER_ID)));
		mChatItem.setReceiverID(mCursor.getString(getColumnID(mCursor, RECEIVER_ID)));
		mChatItem.setContent(mCursor.getString(getColumnID(mCursor, CONTENT)));
		mChatItem.setContent(mCursor.getString(getColumnID(mCursor, CONTENT)));
		mChatItem.setDate(mCursor.getString(getColumnID(mCursor, DATE)));
		mChatItem.setDate(mCursor.getString(getColumnID(mCursor, DATE)));
		mChatItem.setFileType(mCursor.getInt(getColumnID(mCursor, FILE_TYPE)));
		mChatItem.setPath(mCursor.getString(getColumnID(mCursor, FILE_PATH)));
		mChatItem.setDuration(mCursor.getInt(getColumnID(mCursor, DURATION)));
		mChatItem.setSendType(mCursor.getInt(getColumnID(mCursor, SEND_TYPE)));
		mChatItem.setTimeShow(mCursor.getInt(getColumnID(mCursor, TIME_SHOW))==1?true:false);
		mChatItem.setImageWidth(mCursor.getInt(getColumnID(mCursor, PICTURE_WIDTH)));
		mChatItem.setImageHeight(mCursor.getInt(getColumnID(mCursor, PICTURE_HEIGHT)));
		mChatItem.setSmallImage(mCursor.getString(getColumnID(mCursor, SMALL_IAMGE)));
		mChatItem.setUnRead(mCursor.getInt(getColumnID(mCursor, UN_READ))==1?true:false);
		mChatItem.setBookId(mCursor.getInt(getColumnID(mCursor, BOOK_ID)));
		return mChatItem;
	}
	
	private int getColumnID(Cursor mCursor, int colIndex) {
		return mCursor.getColumnIndex(COLUMNS[colIndex]);
	}
	
	private boolean isClosed(){
		return !database.isOpen();
	}
}
