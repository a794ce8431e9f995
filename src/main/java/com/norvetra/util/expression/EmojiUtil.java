/*
 * Turns bracketed emoji keys in text into image spans sized from the font size. One shared
 * instance parses the emoji catalogue when it is first created. That parse fills the static
 * key-to-drawable map through putEmoji and keeps the page lists for getEmojiList. The format
 * methods then scan text with a regex and attach an EmojiconSpan over each match that resolves to
 * a drawable.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.norvetra.base.model.BaseList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtil {
	/**
	 * Matches square brackets around one to eight characters taken from CJK ideographs, Latin
	 * letters and the | sign; the matching is case-insensitive.
	 */
	public static final String REGULAR = "\\[[\u4e00-\u9fa5|A-Z|a-z]{1,8}\\]";
	public static final String DEL_KEY = "[删除]";
	private static Map<String, Integer> sEmojisModifiedMap = new HashMap<String, Integer>();

	private Context context;

	private BaseList<ArrayList<EmojiItem>> baseList = null;

	private static EmojiUtil mEmojiUtil;

	private EmojiUtil(Context context) {
		this.context = context;
		EmojiPullParser pullParser = new EmojiPullParser();
		baseList = pullParser.faceParser(context);
	}

	/**
	 * The first caller's context is kept for all later use, and contexts passed later are ignored.
	 */
	public static synchronized EmojiUtil getInstance(Context context) {
		if (mEmojiUtil == null) {
			mEmojiUtil = new EmojiUtil(context);
		}
		return mEmojiUtil;
	}

	public ArrayList<ArrayList<EmojiItem>> getEmojiList() {
		return baseList == null ? null : baseList.getList();
	}

	public void formatEditView(Spannable text, float fontSize) {

		// 解析文本中的表情并替换
		if (!TextUtils.isEmpty(text)) {
			formatTextSpannableEomji(text, fontSize);
		}
	}
	
	public SpannableString formatTextEomji(String text,float fontSize){
		SpannableString builder;
		if(TextUtils.isEmpty(text)){
			builder = new SpannableString("");
		}else{
			builder = new SpannableString(text);
			formatTextSpannableEomji(builder,fontSize);
		}
		return builder;
	}
	
	/**
	 * Earlier emoji spans are removed first, so formatting the same editable text again does not
	 * stack spans.
	 */
	private void formatTextSpannableEomji(Spannable text, float fontSize) {
		if(!TextUtils.isEmpty(text)){
			// 移除所有表情,以免重复出现多个表情
			EmojiconSpan[] oldSpans = text.getSpans(0, text.length(),
					EmojiconSpan.class);
			for (int i = 0; i < oldSpans.length; i++) {
				text.removeSpan(oldSpans[i]);
			}

			Pattern patten = Pattern.compile(REGULAR, Pattern.CASE_INSENSITIVE);
			Matcher matcher = patten.matcher(text);
			// Image size is 1.3 times the font size, rounded: fontSize 20 gives (int)(26.0 + 0.5)
			// = 26.
			int size = (int) (fontSize * 1.3 + 0.5);
			while (matcher.find()) {
				String key = matcher.group();
				int resourceId = getEmojiValue(key);
				// A key missing from the map falls back to a drawable lookup under the whole
				// matched text. When both give 0, the match is left as plain text.
				if (resourceId == 0) {
					resourceId = getFaceID(context, key);
				}
				if (resourceId > 0) {
					int end = -1;
					end = (matcher.start() + (key.length()));
					text.setSpan(new EmojiconSpan(context, resourceId, size, 1,
							(int) fontSize), matcher.start(), end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}
	
	/**
	 * Unlike formatTextEomji, this returns null for empty input. It puts the same resID image over
	 * every match of the caller's pattern, and a resID of 0 or less leaves the text without spans.
	 */
	public SpannableString formatCustomText(String msg, float fontSizeSp,
			String REGULAR,int resID) {
		SpannableString text = null;
		if (TextUtils.isEmpty(msg)) {
			text = null;
		} else {
			text = new SpannableString(msg);
			// 移除所有表情,以免重复出现多个表情
			EmojiconSpan[] oldSpans = text.getSpans(0, text.length(),
					EmojiconSpan.class);
			for (int i = 0; i < oldSpans.length; i++) {
				text.removeSpan(oldSpans[i]);
			}

			Pattern patten = Pattern.compile(REGULAR, Pattern.CASE_INSENSITIVE);
			Matcher matcher = patten.matcher(text);
			int size = (int) (fontSizeSp * 1.3 + 0.5);
			while (matcher.find()) {
				String key = matcher.group();
				if (resID > 0) {
					int end = -1;
					end = (matcher.start() + (key.length()));
					text.setSpan(new EmojiconSpan(context, resID, size, 1,
							(int) fontSizeSp), matcher.start(), end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return text;
	}

	/**
	 * Returns 0 for a key the parser did not register.
	 */
	public static int getEmojiValue(String emojiText) {
		return (sEmojisModifiedMap.containsKey(emojiText)) ? sEmojisModifiedMap
				.get(emojiText) : 0;
	}

	public static void putEmoji(String key,Integer value) {
		sEmojisModifiedMap.put(key, value);
	}

	/**
	 * 获取表情图片ID
	 * 
	 * @param drawableName
	 *            表情图片名
	 * @return 没有找到返回0
	 */
	public static int getFaceID(Context context, String drawableName) {
		return TextUtils.isEmpty(drawableName) ? 0 : context.getResources()
				.getIdentifier(drawableName, "drawable",
						context.getPackageName());
	}
}
