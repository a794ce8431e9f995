/*
 * Caches the lists shown on the main screens as Gson JSON strings in a SharedPreferences file
 * named after the user, with one key per list. Each save method serializes its list and overwrites
 * its key, but skips null or empty lists, so an existing cache is kept. Each get method parses the
 * key back and returns an empty list when the key is absent or parsing throws. The JX and Me lists
 * each have a newer TableLineItem format and an older nested JxItem format under separate keys,
 * and saving the newer format deletes the older key.
 */
package com.norvetra.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvetra.activity.home.HomeItem;
import com.norvetra.activity.jx.view.JxItem;
import com.norvetra.activity.more.TableLineItem;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.chat.model.LinkGroupItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MainActivityCache {
	
	
	/**
	 * These are the keys of the older nested-list format, while the *_new keys hold the newer
	 * format. Both can sit in one preferences file until a new-format save removes the old key.
	 */
	private static final String JX_CACHE_OLD = "jx_cache";
	private static final String ME_CACHE_OLD = "more_cache";
	private static final String JX_CACHE = "jx_cache_new";
	private static final String HOME_PAGE = "home_page";
	private static final String ME_CACHE = "more_cache_new";
	private static final String STUDY_CACHE = "study_cache";
	private static final String CHAT_CACHE = "chat_cache";


	public static void saveHomeLocal(Context context,String username,ArrayList<HomeItem> items) {
		if (items == null || items.size() == 0)
			return ;
		Gson gson = new Gson();
		String itemsStr = gson.toJson(items);
		// The username is the preferences file name, so each user's caches are kept apart. commit
		// writes synchronously here, while the other save methods use apply, which writes in the
		// background.
		SharedPreferences preferences = context.getSharedPreferences(username, Context.MODE_PRIVATE);
		Editor e = preferences.edit();
		e.putString(HOME_PAGE, itemsStr);
		e.commit();
	}
	
	public static ArrayList<HomeItem> getHomeList(Context context,String username) {
		ArrayList<HomeItem> list = null;
		try {
			SharedPreferences preferences = context.getSharedPreferences(username, Context.MODE_PRIVATE);
			String itemsStr = preferences.getString(HOME_PAGE, "");
			// A missing key reads as the empty string and becomes a new empty list. Malformed JSON
			// also ends as an empty list through the catch below.
			if (TextUtils.isEmpty(itemsStr)) {
				list = new ArrayList<HomeItem>();
			} else {
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic element type, so Gson
				// rebuilds HomeItem objects instead of untyped maps.
				Type type = new TypeToken<ArrayList<HomeItem>>(){}.getType();
				list = gson.fromJson(itemsStr, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<HomeItem>();
		}
		return list;
	}


	public static void saveStudyLocal(Context context,String username,ArrayList<StudyItem> items) {
		if (items == null || items.size() == 0)
			return ;
		Gson gson = new Gson();
		String itemsStr = gson.toJson(items);
		SharedPreferences preferences = context.getSharedPreferences(username, Context.MODE_PRIVATE);
		Editor e = preferences.edit();
		e.putString(STUDY_CACHE, itemsStr);
		e.apply();
	}

	public static ArrayList<StudyItem> getStudylList(Context context,String username) {
		ArrayList<StudyItem> list = null;
		try {
			SharedPreferences preferences = context.getSharedPreferences(username, Context.MODE_PRIVATE);
			String itemsStr = preferences.getString(STUDY_CACHE, "");
			if (TextUtils.isEmpty(itemsStr)) {
				list = new ArrayList<StudyItem>();
			} else {
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<StudyItem>>(){}.getType();
				list = gson.fromJson(itemsStr, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<StudyItem>();
		}
		return list;
	}

	
	public static void saveJXLocal(Context context,String username,List<TableLineItem> items) {
		if (items == null || items.size() == 0)
			return ;
		Gson gson = new Gson();
		String itemsStr = gson.toJson(items);
		SharedPreferences preferences = context.getSharedPreferences(username, Context.MODE_PRIVATE);
		Editor e = preferences.edit();
		// Dropping the old-format key on every new-format save means getJXListOld returns an empty
		// list once the new format has been written.
		e.remove(JX_CACHE_OLD);  //删除老的缓存
		e.putString(JX_CACHE, itemsStr);
		e.apply();
	}
	
	public static List<TableLineItem> getJXList(Context context,String username) {
		List<TableLineItem> list = null;
		try {
			SharedPreferences preferences = context.getSharedPreferences(username, Context.MODE_PRIVATE);
			String itemsStr = preferences.getString(JX_CACHE, "");
			if (TextUtils.isEmpty(itemsStr)) {
				list = new ArrayList<TableLineItem>();
			} else {
				Gson gson = new Gson();
				Type type = new TypeToken<List<TableLineItem>>(){}.getType();
				list = gson.fromJson(itemsStr, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<TableLineItem>();
		}
		return list;
	}

	
	public static void saveJXLocalOld(Context context,String username,ArrayList<ArrayList<JxItem>> items) {
		if (items == null || items.size() == 0)
			return ;
		Gson gson = new Gson();
		String itemsStr = gson.toJson(items);
		SharedPreferences preferences = context.getSharedPreferences(username, Context.MODE_PRIVATE);
		Editor e = preferences.edit();
		// The remove and put target the same key in one editor, and the put wins, so this simply
		// replaces the old-format value.
		e.remove(JX_CACHE_OLD);
		e.putString(JX_CACHE_OLD, itemsStr);
		e.apply();
	}
	
	public static ArrayList<ArrayList<JxItem>> getJXListOld(Context context,String username) {
		ArrayList<ArrayList<JxItem>> list = null;
		try {
			SharedPreferences preferences = context.getSharedPreferences(username, Context.MODE_PRIVATE);
			String itemsStr = preferences.getString(JX_CACHE_OLD, "");
			if (TextUtils.isEmpty(itemsStr)) {
				list = new ArrayList<ArrayList<JxItem>>();
			} else {
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<ArrayList<JxItem>>>(){}.getType();
				list = gson.fromJson(itemsStr, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<ArrayList<JxItem>>();
		}
		return list;
	}
	
	public static void saveMeLocal(Context context,String username,List<TableLineItem> items) {
		if (items == null || items.size() == 0)
			return ;
		Gson gson = new Gson();
		String itemStr = gson.toJson(items);
		SharedPreferences preferences = context.getSharedPreferences(username, Context.MODE_PRIVATE);
		Editor e = preferences.edit();
		// Both keys are cleared and ME_CACHE is then rewritten by the put below, so after this
		// save only the new-format Me list remains.
		e.remove(ME_CACHE_OLD); //删除老的缓存
		e.remove(ME_CACHE);//删除老的缓存
		e.putString(ME_CACHE, itemStr);
		e.apply();
	}
	
	public static List<TableLineItem> getMeList(Context context,String username) {
		List<TableLineItem> list = null;
		try {
			SharedPreferences preferences = context.getSharedPreferences(username, Context.MODE_PRIVATE);
			String itemsStr = preferences.getString(ME_CACHE, "");
			if (TextUtils.isEmpty(itemsStr)) {
				list = new ArrayList<TableLineItem>();
			} else {
				Gson gson = new Gson();
				Type type = new TypeToken<List<TableLineItem>>(){}.getType();
				list = gson.fromJson(itemsStr, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<TableLineItem>();
		}
		return list;
	}

	
	/**
	 * Reads the older Me format, which is written by the saveMeLocal overload that takes nested
	 * JxItem lists.
	 */
	public static ArrayList<ArrayList<JxItem>> getMeListOld(Context context,String username) {
		ArrayList<ArrayList<JxItem>> list = null;
		try {
			SharedPreferences preferences = context.getSharedPreferences(username, Context.MODE_PRIVATE);
			String itemsStr = preferences.getString(ME_CACHE_OLD, "");
			if (TextUtils.isEmpty(itemsStr)) {
				list = new ArrayList<ArrayList<JxItem>>();
			} else {
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<ArrayList<JxItem>>>(){}.getType();
				list = gson.fromJson(itemsStr, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<ArrayList<JxItem>>();
		}
		return list;
	}
	//本地存储旧版
	public static void saveMeLocal(Context context,String username,ArrayList<ArrayList<JxItem>> items) {
		// This overload is chosen when the argument is a list of JxItem lists. It writes the older
		// format under ME_CACHE_OLD and leaves ME_CACHE untouched.
		if (items == null || items.size() == 0)
			return ;
		Gson gson = new Gson();
		String itemStr = gson.toJson(items);
		SharedPreferences preferences = context.getSharedPreferences(username, Context.MODE_PRIVATE);
		Editor e = preferences.edit();
		e.remove(ME_CACHE_OLD);
		e.putString(ME_CACHE_OLD, itemStr);
		e.apply();
	}
	
	
	/**
	 * 保存联系人列表到本地
	 * 
	 * @param context
	 * @param username
	 * @param chatList
	 */
	public static void saveChatLocal(Context context, String username,
			ArrayList<LinkGroupItem> chatList) {
		// An empty contact list is not written, so the previous cached contacts stay in place.
		if (chatList == null || chatList.size() == 0) {
			return;
		}
		Gson gson = new Gson();
		String itemStr = gson.toJson(chatList);
		SharedPreferences preferences = context.getSharedPreferences(username, Context.MODE_PRIVATE);
		Editor e = preferences.edit();
		e.putString(CHAT_CACHE, itemStr);
		e.apply();
	}
	
	public static ArrayList<LinkGroupItem> getChatList(Context context,String username) {
		ArrayList<LinkGroupItem> list = null;
		try {
			SharedPreferences preferences = context.getSharedPreferences(username, Context.MODE_PRIVATE);
			String itemsStr = preferences.getString(CHAT_CACHE, "");
			if (TextUtils.isEmpty(itemsStr)) {
				list = new ArrayList<>();
			} else {
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<LinkGroupItem>>(){}.getType();
				list = gson.fromJson(itemsStr, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<>();
		}
		return list;
	}

	/**
	 * Removes the home, study, new JX and chat keys in one synchronous commit. The Me keys and
	 * both old-format keys are not removed, so getMeList and the *Old getters still return their
	 * cached data afterwards.
	 */
	public static void clearAllCache(Context context, String username) {
		SharedPreferences preferences = context.getSharedPreferences(username, Context.MODE_PRIVATE);
		Editor e = preferences.edit();
		e.remove(HOME_PAGE);
		e.remove(STUDY_CACHE);
		e.remove(JX_CACHE);
		e.remove(CHAT_CACHE);
		e.commit();
	}
	
	
}
