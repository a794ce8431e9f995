/*
 * Adds one video to the parent's text editor. videoItem holds the chosen file, or null when none
 * is chosen; resetLayout redraws the preview and the add/remove button from it, and getDynamicItem
 * turns it into a video item when the parent publishes. A fresh start opens the video picker at
 * once, and cancelling that first pick leaves the screen through the parent's back handling.
 */
package com.norvetra.friendcircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.imageselect.SelectType;
import com.ihimee.chs.R;

/**
 * 新建视频动态
 */
public class WndGroupDynamicVideoEditor extends WndGroupDynamicTextEditor {

	// 选择视频
	private static final int SELECT_VIDEO_FIRST = 10;
	/**
	 * 10 is the automatic first pick, 11 a pick from the add button; the two differ only in how a
	 * cancel is handled.
	 */
	private static final int SELECT_VIDEO = 11;

	private RelativeLayout videoLayout;
	private ImageView videoImageView;
	private ImageView changeVideoBtn;

	private FileItem videoItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewStub stub = (ViewStub) findViewById(R.id.video_create_layout);
		stub.inflate();
		videoLayout = (RelativeLayout) findViewById(R.id.video_preivew_layout);
		videoImageView = (ImageView) findViewById(R.id.video_preivew);
		changeVideoBtn = (ImageView) findViewById(R.id.change_other_video);
		// After recreation the saved item is restored, possibly null, and the preview redrawn;
		// otherwise the picker opens right away.
		if (savedInstanceState != null) {
			videoItem = savedInstanceState.getParcelable("videoItem");
			resetLayout();
		} else {
			selectVideo(SELECT_VIDEO_FIRST);
		}
		// This is this class's own private initViewListener; the parent's private one of the same
		// name has already run inside super.onCreate.
		initViewListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (videoItem != null) {
			outState.putParcelable("videoItem", videoItem);
		}
	}

	private void initViewListener() {
		videoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVideo();
			}
		});
		changeVideoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One button both adds and removes: with no video it opens the picker, with a
				// video it clears it and hides the preview.
				if (videoItem == null) {
					selectVideo(SELECT_VIDEO);
				} else {
					videoItem = null;
					resetLayout();
				}
			}
		});
	}

	private void resetLayout() {
		if (videoItem == null) {
			videoLayout.setVisibility(View.GONE);
			changeVideoBtn.setImageResource(R.drawable.icon_photo_add);
		} else {
			videoLayout.setVisibility(View.VISIBLE);
			changeVideoBtn.setImageResource(R.drawable.icon_photo_remove);
			NorvetraImageLoader.getInstance().load(this, videoItem.getThumbnailPath(),
					videoImageView);
		}
	}

	private void selectVideo(int requestCode) {
		Intent intent = new Intent();
		// select_type tells the shared picker to offer videos rather than photos.
		intent.putExtra("select_type", SelectType.VIDEO.value);
		intent.setClass(this, SelectPhotoActivity.class);
		startActivityForResult(intent, requestCode);
	}

	private void selectVideoResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Only RESULT_OK replaces the video; any other result keeps the current one.
			videoItem = data.getParcelableExtra("select_video");
			resetLayout();
		}
	}

	private void playVideo() {
		if (videoItem != null) {
			VideoPlayActivity.startPlayVideo(this, videoItem.getFileName(),
					videoItem.getPath());
		}
	}

	@Override
	protected DynamicItem getDynamicItem() {
		DynamicItem mDynamicItem = null;
		// No video means nothing to post: warn and return null so the parent stops publishing.
		if (videoItem == null) {
			Helper.toast(this, getString(R.string.jx_context_empty));
		} else {
			DynamicVideo mDynamicVideo = new DynamicVideo();
			mDynamicVideo.setThumbPath(videoItem.getThumbnailPath());
			mDynamicVideo.setPath(videoItem.getPath());
			// The duration is stored as its decimal string.
			mDynamicVideo.setDuration("" + videoItem.getDuration());

			mDynamicItem = new DynamicItem();
			mDynamicItem.setType(DynamicType.VIDEO.value);
			mDynamicItem.setVideoItem(mDynamicVideo);
		}
		return mDynamicItem;
	}

	@Override
	protected boolean giveUpContext() {
		// Leaving asks for confirmation when there is text or a chosen video.
		return super.giveUpContext() || videoItem != null;
	}

	@Override
	protected DynamicType getDynamicType() {
		return DynamicType.VIDEO;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_VIDEO_FIRST:
			if (resultCode == RESULT_CANCELED) {
				// The parent's onBackPressed still calls this class's giveUpContext, so it prompts
				// only if text was typed.
				super.onBackPressed();
				break;
			}
			// 未取消时按选择结果处理
		case SELECT_VIDEO:
			selectVideoResult(resultCode, data);
			break;
		}
	}
}
