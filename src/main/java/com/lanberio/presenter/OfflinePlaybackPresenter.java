/*
 * Relays offline playback events to a drawing widget and a scroll view, and keeps up to two seek
 * bars in step with the player. Both bars get a range of 0 to 500 and the player as their change
 * listener, so user drags reach the player, while currentTime and setSeekProgress push the
 * player's position back onto whichever bars are set. Page images load from local file paths
 * through the ImageLoader singleton. destroy detaches the bars and drops the player, but leaves
 * the drawing callbacks in place.
 */
package com.lanberio.presenter;

import android.graphics.Color;
import android.widget.SeekBar;

import com.lanberio.bean.DrawObj;
import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.callback.DuobeiNativeViewCallback;
import com.lanberio.util.ImageLoader;
import com.lanberio.widget.DuobeiNativeViewNew;
import com.lanberio.widget.JYScrollView;
import com.lanberio.widget.offplayer_base.OfflinePlayerBase;

import java.util.ArrayList;
import java.util.List;

public class OfflinePlaybackPresenter {
	private SeekBar mOutSeekbar;
	private SeekBar mOutLanSeekbar;
	// 播放控制器
	private OfflinePlayerBase player;
	private DuobeiNativeViewCallback.DrawViewCallback drawViewCallback;
	private DuobeiNativeViewCallback.PPTPageCallback pptPageCallback;
			private JYScrollView mJYScrollView;
	/**
	 * One widget serves as both the draw and page callback; the scroll view must be non-null here
	 * because it is used at once.
	 */
	public OfflinePlaybackPresenter(OfflinePlayerBase player,DuobeiNativeViewNew duobeiNativeViewNew,JYScrollView jyScrollView) {
		this.player = player;
		this.drawViewCallback = duobeiNativeViewNew;
		this.pptPageCallback = duobeiNativeViewNew;
		mJYScrollView = jyScrollView;
		mJYScrollView.setFocusable(false);
		
	}

	public SeekBar getmOutSeekbar() {
		return mOutSeekbar;
	}

	public void setmOutSeekbar(SeekBar mOutSeekbar) {
		this.mOutSeekbar = mOutSeekbar;
		// Fixed maximum of 500, so progress values pushed in later should use the same 0 to 500
		// scale.
		this.mOutSeekbar.setMax(500);
		// The player receives the bar's change events, so it must implement
		// SeekBar.OnSeekBarChangeListener.
		this.mOutSeekbar.setOnSeekBarChangeListener(player);
	}

	public void setmOutLanSeekbar(SeekBar mOutLanSeekbar) {
		this.mOutLanSeekbar = mOutLanSeekbar;
		mOutLanSeekbar.setMax(500);
		mOutLanSeekbar.setOnSeekBarChangeListener(player);
	}

	public void drawclean() {
		drawViewCallback.drawclean();
	}

	/**
	 * Either bar may be unset; each one is updated on its own.
	 */
	public void currentTime(int progress) {
		if (mOutSeekbar != null) {
			mOutSeekbar.setProgress(progress);
		}
		if (mOutLanSeekbar != null) {
			mOutLanSeekbar.setProgress(progress);
		}
	}

	public void drawLine(ArrayList<DrawPointBean> drawLineList) {
		// Offline lines are drawn in red whatever colour they carried.
		drawViewCallback.drawLine(drawLineList, Color.RED);
	}

	public void slideChange(int currentPage, String fileId) {
		drawViewCallback.slideChange(currentPage, fileId);
	}

	public void pptChanged(int current, String infoid) {
		drawViewCallback.pptChanged(current, infoid);
	}

	public void playFinish(String fileId) {
		drawViewCallback.playFinish(fileId);
	}

	public void draw(List<DrawObj> mdrawList) {
		drawViewCallback.draw(mdrawList);
	}

	public void drawText(DrawTextBean text) {
		drawViewCallback.drawText(text);
	}

	public void setSeekProgress(int keyFrame) {
		if (mOutSeekbar != null) {
			mOutSeekbar.setProgress(keyFrame);
		}
		if (mOutLanSeekbar != null) {
			mOutLanSeekbar.setProgress(keyFrame);
		}
	}

	public void refreshPPt(boolean isFirst, String filePath) {
		if (isFirst) {
			// The canvas is cleared only on the first frame, before the new page image loads.
			drawViewCallback.drawclean(); //第一帧固定清屏一下
		}
		ImageLoader.getinstance().setImageAndUrl(pptPageCallback.getPPTView(),filePath).loadLocalImage();
	}

	/**
	 * 回看PPT滚动
	 * @param postion
	 */
	public void pptScroll(int postion) {
		if (mJYScrollView != null) {
			// Multiplies before dividing in integer arithmetic: width 1080 and postion 320 give
			// 345600/640 = 540, whereas dividing first would truncate 1080/640 to 1 and scroll to
			// 320.
			mJYScrollView.scrollTo(0,mJYScrollView.getMeasuredWidth()*postion/640);
		}
	}

	public void setBeforePpt(int defaultRid) {
		if (pptPageCallback != null) {
		  // Sets the default as a background resource, not through the image loader.
		  pptPageCallback.getPPTView().setBackgroundResource(defaultRid);
		}
	}

	public void setPlayerBackground(int rid) {
		
	}
	/**
	 * Seek bar listeners are removed first so no drag event reaches the player once its reference
	 * is gone.
	 */
	public void destroy() {
		if (mOutSeekbar != null) {
			mOutSeekbar.setOnSeekBarChangeListener(null);
			mOutSeekbar = null;
		}
		if (mOutLanSeekbar != null) {
			mOutLanSeekbar.setOnSeekBarChangeListener(null);
			mOutLanSeekbar = null;
		}
		if (player != null) {
			player = null;
		}
	}
	
	
	public DuobeiNativeViewCallback.DrawViewCallback getDuobeiDrawView() {
		return drawViewCallback;
	}
}
