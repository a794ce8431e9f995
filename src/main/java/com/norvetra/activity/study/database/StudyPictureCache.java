/*
 * Works like StudyCache but over StudyPictureTable, with a helper built from "PictureCache_" plus
 * personId where StudyCache passes personId alone. It also has calls that attach a book id and
 * share URL to a cached item and read the URL back. The database opens on construction and stays
 * open until close.
 */
package com.norvetra.activity.study.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.activity.study.model.StudyPictureItem;
import com.norvetra.database.DatabaseHelper;

import java.util.ArrayList;

public class StudyPictureCache {
	
	private DatabaseHelper databaseHelper;
	
	private SQLiteDatabase database;
	
	private StudyPictureTable studyTable;
	
	public StudyPictureCache(Context context, String personId){
		
		databaseHelper = new DatabaseHelper(context, "PictureCache_" + personId);
		database = databaseHelper.getWritableDatabase();
		studyTable = new StudyPictureTable(database);
	}
	
	public void close(){
		if(databaseHelper != null){
			databaseHelper.close();
		}
	}
	
	/**
	 * 向数据库插入数据
	 * @param item
	 */
	public void insert(StudyPictureItem item){
		//查询这个宝贝id的数据是否存在 不存在 才插入
		if(!studyTable.isExist(Integer.valueOf(item.getId()))){
			// Ids must parse as int; an existing study_id is left as is, so new values reach a
			// stored row only through updateCacheBookId.
			studyTable.insert(item);
		}
	}
	
	public void updateCacheBookId(int itemId, int boolId, String shareUrl){
		// boolId is written to the res_id column; the count of updated rows is dropped.
		studyTable.updateCacheBookId(itemId, boolId, shareUrl);
	}
	
	public String queryShareUrlById(int itemId){
		return studyTable.queryShareUrlById(itemId);
	}
	
	/**
	 * 删除一条记录
	 * @param item
	 */
	public void delete(StudyPictureItem item){
		studyTable.delete(Integer.valueOf(item.getId()));
	}
	/**
	 * 删除所有记录
	 */
	public void clearAll() {
		studyTable.clearAll();
	}
	
	/**
	 * 查询
	 */
	
	public StudyPictureItem getStudyItemBybookID(String bookID) {
		return studyTable.queryByIdBookID(bookID);
	}
	
	public StudyPictureItem getStudyItem(String studyId) {
		return studyTable.queryById(studyId);
	}
	
	public int getMinDynamicId() {
		// E.g. a smallest study_id of 5 gives 4, and -2 gives -3; a stored minimum of 0 cannot be
		// told apart from an empty table and also gives -1.
		int minId = studyTable.getMinDynamicId();
		// 没有记录时返回 -1，否则返回比最小 id 小 1 的值
		return 0 == minId ? -1 : minId - 1 ;
	}
	
	/**
	 * 查询所有记录
	 */
	public ArrayList<StudyPictureItem> query(){
		return studyTable.query();
	}
}
