/*
 * Shows emoji items in a grid and passes taps on them to one outside listener. setEmojiData builds
 * an EmojiAdapter around an internal relay, and the relay forwards a tap only once both a listener
 * and a list have been set.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.ArrayList;

public class EmojiGridView extends GridView {

	private ArrayList<EmojiItem> faceList;
	private EmojiContainer.OnEmojiClickListener mOnEmojiClickListener;
	private EmojiAdapter adapter;
	public EmojiGridView(Context context) {
		super(context);
	}

	public EmojiGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A null list is ignored, so the earlier adapter stays in place.
	 */
	public void setEmojiData(ArrayList<EmojiItem> faceList) {
		if (faceList != null) {
			this.faceList = faceList;
			adapter = new EmojiAdapter(faceList,onEmojiClickListener);
			setAdapter(adapter);
		}
	}
	
	/**
	 * 设置表情点击监听
	 * @param onEmojiClickListener
	 */
	public void onEmojiClick(EmojiContainer.OnEmojiClickListener onEmojiClickListener){
		this.mOnEmojiClickListener = onEmojiClickListener;
	}
	
	EmojiContainer.OnEmojiClickListener onEmojiClickListener = new EmojiContainer.OnEmojiClickListener() {
		
		@Override
		public void onEmojiClick(EmojiItem mEmojiItem) {
			if(mOnEmojiClickListener!=null&&faceList!=null)
				mOnEmojiClickListener.onEmojiClick(mEmojiItem);
		}
	};

}
