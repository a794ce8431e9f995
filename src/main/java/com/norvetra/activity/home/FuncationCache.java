/*
 * Defines the fixed catalog of eight home-screen functions and stores two values per function in
 * SharedPreferences: a visibility flag and a last id. Each value is keyed as "fun_" plus the
 * function id, in two separate preference files. getVisibleFunList builds the catalog fresh, drops
 * entries whose flag is false, and loads the stored last id into each remaining entry.
 */
package com.norvetra.activity.home;

import android.content.Context;
import android.content.SharedPreferences;

import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.Iterator;

public class FuncationCache
{
	private static final String FUNCTION_DB_NAME = "kindkids_function";
	private static final String LASTID_DB_NAME = "kindkids_function_lastid";

	public static ArrayList<KFunctionItem> getAllFunList(Context context)
	{
		ArrayList<KFunctionItem> itemList = new ArrayList<KFunctionItem>();
		// The ids 201 to 208 form the preference keys, so changing an id orphans the values stored
		// under the old one.
		itemList.add(new KFunctionItem(201, R.drawable.fun_icon_havefun));
		itemList.add(new KFunctionItem(202, R.drawable.fun_icon_followme));
		itemList.add(new KFunctionItem(203, R.drawable.fun_icon_news));
		itemList.add(new KFunctionItem(204, R.drawable.fun_icon_moments));
		itemList.add(new KFunctionItem(205, R.drawable.fun_icon_story));
		itemList.add(new KFunctionItem(206, R.drawable.fun_icon_website));
		itemList.add(new KFunctionItem(207, R.drawable.fun_icon_picture));
		itemList.add(new KFunctionItem(208, R.drawable.fun_icon_classroom));

		// Titles are assigned by index, so their order must match the order of the adds above.
		itemList.get(0).setTitle(context.getString(R.string.k_title_activity_havefun));
		itemList.get(1).setTitle(context.getString(R.string.k_title_activity_followme));
		itemList.get(2).setTitle(context.getString(R.string.k_title_activity_news));
		itemList.get(3).setTitle(context.getString(R.string.k_title_activity_moments));
		itemList.get(4).setTitle(context.getString(R.string.k_title_activity_story));
		itemList.get(5).setTitle(context.getString(R.string.k_title_activity_website));
		itemList.get(6).setTitle(context.getString(R.string.k_title_activity_picturebook));
		itemList.get(7).setTitle(context.getString(R.string.k_title_activity_classroom));
		return itemList;
	}

	public static ArrayList<KFunctionItem> getVisibleFunList(Context context)
	{
		ArrayList<KFunctionItem> itemList = getAllFunList(context);
		// An explicit iterator is used because removing from the list inside a for-each loop
		// throws ConcurrentModificationException.
		Iterator<KFunctionItem> iterator = itemList.iterator();
		while (iterator.hasNext())
		{
			KFunctionItem item = iterator.next();
			if (!getFunctionVisible(context, item.getId()))
			{
				iterator.remove();
			}
			else
			{
				int lastId = getLastId(context, item.getId());
				item.setLastId(lastId);
			}
		}
		return itemList;
	}

	public static int getLastId(Context context, int funId)
	{
		SharedPreferences share = context.getSharedPreferences(LASTID_DB_NAME, Context.MODE_PRIVATE);
		// A function whose last id was never saved reads as 0.
		return share.getInt("fun_" + funId, 0);
	}

	public static void saveLastId(Context context, int funId, int lastid)
	{
		SharedPreferences share = context.getSharedPreferences(LASTID_DB_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = share.edit();
		mEditor.putInt("fun_" + funId, lastid);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a following getLastId already sees the new value.
		mEditor.apply();
	}

	public static boolean getFunctionVisible(Context context, int funId)
	{
		SharedPreferences share = context.getSharedPreferences(FUNCTION_DB_NAME, Context.MODE_PRIVATE);
		// The default of true means every function is visible until it is explicitly hidden.
		return share.getBoolean("fun_" + funId, true);
	}

	public static void setFunctionVisible(Context context, int funId, boolean visible)
	{
		SharedPreferences share = context.getSharedPreferences(FUNCTION_DB_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = share.edit();
		mEditor.putBoolean("fun_" + funId, visible);
		mEditor.apply();
	}
}
