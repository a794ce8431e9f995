/*
 * Plays a picture book as a pager of images kept in step with one narration audio file, and in
 * record mode lets the user narrate the same pages, then share the result. Each page's PictureItem
 * duration is the audio offset, in milliseconds, where that page begins. startTimer turns the gap
 * to the next page's offset into a Chronometer countdown, and the countdown's finish either turns
 * the page or pauses. onPageSelected seeks the audio and restarts the countdown on user turns, and
 * while recording it logs the recorder's elapsed seconds per page into recordContentList. main()
 * starts LoadAudioTask, which measures the audio length before autoplay begins; sharing either
 * reuses a known URL or checks and uploads the book first.
 */
package com.norvetra.activity.picturebook;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.norvetra.MyPagerAdapter;
import com.norvetra.activity.picturebook.view.PicBookTabView;
import com.norvetra.activity.picturebook.view.PictureBookHelper;
import com.norvetra.activity.study.Chronometer;
import com.norvetra.activity.study.database.StudyPictureCache;
import com.norvetra.activity.study.model.StudyPictureItem;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.chat.ChatLinkGroupActivity;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.sharesdk.PlatformModel;
import com.norvetra.sharesdk.ShareDialog;
import com.norvetra.sharesdk.ShareUtil;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.PermissionHelper;
import com.norvetra.util.audiopaly.AudioRecord;
import com.norvetra.util.audiopaly.SongPlayCallBack;
import com.norvetra.util.audiopaly.SongPlayer;
import com.ihimee.chs.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class StudyPictureActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, PicBookTabView.IPictureTabViewListener {
	
	/**
	 * Key under which the PictureBundle travels in the launch intent, the saved instance state and
	 * the result intent.
	 */
	private static final String PICTURE_TAG = "PictureItem";

	private String TAG="StudyPictureActivity";

	private TextView titlePointView;//第几页

	private TextView titleView;//标题

	private TextView descView;//描述

	private String filepath;

	private ViewPager mPager;

	private PicBookTabView tabView;

	private SongPlayer songPlayer;

	private TextView textViewTime;

	private Chronometer mChronometer = new Chronometer();

	/**
	 * Length of the audio in milliseconds as reported by MediaPlayer. It stays 0 until
	 * LoadAudioTask finishes, and a successful recording replaces it with the recorded file's
	 * length. startTimer uses it only for the last page.
	 */
	private int audioDuration = 0;

	/**
	 * Pages in display order, indexed the same way as the pager. getDuration() is the page's start
	 * offset in the audio.
	 */
	private List<PictureItem> imageContent;

	private PictureBundle pictureBundle;

	private AudioRecord audioRecord;

	/**
	 * Pages logged during a recording. Index i holds pager page i, with the recorder's elapsed
	 * seconds at the moment that page appeared.
	 */
	private ArrayList<PictureItem> recordContentList;

	/**
	 * Built when a recording succeeds and cleared on error or when the user deletes it.
	 * checkPictureBook prefers its audio over the narration file.
	 */
	private CPictureBook mRecordPictureBook;

	/**
	 * Created once and then handed to the SongPlayer singleton on every initListener call,
	 * including each onResume.
	 */
	private SongPlayCallBack mSongPlayCallBack;

	Chronometer.OnChronometerListener mOnChronometerListener = new Chronometer.OnChronometerListener() {

		@Override
		public void onChronometerTick(int currentSecond, int countSecond) {
			showTimeView(currentSecond, countSecond);
		}

		@Override
		public void onChronometerFinish(int currentSecond, int countSecond) {
			// At the end of a page's countdown, the last page ends the recording or the playback.
			// Other pages either turn automatically or, in manual mode, show the hand-turn hint
			// and pause the audio.
			int currentPos = mPager.getCurrentItem();
			if (currentPos == imageContent.size() - 1) {
				if (tabView.getModelType() == PicBookTabView.RECORD) {//录音
					stopRecord();
				}else{
					Helper.log(TAG,"PlayPlaystopRecord---" + currentPos);
					playEnd(getString(R.string.study_play_sccess));
				}
			} else {
				if (!tabView.isAutoPlay()) {
					textViewTime.setText(R.string.hand_page_up);
					if (tabView.getModelType() == PicBookTabView.PLAY) {//播放
						songPlayer.pause();
					}
				} else {
					// Turning the page runs onPageSelected first. When that method treats the turn
					// as automatic, it does not restart the countdown, so this startTimer call
					// starts the next page's countdown.
					mPager.setCurrentItem(currentPos + 1);
					startTimer();//当前第几页，timer 本页总时间，歌曲总时间
				}
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The bundle must be read before initLayout and initData, because both of them use it. The
		// temporary-play broadcast is paired with the finish broadcast sent in onDestroy.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_picture_layout);
		sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
		// Precondition: the intent must carry a PictureBundle under PICTURE_TAG, as built by
		// startStudyPicture or startCachePicture.
		pictureBundle = (PictureBundle) getIntent().getParcelableExtra(PICTURE_TAG);
		filepath = pictureBundle.getAudioUrl();
		songPlayer = SongPlayer.getInstance();
		recordContentList = new ArrayList<PictureItem>();
		imageContent = pictureBundle.getContent();
		initLayout();
		initData();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void main() {
		// An empty path throws so that it reaches the same toast as any other failure. execute()
		// returns at once, so the audioDuration logged below is still the value from before the
		// task ends.
		try {
			Helper.log("StudyPicture filePath:" + filepath);
			long time1 = System.currentTimeMillis();
			if (TextUtils.isEmpty(filepath)) {
				throw new FileNotFoundException("File Not Found");
			}
			new LoadAudioTask(this, filepath).execute();
			long time2 = System.currentTimeMillis();
			Helper.log("StudyPicture time " + (time2-time1) + ", audioDuration:" + audioDuration);
		} catch (Exception e) {
			Helper.toast(StudyPictureActivity.this, "语音文件不存在");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initListener();
	}

	private void initLayout() {
		findViewById(R.id.pic_book_back_btn).setOnClickListener(this);
		findViewById(R.id.pic_book_share_btn).setOnClickListener(this);
		titleView 		= (TextView) findViewById(R.id.pic_book_title_tv);
		titlePointView 	= (TextView) findViewById(R.id.pic_book_page_point_tv);
		tabView			= (PicBookTabView) findViewById(R.id.study_draw_menu);
		tabView.setOnClickTabViewListener(this);
		descView = (TextView) findViewById(R.id.desc_view);

		mPager 			= (ViewPager)findViewById(R.id.viewpager_pic_book);
		textViewTime 	= (TextView) findViewById(R.id.picture_time_text);
	}

	private void initData() {
		titleView.setText(pictureBundle.getName());
		Helper.log(TAG, "===>Topbar:"+pictureBundle.isShowRecord()+", "+pictureBundle.getShareUrl());
		// The share button shows only in record mode and only when the bundle already has a share
		// URL.
		if (pictureBundle.isShowRecord()) {
			tabView.setRecordModel(true);
			if (!TextUtils.isEmpty(pictureBundle.getShareUrl())) {
				findViewById(R.id.pic_book_share_btn).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.pic_book_share_btn).setVisibility(View.GONE);
			}
		} else {
			tabView.setRecordModel(false);
			findViewById(R.id.pic_book_share_btn).setVisibility(View.GONE);
		}

		//为了获取指定宽高的图片
		int pad = Helper.dip2px(this, 50);
		int radius = Helper.dip2px(this, 3);
		int width = DeviceUtil.getDisplayWidth(this) - pad;
		int height = (int) (width / 1.604f);
		RoundedCorners roundedCorners = new RoundedCorners(radius);
		// Glide decodes each image at no more than 300x300 with rounded corners, and the
		// ImageView's layout params set the size shown.
		RequestOptions options = RequestOptions.bitmapTransform(roundedCorners).override(300, 300);
		options.placeholder(R.drawable.pic_book_card)
				.error(R.drawable.picture_fail);

		// Each page gets one ImageView, so pager position i always shows imageContent item i.
		ArrayList<View> mViews = new ArrayList<>();
		for (int i = 0; i < imageContent.size(); i++) {
			PictureItem item = imageContent.get(i);
			ImageView icon = new ImageView(this);
			ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(width, height);
			icon.setLayoutParams(mParams);
			Helper.log("photo:" + item.getPhoto());
			Glide.with(this).load(item.getPhoto()).apply(options).into(icon);
			mViews.add(icon);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		mPager.setLayoutParams(params);
		mPager.addOnPageChangeListener(this);
		mPager.setAdapter(new MyPagerAdapter(mViews, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		}));
		mPager.setCurrentItem(0);
		// The counter and caption for the first page are filled directly here, not through the
		// page listener.
		initPoint(0);
		mChronometer.onChronometerListener(mOnChronometerListener);
		// The recorder singleton is fetched only in record mode. Otherwise audioRecord stays null,
		// which onLowMemory and onDestroy check before using it.
		if (pictureBundle.isShowRecord()) {
			audioRecord = AudioRecord.getInstance();
			tabView.setRecordModel(true);
		} else {
			tabView.setRecordModel(false);
		}
		initListener();
	}

	private void initListener() {
		// The callback is built only once. Later calls just bind the same instance to the shared
		// player again.
		if (mSongPlayCallBack == null) {
			mSongPlayCallBack = new SongPlayCallBack(){
				@Override
				public void setProgress(int currentSecond, int duration) {
					//当前歌曲的时间
					Helper.log(TAG,"autoPlayCheck:" + songPlayer.getPosition() + ", " + currentSecond);
					int currentPos = mPager.getCurrentItem();
					if (currentPos != imageContent.size() - 1) {
						PictureItem nextItem = imageContent.get(currentPos + 1);
						Helper.log(TAG,"PlayPause--- " + currentSecond + ", " + nextItem.getDuration());
						if (currentSecond < nextItem.getDuration()) {

						}
					}
				}

				@Override
				public void onPause() {
					// When the player pauses, the tab bar returns to its idle state.
					super.onPause();
					tabView.resetState();
				}

				@Override
				public void onError() {
					super.onError();
					// Both errors and normal completion go through playEnd, which resets the tab,
					// stops the countdown and the audio, and shows the finish dialog.
					playEnd("PlayError");
					Helper.toast(StudyPictureActivity.this, "PlayError");
				}

				@Override
				public void onComplete() {
					super.onComplete();
					Helper.log(TAG,"PlayPausenComplete---");
					playEnd(getString(R.string.study_play_sccess));
				}

			};
		}
		songPlayer.setPlayCallBack(mSongPlayCallBack);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pic_book_back_btn) {
			onBackPressed();
		} else if (v.getId() == R.id.pic_book_share_btn) {
			startShareAction(v);
		}
	}

	@Override
	public void onClickTabView(int modelType, boolean isSelected) {
		// Selecting PLAY after a pause resumes from the current page. Selecting it from any other
		// state restarts from page 0, and deselecting it pauses.
		switch (modelType) {
			case PicBookTabView.PLAY://播放
				Helper.log("onClickTabView PLAY:" + isSelected);
				if (isSelected && songPlayer.isPause()){
					initPlayRest();
				} else if (isSelected) {
					initPlay();
				} else {
					pause();
				};
				break;
			case PicBookTabView.RECORD://录音
				// Playback is paused before recording, and the recorder is started or cancelled
				// only after microphone permission is granted.
				if (songPlayer.getPlayerState()) {
					pause();
				}
				Helper.log("onClickTabView PLAY:" + isSelected);
				checkRecordPermission(isSelected);
				break;
			case PicBookTabView.SHARE://分享
				startShareAction(null);
				break;
		}
	}

	@Override
	public void onClickTabAutoView(boolean isAutoModel) {
		// Switching to auto mode may advance the pager and resume the audio through resumePlay,
		// and switching to manual only shows a hint.
		if (isAutoModel) {
			resumePlay();
			Helper.toast(StudyPictureActivity.this, R.string.auto_page_up);
		} else {
			Helper.toast(StudyPictureActivity.this, R.string.hand_page_up);
		}

	}


	/**
	 * 提示语动画
	 */
	private void startMenuAnim(final View view, final boolean visible) {
		// Fades the view's alpha from 0 to 1 to show it, or from 1 to 0 to hide it, over 100ms.
		// The visibility is set once the fade ends.
		float one,two;
		if (visible) {
			one = 0;two = 1;
		} else {
			one = 1;two = 0;
		}
		ObjectAnimator mAnimatorAlpha = ObjectAnimator.ofFloat(view, "alpha", new float[]{one,two});
		mAnimatorAlpha.setDuration(100);
		mAnimatorAlpha.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation, boolean isReverse)
			{
				view.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
			}
		});
		mAnimatorAlpha.start();
	}

	private void checkRecordPermission(final boolean isSelected) {
		// onClickRecord runs only from the accept callback, so nothing happens if permission is
		// refused.
		PermissionHelper.with().setAcceptListener(new PermissionHelper.PermissionListener() {
			@Override
			public void onPermissionAccept() {
				onClickRecord(isSelected);
			}
		}).request(this, getString(R.string.permission_record), Manifest.permission.RECORD_AUDIO);
	}

	private void onClickRecord(boolean isSelected) {
		if (isSelected) {
			record();
		} else {
			cancelRecord();
		}
	}

	private void initPlay() {
		// The listener is removed while jumping to page 0, so that onPageSelected does not seek or
		// restart the countdown for this jump. It is added back before the countdown starts.
		mPager.removeOnPageChangeListener(this);
		initPoint(0);
		mPager.setCurrentItem(0);
		mPager.addOnPageChangeListener(this);
		startTimer();
		// The player is stopped before the path is set, so play() starts from the beginning and
		// does not continue an earlier position.
		songPlayer.stop();//Cancel Play
		songPlayer.setAudioPath(filepath);
		songPlayer.play();
	}

	private void initPlayRest() {
		// Removing before adding keeps exactly one registration of this listener, since adding
		// does not check for an existing one.
		mPager.removeOnPageChangeListener(this);
		mPager.addOnPageChangeListener(this);
		startTimer();
		int currentPos = mPager.getCurrentItem();
		// Playback resumes at the current page's start offset, not where it paused. For example,
		// pausing 5s into a page that starts at 12000 resumes at 12000.
		int currentSumTime = imageContent.get(currentPos).getDuration();
		songPlayer.setAudioPath(filepath);
		songPlayer.seekTo(currentSumTime);
		songPlayer.play();
	}

	/**
	 * The countdown length is the next page's offset minus the current one, and on the last page
	 * it is audioDuration minus the current offset. With offsets 0, 4000 and 9500 and an audio
	 * length of 15000, page 2 counts 5500 starting from 4000, and page 3 counts 5500 starting from
	 * 9500.
	 */
	private void startTimer() {
		int timeDuration;
		int currentSumTime = 0;
		int currentPos = mPager.getCurrentItem();
		// On the last page the result depends on audioDuration being loaded. If it is still 0, the
		// length comes out negative.
		if (currentPos == imageContent.size() - 1) {
			currentSumTime = imageContent.get(currentPos).getDuration();
			timeDuration = audioDuration	- currentSumTime;
		} else {
			currentSumTime = imageContent.get(currentPos).getDuration();
			int time2 = imageContent.get(currentPos + 1).getDuration();
			timeDuration = time2 - currentSumTime;
		}
		Helper.log(TAG,"倒计时 Start ：" + timeDuration  + ", autoPlay:"+ tabView.isAutoPlay() +" , fun: ");
		textViewTime.setVisibility(View.VISIBLE);
		mChronometer.start(timeDuration, currentSumTime);
	}

	private void resumePlay() {
		// Only PLAY mode is affected, and only when the audio is not playing and the pager is not
		// on the last page.
		boolean tabCan = tabView.getModelType() == PicBookTabView.PLAY;//播放
		if (tabCan) {
			boolean b = imageContent.size() - 1 <= mPager.getCurrentItem();//已是最后一页
			boolean canable = songPlayer.getPlayerState() || b;
			if (!canable) {
				int cu = mPager.getCurrentItem();
				Helper.log(TAG,"currentItemPos:" + cu);
				// Switching to auto while the audio is paused on a middle page advances one page.
				// The timer and the audio are then restarted here, since onPageSelected may take
				// this turn for an auto turn.
				mPager.setCurrentItem(mPager.getCurrentItem() + 1);
				startTimer();
				songPlayer.seekTo(imageContent.get(mPager.getCurrentItem()).getDuration());
				if (!songPlayer.getPlayerState()) {
					songPlayer.play();
				}
			}
		}
	}

	private void record() {
		// The recorder's start callback, not this method, resets the pager and starts the
		// countdown.
		textViewTime.setVisibility(View.VISIBLE);
		tabView.setSelectItem(PicBookTabView.RECORD);
		audioRecord.start(audioRecordCallBack, -1);
	}

	private AudioRecord.AudioRecordCallBack audioRecordCallBack = new AudioRecord.AudioRecordCallBack() {
		@Override
		public void success(String filePath, int time) {
			mRecordPictureBook = new CPictureBook();
			mRecordPictureBook.setName(pictureBundle.getName());
			mRecordPictureBook.setAudioUrl(filePath);
			mRecordPictureBook.setResID(pictureBundle.getResID());
			mRecordPictureBook.setShareUrl("");
			mRecordPictureBook.setContent(recordContentList);
			mRecordPictureBook.setImgUrl(pictureBundle.getImgUrl());

			// The recorded file's length replaces audioDuration, so countdowns from now on match
			// the recording.
			MediaPlayer mp = MediaPlayer.create(StudyPictureActivity.this, Uri.parse(filePath));
			audioDuration = mp.getDuration();
			mp.release();
			Helper.log("Record success time stopRecord:" + time + ", audioDuration: "+audioDuration +", " + filePath);
			recordSuccess();
		}

		@Override
		public void start() {
			// Recording always begins on page 0. The first page is logged at 0 seconds, by
			// onPageSelected when the pager turns back to it, otherwise here.
			if (mPager.getCurrentItem() != 0) mPager.setCurrentItem(0);
			startTimer();//当前第几页，timer 本页总时间，歌曲总时间,秒
			PictureItem item = imageContent.get(mPager.getCurrentItem());
			PictureItem recordItem = getRecordLabel(item.getPhoto(), item.getText(), 0);
			// Page 0 is added only if onPageSelected has not already logged it, so it never
			// appears twice.
			if (recordContentList.isEmpty()) recordContentList.add(recordItem);
		}

		@Override
		public void progress(int time) {
			Helper.log("Record progress:" + time);
		}

		@Override
		public void error(String erro) {
			Helper.toast(StudyPictureActivity.this, erro);
			// A failed recording leaves no book to share or preview.
			mRecordPictureBook = null;
		}

		@Override
		public void permissionError() {
			// The permission message is built from the app name and the label for the record
			// permission.
			String alert = String.format(getString(R.string.permission_tips),
					getString(skin.support.R.string.app_name), getString(R.string.permission_record));
			DialogUtil.showSimpleDialog(StudyPictureActivity.this, alert, new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}

		@Override
		public void micSize(int size) {

		}

		@Override
		public void onFinish() {
			Helper.log("Record onFinish");
		}
	};

	private void recordSuccess() {
		// The recorder and the countdown are stopped before the dialog opens. Deleting the book
		// clears the logged pages as well, so the next recording starts from an empty list.
		stopRecord();
		PictureBookHelper bookHelper = new PictureBookHelper(this, getPerson().getId());
		bookHelper.showRecordDialog(pictureBundle.getCoverURL(), mRecordPictureBook, new PictureBookHelper.IPictureBookRecordListener() {
			@Override
			public void onClickDelBook() {
				recordContentList.clear();
				mRecordPictureBook = null;
			}
		});
	}

	public static void startStudyPicture(Activity activity, PictureBook mPictureBook, String resID, String coverURL, boolean isShowRecord) {
		// The id is set to "-1", and auto play on entry is on exactly when recording is not
		// offered.
		PictureBundle mPictureBundle = new PictureBundle();
		mPictureBundle.setId("-1");
		mPictureBundle.setAudioUrl(mPictureBook.getAudioUrl());
		mPictureBundle.setResID(resID);
		mPictureBundle.setName(mPictureBook.getName());
		mPictureBundle.setEnterAutoPlay(!isShowRecord);
		mPictureBundle.setShowRecord(isShowRecord);
		mPictureBundle.setVer(mPictureBook.getVer());
		mPictureBundle.setContent(mPictureBook.getContent());
		mPictureBundle.setShareUrl(mPictureBook.getShareUrl());
		mPictureBundle.setVideoURL(mPictureBook.getVideoUrl());
		mPictureBundle.setImgUrl(mPictureBook.getImgUrl());
		mPictureBundle.setCoverURL(coverURL);
		Bundle bundler = new Bundle();
		bundler.putParcelable(PICTURE_TAG, mPictureBundle);
		IntentUtil.start_activity(activity, StudyPictureActivity.class, bundler);
	}

	private void startPreviewPicture(Activity activity, String id, String title, String coverURL, String audioUrl, List<PictureItem> content) {
		// A preview always uses the code "-1" as the bundle id.
		startCachePicture(activity, id, "-1", title, coverURL, audioUrl, content);
	}

	/**
	 * The code becomes the bundle id, which share lookups later parse as an int. The screen is
	 * started for the PREVIEW_UPLOAD result, which onActivityResult reads.
	 */
	public static void startCachePicture(Activity activity, String id, String code, String title, String coverURL, String audioUrl, List<PictureItem> content) {
		PictureBundle mPictureBundle = new PictureBundle();
		mPictureBundle.setId(code);
		mPictureBundle.setResID(id);
		mPictureBundle.setName(title);
		mPictureBundle.setEnterAutoPlay(true);
		mPictureBundle.setAudioUrl(audioUrl);
		mPictureBundle.setContent(content);

		mPictureBundle.setCoverURL(coverURL);

		mPictureBundle.setShowRecord(false);
		Bundle bundler = new Bundle();
		bundler.putParcelable(PICTURE_TAG, mPictureBundle);
		IntentUtil.start_activity(activity, StudyPictureActivity.class, PREVIEW_UPLOAD, bundler);
	}

	private void stopRecord() {
		Helper.log("stopRecord:===");
		audioRecord.stop();
		// The countdown stops along with the recorder, and the tab returns to NORMAL, so
		// onPageSelected stops logging pages.
		mChronometer.stop();
		textViewTime.setVisibility(View.INVISIBLE);
		tabView.setSelectItem(PicBookTabView.NORMAL);
	}

	private void cancelRecord() {
		// Deselecting on the last page ends the recording normally. On any other page a confirm
		// dialog appears: one choice keeps recording by selecting RECORD again, and the other
		// discards the recording and resets the tab.
		if (mPager.getCurrentItem() == imageContent.size() - 1) {
			stopRecord();
		} else {
			PictureBookHelper pictureBookHelper = new PictureBookHelper(this, getPerson().getId());
			pictureBookHelper.exitRecordDialog(new DialogUtil.AlertDialogListener() {
				@Override
				public void onSureClick() {
					tabView.setSelectItem(PicBookTabView.RECORD);
				}

				@Override
				public void onClearClick() {
					textViewTime.setVisibility(View.INVISIBLE);
					mChronometer.stop();
					audioRecord.cancel();
					tabView.resetState();
				}
			});
		}
	}

	/**
	 * The event is delivered on the main thread, so the dialog can be shown directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPlayPictureFinish(PushNoticeEvent event) {
		if (event.actionType == PushNoticeEvent.ACTION_PLAY_PICTURE_FINISH) {
			Helper.log("----->onPushEventAccount onPlayPictureFinish");
			PictureBookHelper.showPlayFinish(this, pictureBundle.getName(), pictureBundle.getCoverURL(), getString(R.string.study_play_sccess));
		}
	}

	private void playEnd(String message) {
		// The tab is set to NORMAL first, so any later page change only updates the counter and
		// the caption.
		tabView.setSelectItem(PicBookTabView.NORMAL);
		stopPlay();
		PictureBookHelper.showPlayFinish(this, pictureBundle.getName(), pictureBundle.getCoverURL(), message);
	}

	private void pause() {
		// Unlike stopPlay, this keeps the audio position and leaves the time label visible.
		Helper.log(TAG,"PlayPause---pause");
		mChronometer.stop();
		songPlayer.pause();
	}

	private void stopPlay() {
		Helper.log(TAG,"PlayPause---stopPlay");
		mChronometer.stop();
		songPlayer.stop();
		textViewTime.setVisibility(View.INVISIBLE);
	}


	private void showTimeView(int currentSecond, int countSecond) {
		// Converts the milliseconds left into whole seconds by integer division. For example, 5500
		// minus 1200 gives 4300, which shows as 4.
		int t = countSecond - currentSecond;
		int newTime = Math.round(t /1000);
		upldateTimeView(newTime);
	}

	private void upldateTimeView(int second){
		String secondStr =  String.format(getResources().getString(R.string.picture_surplus_time), second);
		textViewTime.setText(secondStr);
	}

	/**
	 * Logs the seconds left on the current page against the player position. It uses the next
	 * page's offset, or the player's duration on the last page.
	 */
	private void printLog(int currentSecond){
		int tempItem = mPager.getCurrentItem();
		Helper.log(TAG,"pageCurrentPOS :---------"+"tempItem  "+tempItem);
		if(tempItem == imageContent.size()-1){
			int countSecond = songPlayer.getDuration();
			int t = countSecond - currentSecond;
			int newTime = Math.round(t /1000);
			Helper.log(TAG,"倒计时B ："+ newTime + " S " + " current:" + currentSecond + " songTime:" + songPlayer.getPosition() + ", count:" + countSecond);
		}else{
			int time2 = imageContent.get(tempItem + 1).getDuration();
			int t = time2 - currentSecond;
			int newTime = Math.round(t /1000);
			Helper.log(TAG,"倒计时A ："+ newTime + " S " + " current:" + currentSecond + " songTime:" + songPlayer.getPosition() + ", nextTime:" + time2);
		}
	}



	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int currentPos) {
		Helper.log("pageCurrentSize " + currentPos);
		initPoint(currentPos);
		PictureItem item = imageContent.get(currentPos);
		Helper.log(TAG, "onPageSelectPlay-ItemTime:"+item.getTime() + " ItemSecond:"+mChronometer.getSurplusTime());
		if (tabView.getModelType() != PicBookTabView.NORMAL) {//当前是正在播放
			int currentSecond = item.getDuration();
			int mPictureTimeTime = mChronometer.getPictureTime();
			int chronometerSecond = mChronometer.getSurplusTime();
			boolean canSeekTo = false;
			if (currentSecond < mPictureTimeTime){
				canSeekTo = true;
			} else if (chronometerSecond < 200 && tabView.isAutoPlay()) {//还剩 200毫秒，翻页成功
				canSeekTo = false;
			} else {
				canSeekTo = true;
			}
			if (canSeekTo) {
				startTimer();
			}
			// Only PLAY mode moves the audio to the new page's start and restarts it if it was
			// paused. A recording keeps running without a seek.
			if (canSeekTo && tabView.getModelType() == PicBookTabView.PLAY) {//播放状态
				songPlayer.seekTo(item.getDuration());//跳到指定播放位置
				if (!songPlayer.getPlayerState()) {
					songPlayer.play();
				}
			}

			if (tabView.getModelType() == PicBookTabView.RECORD) {//录音状态
				// A position equal to the list size means the page is being visited for the first
				// time, so a new entry is appended. Revisiting a page only overwrites its time.
				// For example, after pages 0 and 1, turning to 2 appends an entry, and turning
				// back to 1 updates entry 1.
				if (currentPos == recordContentList.size()) {
					PictureItem recordItem = getRecordLabel(item.getPhoto(), item.getText(), audioRecord.getCurrentTime()/1000);
					recordContentList.add(recordItem);
				} else {
					PictureItem recordItem = recordContentList.get(currentPos);
					recordItem.setTime(audioRecord.getCurrentTime()/1000);
				}
			}
		}
	}

	private void initPoint(int currentPos) {
		// The counter is 1-based, so position 2 of 10 shows "3/10". The caption is hidden when the
		// page has no text.
		titlePointView.setText((currentPos + 1) + "/" + imageContent.size());
		PictureItem item = imageContent.get(currentPos);
		if (!TextUtils.isEmpty(item.getText())) {
			descView.setVisibility(View.VISIBLE);
			descView.setText(item.getText());
		} else {
			descView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The bundle is saved so it can be restored. onCreate still reads it from the intent, and
		// onRestoreInstanceState replaces it afterwards.
		outState.putParcelable(PICTURE_TAG, pictureBundle);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		pictureBundle = savedInstanceState.getParcelable(PICTURE_TAG);
	}

	/**
	 * Builds a record entry that copies the page's image and text and stores the elapsed time in
	 * seconds.
	 */
	private PictureItem getRecordLabel(String imagePath, String descText,int secondTime) {
		Helper.log(TAG, "getRecordLabel:" + secondTime);
		PictureItem mPictureItem = new PictureItem();
		mPictureItem.setPhoto(imagePath);
		mPictureItem.setText(descText);
		mPictureItem.setTime(secondTime);
		return mPictureItem;
	}

	private void stopSharePlay() {
		// The tab is reset and playback stopped before the share flow leaves this screen.
		tabView.resetState();
		stopPlay();
	}

	private void showShareDialog(String shareUrl) {
		// The share image comes from the configured logo image, with the app logo path as the
		// fallback. An empty book name falls back to the app name.
		ShareUtil mShareUtil = new ShareUtil(this);
		String url = "";
		if (!mShareUtil.isImageUrl(url)) {
			url = AppConfigUtil.getLogoImage(this);
			if (!mShareUtil.isImageUrl(url)) {
				url = AppConfigUtil.getAppLogoPath(this);
			}
		}
		String title = pictureBundle.getName();
		if (TextUtils.isEmpty(title)) {
			title = AppConfigUtil.getAppName(this);
		}
		String content = String.format(getString(R.string.pop_share_picture),getPerson().getNickName());
		// The array holds the image, title, text and link, in the order that sharePictureBook
		// receives them.
		String shareContent[] = {url, title, content, shareUrl};
		mShareUtil.sharePictureBook(getString(R.string.share_str), shareContent, new ShareDialog.OnShareClickListener() {
			@Override
			public void onItemClick(PlatformModel item) {
				//分享完后，自动发聊天
				stopSharePlay();
				ChatLinkGroupActivity.startSharePicture(StudyPictureActivity.this, pictureBundle);
			}
		});
	}

	public void startShareAction(View view) {
		// Sharing is blocked while recording. A book in record mode that already has a share URL
		// goes straight to the share dialog.
		if (tabView.getModelType() == PicBookTabView.RECORD) {
			Helper.toast(this, "请停止录音后，再试一次");
		} else {
			if (!TextUtils.isEmpty(pictureBundle.getShareUrl()) && pictureBundle.isShowRecord()) {
				showShareDialog(pictureBundle.getShareUrl());
			} else {
				StudyPictureCache mStudyPictureCache = new StudyPictureCache(this, getPerson().getId());
				// The bundle id is parsed as an int. startCachePicture sets it from code; a
				// preview and startStudyPicture pass "-1" (no cached recording).
				String shareUrl = mStudyPictureCache.queryShareUrlById(Integer.valueOf(pictureBundle.getId()));
				StudyPictureItem bookItem = mStudyPictureCache.getStudyItem(pictureBundle.getId());
				// The cache is closed before either branch, since both branches may open it again.
				mStudyPictureCache.close();
				// Both a cached share URL and a cached item are needed to share directly.
				// Otherwise the book is checked and uploaded.
				if (!TextUtils.isEmpty(shareUrl) && bookItem != null) {
					showShareDialog(shareUrl);
				} else {
					stopSharePlay();
					checkPictureBook();
				}
			}
		}
	}

	private void checkPictureBook() {
		// The progress dialog opened here is closed on request failure, when a local file is
		// missing, or in the upload's onFinish.
		showCustomDialog();
		IhimeeHttpParams params = new IhimeeHttpParams();
		final boolean isChinese = Helper.isChinese(this);
		String url = String.format("https://api.picturebook.example/api/GetDrawBook.ashx?key=%1$s&id=%2$s&Lang=%3$s", getKey(), pictureBundle.getResID(), isChinese ? "zh" : "en");
		IhimeeClient.get(this, url, params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Helper.log("jsonObject 1 :" + response.toString());
				final IhimeeHttpParams mParams = new IhimeeHttpParams();
				mParams.put("key", getKey());
				String tempAudioPath = filepath;
				// A recorded narration, if there is one, is uploaded in place of the original
				// audio.
				if (mRecordPictureBook != null) {
					tempAudioPath = mRecordPictureBook.getAudioUrl();
				}
				PictureBook mPictureBook = new PictureBook();
				mPictureBook.setName(pictureBundle.getName());
				mPictureBook.setContent(pictureBundle.getContent());
				PictureJSON mPictureJSON = new PictureJSON();
				String bookDesc = mPictureJSON.parseToString(mPictureBook);
				Helper.log("BookDesc:" + bookDesc);
				mParams.put("BookDesc", bookDesc);
				try {
					// The audio is copied to a temporary file before it is attached. If the source
					// is missing, FileNotFoundException aborts the share with a toast.
					File mTempFile = new File(tempAudioPath);
					String tempPath = Helper.getTempVoicePath();
					File tFile = new File(tempPath);
					FileManager.getInstance().fileChannelCopy(mTempFile, tFile);
					mParams.put("BookAudioFile", tFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					removeCustomDialog();
					Helper.toast(StudyPictureActivity.this, "本地资源已删除，无法分享");
					return ;
				}
				// When the server reports the same version, only BookId is sent. A different
				// version or a ResultCode other than 1 attaches every page image.
				if(response.optInt("ResultCode") == 1){
					String ver = response.optJSONObject("Result").optString("Ver");
					if(pictureBundle.getVer().equals(ver)){
						mParams.put("BookId", pictureBundle.getResID());
						pictureBookCheckAndUpload(mParams);
					}else{
						try {
							loadBookImageParams(mParams, pictureBundle.getContent());
							pictureBookCheckAndUpload(mParams);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							removeCustomDialog();
							Helper.toast(StudyPictureActivity.this, "本地资源已删除，无法分享");
						}
					}
				}else{
					try {
						loadBookImageParams(mParams, pictureBundle.getContent());
						pictureBookCheckAndUpload(mParams);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						removeCustomDialog();
						Helper.toast(StudyPictureActivity.this, "本地资源已删除，无法分享");
					}
				}
			}

			@Override
			public void onFailure(String erroString) {
				super.onFailure(erroString);
				removeCustomDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	private void loadBookImageParams(IhimeeHttpParams mParams, List<PictureItem> contentList) throws FileNotFoundException {
		// Adds PicNum and then PicFile1 to PicFileN, numbered from 1, so three pages give
		// PicFile1, PicFile2 and PicFile3. Each image is copied to its own temporary file, and a
		// missing one throws out of the method.
		int picNum = contentList.size();
		mParams.put("PicNum", picNum);
		for (int i = 0; i < picNum; i++) {
			String filePath = contentList.get(i).getPhoto();
			File mTempFile = new File(filePath);
			String tempPath = Helper.getTempImagePath();
			File tFile = new File(tempPath);
			FileManager.getInstance().fileChannelCopy(mTempFile, tFile);
			mParams.put("PicFile" + (i + 1), tFile);
		}
	}

	private void pictureBookCheckAndUpload(IhimeeHttpParams params) {
		IhimeeClient.post(this, "https://api.picturebook.example/api/UploadPictureBook.ashx", params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Helper.log("jsonObject 2 :" + response.toString());
				BaseModel model = ParseJSON.baseValidate(response);
				// On success the cached row for the bundle id gets the new BookId and URL, and the
				// bundle takes them as its resource id and share URL. A BookId of -1 opens no
				// share dialog.
				if (ParseJSON.baseModel(StudyPictureActivity.this, model)) {
					//成功，更新shareUrl,BookId
					JSONObject obj = response.optJSONObject("Result");
					int bookId = obj.optInt("BookId", -1);
					String bookURL = obj.optString("BookURL");
					if (bookId != -1) {//更新数据
						StudyPictureCache mStudyPictureCache = new StudyPictureCache(StudyPictureActivity.this, getPerson().getId());
						mStudyPictureCache.updateCacheBookId(Integer.valueOf(pictureBundle.getId()), bookId, bookURL);
						mStudyPictureCache.close();
						pictureBundle.setResID(String.valueOf(bookId));
						pictureBundle.setShareUrl(bookURL);
						showShareDialog(bookURL);
					}
				}
			}

			@Override
			public void onFailure(String erroString) {
				super.onFailure(erroString);
			}

			@Override
			public void onFinish() {
				// The progress dialog is closed here, so it closes whether the upload succeeds or
				// fails.
				removeCustomDialog();
				super.onFinish();
			}
		});
	}

	/**
	 * Request code for the preview that startCachePicture starts for a result.
	 */
	private static final int PREVIEW_UPLOAD = 101;

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Playback is stopped and any recording discarded. The recorder is used only if record
		// mode fetched it.
		stopPlay();
		if (audioRecord != null) {
			audioRecord.cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A preview that returns OK passes its share URL on to the recorded book, if one exists.
		if (requestCode == PREVIEW_UPLOAD && resultCode == RESULT_OK && data != null) {
			PictureBundle tempBundler = data.getParcelableExtra(PICTURE_TAG);
			if (mRecordPictureBook != null) {
				mRecordPictureBook.setShareUrl(tempBundler.getShareUrl());
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving is blocked while recording. A bundle with a share URL is returned as the result,
		// so the caller receives the URL from any upload.
		if (tabView.getModelType() == PicBookTabView.RECORD) {
			Helper.toast(this, "请停止录音后，再试一次");
		} else {
			if (!TextUtils.isEmpty(pictureBundle.getShareUrl())) {
				Intent intent = new Intent();
				intent.putExtra(PICTURE_TAG, pictureBundle);
				setResult(RESULT_OK, intent);
			}
			stopPlay();
			StudyPictureActivity.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPlay();
		// The recorder is cancelled only in record mode. The EventBus unregister matches the
		// register call in onCreate.
		if (audioRecord != null && pictureBundle.isShowRecord()) {
			audioRecord.cancel();
		}
		EventBus.getDefault().unregister(this);
		sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
	}

	/**
	 * Measures the audio length off the main thread while a progress dialog is shown. A length of
	 * 0 closes the screen; otherwise autoplay starts if the bundle asks for it.
	 */
	class LoadAudioTask extends AsyncTask<String, String, Integer> {
		private Context context;
		private String mFilePath;

		LoadAudioTask (Context context, String filePath) {
			this.context = context;
			this.mFilePath = filePath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCustomDialog();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// MediaPlayer.create returns null when the source cannot be prepared, and that case is
			// reported as a length of 0.
			MediaPlayer mp = MediaPlayer.create(context, Uri.parse(mFilePath));
			int mDuration = 0;
			if (mp != null) {
				mDuration = mp.getDuration();
				mp.release();
			}
			return mDuration;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			removeCustomDialog();
		}

		@Override
		protected void onPostExecute(Integer duration) {
			super.onPostExecute(duration);
			// Results that arrive after the screen has started finishing are ignored, so no dialog
			// or playback starts on a closing screen.
			if (!isFinishing()) {
				removeCustomDialog();
				audioDuration = duration;
				if (duration == 0) {
					Helper.toast(StudyPictureActivity.this, "FileNotFind, Pls Re-Download！");
					StudyPictureActivity.this.finish();
				} else {
					if (pictureBundle.isEnterAutoPlay()) {
						tabView.setSelectItem(PicBookTabView.PLAY);
						initPlay();
					}
				}
			}
		}
	}
}
