/*
 * Shows one story received as the parcelable extra "DescItem", plays its media, and lists its
 * likes and comments fetched from the server. onCreate reads the story and wires the views, and
 * main() creates the two lists and the adapter before the first fetch; pull-to-refresh fetches
 * again. Each response is split into praise entries, which only feed the count beside the like
 * icon, and text comments, which the list shows. Sending a comment or a like posts it and, on
 * success, appends a locally built entry instead of reloading. Audio goes through the shared
 * SongPlayer, whose callbacks switch the play icon and broadcast start and finish intents.
 */
package com.norvetra.activity.story;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseList;
import com.norvetra.base.model.BaseModel;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.sharesdk.ShareUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.audiopaly.SongPlayCallBack;
import com.norvetra.util.audiopaly.SongPlayer;
import com.norvetra.util.expression.EmojiCommentLayout;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.ihimee.chs.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 故事描述界面
 */
public class StoryDescribeActivity extends BaseActivity {

	private TopBar topBar;

	/** 标题头 **/
	private TextView userNameView;
	/** 描述 **/
	private TextView descView;
	/** 视频封面 **/
	private ImageView converImageView;
	/** 赞数量 **/
	private TextView praiseNumView;
	/** 赞数量图标 **/
	private ImageView praiseNumIcon;
	/** 视频播放按钮 **/
	private ImageView playImageView;
	/** 适配器 **/
	private StoryAdapterComment adapter;
	/**
	 * Non-praise entries only; the adapter was built on this exact list, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	private ArrayList<StoryItemDesc> commentList;
	/**
	 * Praise entries; only the size of this list reaches the screen.
	 */
	private ArrayList<StoryItemDesc> praiseList;
	
	/** 刷新界面 **/
	private CustomRefreshLayout refreshLayout;
	private ListView mListView;
	/** 评论布局 **/
	private EmojiCommentLayout commentLayout;
	/**
	 * The story this screen shows; the header, the share action and both requests read it.
	 */
	private StoryItem item;
	
	private SongPlayer songPlayer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_story_describe);

		// The story must arrive under the key "DescItem"; every later step reads its id, type,
		// title or urls.
		item = getIntent().getParcelableExtra("DescItem");
		
		songPlayer = SongPlayer.getInstance();
		// The player is a shared instance, so this activity's callback replaces whatever callback
		// was set before and must be detached in onDestroy.
		songPlayer.setPlayCallBack(mSongPlayCallBack);
		initTopBar();
		initHeadView();
		initListView();
		initCommentLayout();
	}

	private void initTopBar() {
		topBar = (TopBar) findViewById(R.id.k_topbar);
		topBar.setTitle(getString(R.string.jx_details));
		topBar.setRightBtnText(getString(R.string.share_str));
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void leftBtnClick() {
				onBackPressed();
			}

			@Override
			public void rightBtnClick() {
				String imagePath = AppConfigUtil
						.getAppLogoPath(StoryDescribeActivity.this);
				ShareUtil shareUtil = new ShareUtil(StoryDescribeActivity.this);
				String shareTitle = getString(R.string.k_title_activity_story);
				// The share call gets an array ordered as logo path, screen title, story title,
				// story share url.
				shareUtil.share(getString(R.string.share_str),
						new String[] { imagePath, shareTitle, item.getTitle(),item.getShareUrl() });
			}

		});
	}

	/** 初始化头布局 **/
	private void initHeadView() {
		userNameView = (TextView) findViewById(R.id.title_view);
		descView = (TextView) findViewById(R.id.desc_view);
		converImageView = (ImageView) findViewById(R.id.video_preivew);
		praiseNumView = (TextView) findViewById(R.id.praise_num_view);
		praiseNumIcon = (ImageView) findViewById(R.id.praise_num_icon);
		playImageView = (ImageView) findViewById(R.id.video_play_btn);
		playImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Video stories open a separate player screen; any other type is played here as
				// audio.
				if (item.getType() == StoryType.VIDEO.getValue())// 播放视频
					playVideo(item.getFileUrl(), item.getTitle());
				else
					playAudio(item.getFileUrl());
			}

		});

		praiseNumView.setOnClickListener(parseListener);
		praiseNumIcon.setOnClickListener(parseListener);
		
		userNameView.setText(item.getTitle());
		descView.setText(item.getDesc());
		NorvetraImageLoader.getInstance().load(this, item.getImage(), converImageView);
		// Audio stories keep the icon from the layout; only video stories get the video play icon.
		if (item.getType() == StoryType.VIDEO.getValue()) {
			playImageView.setImageResource(R.drawable.play_video_normal);
		}
	}

	/** 初始化listView **/
	private void initListView() {
		refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
		mListView = (ListView) findViewById(R.id.pull_list_view);
		refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				stopAudio();
				requestDatas();
			}

		});
	}

	/**初始化评论控件**/
	private void initCommentLayout() {
		commentLayout = (EmojiCommentLayout) findViewById(R.id.chat_comment_layout);
		commentLayout.addEmojiListener(new EmojiCommentLayout.IEmojiListener() {

			@Override
			public void onSendText(String text) {
				if (!TextUtils.isEmpty(text)) {
					httpAddComment(text, StoryCommentType.TEXT);
				}
			}

		});
	}

	/** 赞监听 **/
	View.OnClickListener parseListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A null tag means no like has succeeded on this screen yet; addCommentSuccess sets
			// the tag, so later taps send nothing.
			if (praiseNumView.getTag() == null) {//未赞过
				httpAddComment("", StoryCommentType.PRAISE);
			}
		}

	};

	/** 播放视频 **/
	private void playVideo(String playUrl, String title) {
		if (TextUtils.isEmpty(playUrl)) {
			Helper.toast(this, getString(R.string.video_path_null));
		} else {
			VideoPlayActivity.startPlayVideo(this, title, playUrl);
		}
	}

	/** 播放音乐 **/
	private void playAudio(String audioUrl) {
		// Acts as a toggle: a tap while audio plays stops it, and the onStop callback puts the
		// play icon back.
		if (songPlayer.getPlayerState()) {
			songPlayer.stop();
		} else {
			// The pause icon is set at once; onStop or onComplete later restores the play icon.
			playImageView.setImageResource(R.drawable.play_pause_normal);
			songPlayer.setAudioPath(audioUrl);
			songPlayer.play();
		}
	}
	
	/** 停止音乐 **/
	private void stopAudio() {
		if(songPlayer.getPlayerState()){
			songPlayer.stop();
		}
	}
	
	/** 音频播放监听 **/
	private SongPlayCallBack mSongPlayCallBack = new SongPlayCallBack() {

		@Override
		public void onPlay() {
			super.onPlay();
			Helper.log("playAudio  onPlay:");
			// Tells other receivers that temporary playback started; onStop and onComplete send
			// the matching finish action.
			sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
		}

		@Override
		public void onPause() {
			Helper.log("playAudio  onPause:");
			super.onPause();
		}

		@Override
		public void onStop() {
			playImageView.setImageResource(R.drawable.play_normal);
			Helper.log("playAudio  onStop:");
			sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
		}

		@Override
		public void onComplete() {
			playImageView.setImageResource(R.drawable.play_normal);
			Helper.log("playAudio  onComplete:");
			sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
		}

	};

	@Override
	protected void main() {
		Helper.hideInputMethod(this);
		// The lists and adapter are created here, so listHttpSuccess and addCommentSuccess rely on
		// main() having run first.
		commentList = new ArrayList<StoryItemDesc>();
		praiseList = new ArrayList<StoryItemDesc>();
		adapter = new StoryAdapterComment(commentList);
		mListView.setAdapter(adapter);
		requestDatas();
	}

	/** 请求数据 **/
	private void requestDatas() {
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Oid", getString(R.string.app_old));
		// The numeric story id is sent as a string, e.g. 42 becomes "42".
		params.put("id", "" + item.getId());
		IhimeeClient.get(this, "http://api.example/api/AudioStoriesComments_8_0.ashx", params,
				new RequestInterface() {

					@Override
					public void onSuccess(int statusCode, JSONObject jsonObject) {
						super.onSuccess(statusCode, jsonObject);
						listHttpSuccess(jsonObject);
					}

					@Override
					public void onFailure(String errorResponse) {
						super.onFailure(errorResponse);
						Helper.toast(getApplicationContext(),
								getString(R.string.network_data_no));
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after success and after failure alike, so the refresh spinner
						// always stops.
						refreshLayout.setRefreshing(false);
					}

				});
	}

	/**
	 * 处理评论列表结果
	 * 
	 * @param jsonObject
	 */
	private void listHttpSuccess(JSONObject jsonObject) {
		BaseList<StoryItemDesc> model = StoryParse
				.parseStoryItemDesc(jsonObject);
		// The lists are rebuilt only when ParseJSON.baseModel accepts the parsed model; otherwise
		// the current lists stay on screen.
		if (ParseJSON.baseModel(this, model)) {
			ArrayList<StoryItemDesc> itemList = model.getList();
			commentList.clear();
			praiseList.clear();
			if (itemList.size() != 0) {
				// This loop variable shadows the story field; entries whose type equals the praise
				// code go to praiseList, all others to commentList.
				for (StoryItemDesc item : itemList) {
					if(item.getType() == StoryCommentType.PRAISE.getValue()){
						praiseList.add(item);
					}else {
						commentList.add(item);
					}
				}
			}
			// An empty label stands for zero, e.g. 3 praise entries show "3" and none shows "".
			praiseNumView.setText(praiseList.size() == 0 ? "" : ""+praiseList.size());
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 增加评论
	 * 
	 * @param commentStr
	 *            评论内容
	 * @param commentType
	 *            类型
	 */
	private void httpAddComment(final String commentStr,
			final StoryCommentType commentType) {
		// The dialog opened here is closed in onFinish, which runs after success and failure.
		showCustomDialog();
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("Oid", getString(R.string.app_old));
		params.put("id", "" + item.getId());
		if (isLogin()){
			params.put("UserId", getPerson().getId());
		}else{
			// Without a login the post still goes out, with user id "0".
			params.put("UserId", "0");
		}
		params.put("Type", "" + commentType.getValue());
		// A like posts an empty content string, since only its type matters.
		params.put("Content", commentStr);
		IhimeeClient.post(this, "http://api.example/api/addAudioStoriesComment_8_0.ashx", params,
				new RequestInterface() {

					@Override
					public void onSuccess(int statusCode, JSONObject jsonObject) {
						super.onSuccess(statusCode, jsonObject);
						addCommentSuccess(jsonObject, commentStr, commentType);
					}

					@Override
					public void onFailure(String errorResponse) {
						super.onFailure(errorResponse);
						Helper.toast(getApplicationContext(),
								getString(R.string.network_data_no));
					}

					@Override
					public void onFinish() {
						super.onFinish();
						removeCustomDialog();
					}

				});
	}

	/**
	 * 增加评论成功与否
	 * 
	 * @param jsonObject
	 * @param commentStr
	 * @param commentType
	 */
	private void addCommentSuccess(JSONObject jsonObject, String commentStr,
			StoryCommentType commentType) {
		BaseModel model = ParseJSON.baseValidate(jsonObject);
		if (ParseJSON.baseModel(this, model)) {
			// The new entry is built locally from the current user rather than by reloading;
			// without a user it gets the anonymous name and no avatar.
			StoryItemDesc item = new StoryItemDesc();
			if(getPerson() == null){
				item.setNickName(getString(R.string.anonymity_user));
			}else{
				item.setNickName(getPerson().getNickName());
				item.setAvatarUrl(getPerson().getAvatar());
			}
			// Likes are kept out of commentList, matching the split in listHttpSuccess, so only
			// the count changes.
			if (commentType == StoryCommentType.PRAISE) {
				item.setType(StoryCommentType.PRAISE.getValue());
				praiseList.add(item);
				praiseNumView.setText(praiseList.size() == 0 ? "" : ""+praiseList.size());
				// Any non-null tag blocks further likes through parseListener.
				praiseNumView.setTag("praiseed");
				praiseNumIcon.setImageResource(R.drawable.story_praise_checked);
			} else {
				item.setType(StoryCommentType.TEXT.getValue());
				item.setContent(commentStr);
				commentList.add(item);
				adapter.notifyDataSetChanged();
				((ScrollView)findViewById(R.id.scroll_view)).fullScroll(ScrollView.FOCUS_DOWN);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopAudio();
		// Detaching the callback stops the shared player from touching this activity's views after
		// it is gone; stopAudio runs first so its onStop still resets the icon.
		songPlayer.setPlayCallBack(null);
		// Cancels requests started with this activity, so no callback arrives after destroy.
		IhimeeClient.cancel(this);
	}

}
