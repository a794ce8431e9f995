/*
 * Wraps StudyTable for one person: the constructor opens a writable database through a
 * DatabaseHelper built from the context and personId, and every other method forwards to the
 * table. Callers should call close when done.
 */
package com.norvetra.activity.study.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.database.DatabaseHelper;

import java.util.ArrayList;

public class StudyCache {
	
	private DatabaseHelper databaseHelper;
	
	private SQLiteDatabase database;
	
	private StudyTable studyTable;
	
	public StudyCache(Context context, String personId){
		
		databaseHelper = new DatabaseHelper(context, personId);
		database = databaseHelper.getWritableDatabase();
		studyTable = new StudyTable(database);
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
	public void insert(StudyItem item){
		//查询这个宝贝id的数据是否存在 不存在 才插入
		if(!studyTable.isExist(Integer.valueOf(item.getId()))){
			// item.getId() must parse as an int or Integer.valueOf throws NumberFormatException;
			// an item whose id is already stored is skipped, not updated.
			studyTable.insert(item);
		}
	}
	
	/**
	 * 删除一条记录
	 * @param item
	 */
	public void delete(StudyItem item){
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
	
	public StudyItem getStudyItem(String studyId) {
		return studyTable.queryById(studyId);
	}
	
	public int getMinDynamicId() {
		// Passes through the table's smallest study_id, 0 when the table is empty, without the
		// minus-one step StudyPictureCache applies.
		return studyTable.getMinDynamicId();
	}
	
	/**
	 * 查询所有记录
	 */
	public ArrayList<StudyItem> query(){
		return studyTable.query();
	}
}
