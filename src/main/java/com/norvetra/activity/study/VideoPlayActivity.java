/*
 * Plays a full-screen video picked from a list of VideoItem passed in the intent, at the
 * "position" extra or index 0. The static starters build that list: the single-URL forms wrap one
 * item, and one form also asks for a result. An empty or missing list shows a toast and finishes
 * before any view is made. The video view reports back, direction change and end of play through
 * TVideoView.IVideoPlayListener. Rotation and back handling toggle the requested orientation, and
 * initStateBar sets full-screen flags to suit each orientation. A broadcast is sent on start and a
 * matching one on destroy.
 */
package com.norvetra.activity.study;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zalnotra.R;
import com.norvetra.activity.study.model.VideoItem;
import com.norvetra.base.BaseActivity;
import com.norvetra.util.Helper;
import com.norvetra.view.videoplay.TVideoView;

import java.util.ArrayList;

/**
 * A full-screen player for a list of VideoItem that plays the entry at the given position, the
 * first by default. It can loop that
 * entry, and the player view can toggle orientation.
 */
public class VideoPlayActivity extends BaseActivity implements TVideoView.IVideoPlayListener {
    private String TAG = "VideoPlayActivity";
	private ArrayList<VideoItem> videoList;
	private VideoItem videoItem;

	/**
	 * Read only from the "LoopPlay" extra, which only the single-URL starters set; the list
	 * starter leaves it false.
	 */
	private boolean mLoopPlay;
	public static void startPlayVideo(Context context, String title, String playURL, boolean loopPlay) {
		Intent intent = new Intent(context,VideoPlayActivity.class);
		ArrayList<VideoItem> mVideoList = new ArrayList<VideoItem>();
		mVideoList.add(new VideoItem(title, playURL));
		intent.putParcelableArrayListExtra("VideoList",mVideoList);
		intent.putExtra("LoopPlay", loopPlay);
		context.startActivity(intent);
	}
	
	public static void startPlayVideo(Context context, String title, String playURL) {
	    startPlayVideo(context, title, playURL, false);
	}
	
	public static void startPlayVideo(Context context, int position, ArrayList<VideoItem> mVideoList) {
        Intent intent = new Intent(context,VideoPlayActivity.class);
        intent.putExtra("position",position);
        intent.putParcelableArrayListExtra("VideoList",mVideoList);
        context.startActivity(intent);
    }
	
	public static void startPlayVideo(Activity activity, int requestCode, String title, String playURL) {
		Intent intent = new Intent(activity,VideoPlayActivity.class);
		ArrayList<VideoItem> mVideoList = new ArrayList<VideoItem>();
		mVideoList.add(new VideoItem(title, playURL));
		intent.putParcelableArrayListExtra("VideoList",mVideoList);
		activity.startActivityForResult(intent,requestCode);
	}

	private TVideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The status bar colour calls exist only from API 21, hence the version check. Any
		// exception is printed and ignored, so styling never stops playback.
		try {
			if (Build.VERSION.SDK_INT >= 21) {
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(R.color.black));
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		initStateBar();
		// Paired with the finish broadcast in onDestroy, which is also sent when the list is empty
		// and the activity finishes early.
		sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
		videoList = getIntent().getParcelableArrayListExtra("VideoList");
		mLoopPlay = getIntent().getBooleanExtra("LoopPlay", false);
		if (videoList == null || videoList.size() == 0) {
			Helper.toast(this, getString(com.ihimee.chs.R.string.video_address_null));
			finish();
		} else {
			// A "position" outside the list throws IndexOutOfBoundsException. For example,
			// position 2 with a two-item list fails here.
			videoItem = videoList.get(getIntent().getIntExtra("position", 0));

			setContentView(com.ihimee.chs.R.layout.videoplay_layout);

			videoView = (TVideoView) findViewById(com.ihimee.chs.R.id.video_view);
			videoView.setVideoListener(this);
			videoView.setTitle(videoItem.getTitle());
			videoView.play(videoItem.getVideoUrl());
		}
	}

	private void initStateBar() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			// In landscape, full screen plus no layout limits lets the video cover the status bar
			// area; portrait undoes both flags. Any other orientation value leaves the flags
			// unchanged.
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// Restores under lowercase "videoList", unlike the intent key "VideoList", so the saved
		// copy and the intent extra never clash.
		videoList = bundle.getParcelableArrayList("videoList");
		videoItem = bundle.getParcelable("videoItem");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("videoList", videoList);
		outState.putParcelable("videoItem", videoItem);
	}

	@Override
	protected void main() {

	}

	@Override
	public void onBackPressedVideo() {
		onBackPressed();
	}

	@Override
	public void onPlayFinishVideo() {
		// Looping replays the same item; there is no advance through the list.
		if (mLoopPlay) {
			// The title is set again before replaying, the same way onCreate sets it for first
			// play.
			videoView.setTitle(videoItem.getTitle());
			videoView.play(videoItem.getVideoUrl());
		} else {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// When the activity handles the rotation itself instead of being recreated, this reapplies
		// the full-screen flags for the new orientation.
		initStateBar();
	}

	@Override
	public void onDirectionChange() {
		int orientation = getResources().getConfiguration().orientation;
		Helper.log(TAG, "orientation:" + orientation);
		if (isLandscape()) {
			// setRequestedOrientation fixes the orientation, so after the first toggle the sensor
			// no longer rotates the screen.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public void onBackPressed() {
		// A back press in landscape turns to portrait instead of leaving; a second back press in
		// portrait finishes.
		if (isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			finish();
		}
	}

	private boolean isLandscape() {
		int orientation = getResources().getConfiguration().orientation;
		Helper.log(TAG, "orientation:" + orientation);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwards lifecycle events to the player view, which handles its own pause and resume.
		videoView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		videoView.onResume();
	}

    @Override
    protected void onDestroy() {
        // the view is never created when there was nothing to play
        if (videoView != null) {
            videoView.onDestroy();
        }
        // Sent before super.onDestroy so the finish signal goes out even when no video played.
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
        super.onDestroy();
    }





}
