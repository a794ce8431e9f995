/*
 * Renders one homework entry (avatar, a collapsible description or an editable text box, audio
 * clips, an image grid, a video list, an optional star score and a date picker) and, in edit mode,
 * lets the user remove media by long press. Three backing lists for audio, images and videos feed
 * both the displayed views and getItemValue. Audio rows are built by hand in a LinearLayout whose
 * child order must match audioItemList, while images and videos go through adapters built on the
 * same list objects. configLayout sets editerEnable and hides the media sections again, so it
 * belongs before setInfo or setScoreValue. Clicks and confirmed deletions are reported to the
 * IMediaWorkViewListener.
 */
package com.norvetra.homework;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.homework.model.AudioItem;
import com.norvetra.homework.model.ExpandableTextView;
import com.norvetra.homework.model.MediaWorkItem;
import com.norvetra.homework.model.ScoreItem;
import com.norvetra.homework.model.WImageListAdapter;
import com.norvetra.homework.model.WVideoListAdapter;
import com.norvetra.util.DateFormat;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.dateselect.DateSelectUtil;
import com.norvetra.util.view.MediaPlayView;
import com.norvetra.util.view.NonScrollableGridView;
import com.norvetra.util.view.NonScrollableListView;
import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.List;

public class MediaWorkItemView extends RelativeLayout{
	
	private ImageView avatarView;
	private EditText editText;
	private TextView expandableTextView;
	/**
	 * These three lists are created once and only cleared or refilled, because the image and video
	 * adapters hold the same instances.
	 */
	private List<AudioItem> audioItemList;
	private ArrayList<BaseImage> imageItemList;
	private List<DynamicVideo> videoItemList;
	/**
	 * Read only when an audio row is built, so changing it later leaves rows already shown in
	 * their old style.
	 */
	private AudioStyle audioStyle = AudioStyle.LIGH_GREEN;
	// 视频列表
	private NonScrollableListView videoListView;
	// 图片列表
	private NonScrollableGridView imageListView;
	// 音频列表
	private LinearLayout audioLayoutView;
	// 作业范围
	private LinearLayout rangLayout;
	private TextView timeValueView;
	private String timeFormat="yyyy-MM-dd";
	private WVideoListAdapter videoAdapter;
	private WImageListAdapter imageAdapter;
	/**
	 * Set only by configLayout; it gates long-press deletion and rating edits, and is passed on
	 * with image clicks.
	 */
	private boolean editerEnable;
	private IMediaWorkViewListener listener;
	/**
	 * 5dp in pixels, used as the top margin between audio rows and as the gap between the three
	 * image columns.
	 */
	private int itemPadding;
	

	private LinearLayout moreLayout;
	
	private LinearLayout scoreLayout;
	private RatingBar scoreRatingBar;
	private TextView scoreTitleView;
	private RelativeLayout workTextLayout;
	private TextView moreTextView;
	private ImageView moreViewIcon;
	private ExpandableTextView expandablePadView;
	/**
	 * Screen width in pixels, used to bound how wide an audio row may grow.
	 */
	private int screenW;
	
	public MediaWorkItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public MediaWorkItemView(Context context){
		super(context);
		initView();
	}

	private void initView() {
		screenW = DeviceUtil.getDisplayWidth(getContext());
		LayoutInflater.from(getContext()).inflate(R.layout.mediawork_item_layout, this);
		avatarView=(ImageView) findViewById(R.id.avatar);
		editText = (EditText) findViewById(R.id.edit_text);
		scoreLayout = (LinearLayout) findViewById(R.id.star_score_edit_view);
		scoreRatingBar=(RatingBar) findViewById(R.id.ratingbar_item_view);
		// 评分title
		scoreTitleView = (TextView) findViewById(R.id.score_title_view);
		audioLayoutView = (LinearLayout) findViewById(R.id.audio_layout);
		imageListView = (NonScrollableGridView) findViewById(R.id.image_gridview);
		videoListView = (NonScrollableListView) findViewById(R.id.video_listview);
		rangLayout = (LinearLayout) findViewById(R.id.range_layout);
		timeValueView = (TextView) findViewById(R.id.visible_time_view);
		
		workTextLayout = (RelativeLayout) findViewById(R.id.work_text_layout);
		moreLayout = (LinearLayout) findViewById(R.id.expand_collapse_layout);
		expandablePadView = (ExpandableTextView) findViewById(R.id.expandable_pad);
		expandableTextView = (TextView) findViewById(R.id.expandable_text);
		moreTextView = (TextView) findViewById(R.id.expand_collapse);
		moreViewIcon = (ImageView) findViewById(R.id.expand_collapse_icon);

		// Every optional section starts hidden and is shown only when configLayout, setInfo or
		// setScoreValue supplies content for it.
		scoreLayout.setVisibility(GONE);
		workTextLayout.setVisibility(GONE);
		editText.setVisibility(GONE);
		audioLayoutView.setVisibility(GONE);
		imageListView.setVisibility(GONE);
		videoListView.setVisibility(GONE);
		rangLayout.setVisibility(GONE);
		
		initValueAndListener();
	}
	
	/***
	 * 初始化数据、监听
	 */
	private void initValueAndListener(){
		audioItemList = new ArrayList<AudioItem>();
		imageItemList = new ArrayList<BaseImage>();
		videoItemList = new ArrayList<DynamicVideo>();
		
		itemPadding = Helper.dip2px(getContext(), 5);
		int imageItemW = Helper.dip2px(getContext(), 90);
		
		imageAdapter = new WImageListAdapter(getContext(), imageItemList, imageItemW);
		Helper.log("imageWidth:"+imageListView.getWidth());
		imageListView.setAdapter(imageAdapter);
		// Fixes the grid to three 90dp cells plus two 5dp gaps; at a density where 90dp is 180px
		// and 5dp is 10px, that gives 180*3+10*2 = 560px.
		imageListView.getLayoutParams().width=imageItemW*3+itemPadding*2;
		
		int videoItemW = Helper.dip2px(getContext(), 70);
		videoAdapter = new WVideoListAdapter(getContext(), videoItemList, videoItemW);
		videoListView.setAdapter(videoAdapter);
		
		/**
		 * 触摸拦截
		 */
		editText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops an enclosing scroller from taking the gesture so the text box can scroll
				// its own content; ACTION_UP or ACTION_CANCEL hands control back. Returning false
				// leaves normal EditText handling intact.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;	
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});
		
		rangLayout.setOnClickListener(timeListener);
		
		expandablePadView.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
			
			@Override
			public void onExpandStateChanged(View textView,String moreText ,boolean isExpanded) {
				// Keeps the expand/collapse label and its up/down arrow in step with the state
				// that ExpandableTextView reports.
				moreTextView.setText(moreText);
				moreViewIcon.setImageResource(isExpanded?R.drawable.media_up:R.drawable.media_down);
			}
		});
		
		videoAdapter.setListener(new WVideoListAdapter.VideoItemOnClickListener() {
			@Override
			public void onLongClickItem(int position, DynamicVideo videoItem) {
			// Video deletion needs both edit mode and a listener, because the confirm dialog
			// reports the removal to that listener.
			if(listener==null||!editerEnable){
					return;
			}
			
			deleteVideoDialog(position, videoItem);
			}
			
			@Override
			public void onClickItem(int position, DynamicVideo videoItem) {
				if(listener!=null){
					listener.onClickVideoItem(videoItem);
				}
			}
		});
		
		imageAdapter.setListener(new WImageListAdapter.GridImageOnClickListener() {
			
			@Override
			public void onItemClick(int position, BaseImage baseImage) {
				if(listener!=null){
					// Hands over the live image list rather than a copy, so the listener sees
					// exactly what the grid shows.
					listener.onClickImageItem(editerEnable,position, imageItemList);
				}
			}
		});
	}

	/***
	 * 设置音频样板（为了适应不同背景。白色、浅绿色等）
	 * @param _audioStyle
	 */
	public void setAudioStyle(AudioStyle _audioStyle){
		audioStyle=_audioStyle;
	}
	
	public void setOnClickMediaListener(IMediaWorkViewListener mediaListener){
		listener=mediaListener;
	}
	
	/**
	 * Shows the text box only when editing is allowed and contentLength is positive. Resets the
	 * send date to today in yyyy-MM-dd. Shows the date row only for an editable reservation task,
	 * and hides all media until data is added.
	 */
	public void configLayout(boolean canEditer, boolean isReservationTask,int contentLength){
		editerEnable=canEditer;
		
		if(!canEditer||contentLength<=0){
		    editText.setVisibility(View.GONE);
		}else{
			editText.setVisibility(View.VISIBLE);
		}
		
		formatSendTime(DateFormat.getCurrentTime(timeFormat,System.currentTimeMillis()));
		rangLayout.setVisibility(canEditer && isReservationTask?View.VISIBLE:View.GONE);
		
		audioLayoutView.setVisibility(View.GONE);
		imageListView.setVisibility(View.GONE);
		videoListView.setVisibility(View.GONE);
	}
	
	/**
	 * A null item changes nothing; a null media list leaves the matching current list and its
	 * views as they were rather than clearing them.
	 */
	public void setInfo(MediaWorkItem item){
		if(item != null){
			setAvatar(item.getPerson().getAvatar());
			/**
			 * 设定文本信息
			 */
			workTextLayout.setVisibility(TextUtils.isEmpty(item.getDesc())?GONE:VISIBLE);
			expandableTextView.setText(item.getDesc());
			expandablePadView.initValue(expandableTextView, moreLayout, item.getDesc(),getResources().getString(R.string.w_open), getResources().getString(R.string.w_close));
			
			if(item.getImageList()!=null){
				setImageValues(item.getImageList());
			}
			
			if(item.getAudioList()!=null){
				setAudioValues(item.getAudioList());
			}
			
			if(item.getVideoList()!=null){
				setVideoValues(item.getVideoList());
			}
		}
	}
	
	/**
	 * Fills the entry from the score item's work, then shows the rating. The star count is the
	 * number of options minus one, so six options give five stars. The title is the option label
	 * keyed by the current score. User changes are truncated to int and written back into
	 * mScoreItem, so callers read the new score from that object. The bar is read-only unless
	 * editerEnable is set.
	 */
	public void setScoreValue(final ScoreItem mScoreItem){
		if(mScoreItem!=null){
			
			setInfo(mScoreItem.getWorkScoreItem());
			scoreLayout.setVisibility(VISIBLE);
			
			final SparseArray<String> values = mScoreItem.getOptionValue();
			int mLevel = values.size()-1;
			scoreRatingBar.setIsIndicator(!editerEnable);
			scoreTitleView.setText(values.get(mScoreItem.getScoreValue()));
			scoreRatingBar.setNumStars(mLevel);
			scoreRatingBar.setRating(mScoreItem.getScoreValue());
			scoreRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){
			     @Override
			     public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser){
			    	 Helper.log("onRatingChanged:"+rating+", "+mScoreItem.getScoreValue());
			    	 mScoreItem.setScoreValue((int)rating);
					scoreTitleView.setText(values.get(mScoreItem.getScoreValue()));
			    }
		      });
			int lightStart = mScoreItem.getScoreValue();
			int nolightStart = mLevel - lightStart;
		}
	}
	
	/**
	 * Builds a new item from the current screen state. The description comes from the text box
	 * when it is visible, otherwise from the displayed text. The media lists are the view's own
	 * live lists, and the create time is the date label's text.
	 */
	public MediaWorkItem getItemValue(){
		MediaWorkItem mMediaWorkItem=new MediaWorkItem();
		
		if(editText.getVisibility()==View.VISIBLE){
			mMediaWorkItem.setDesc(editText.getText().toString());
		}else{
			mMediaWorkItem.setDesc(expandableTextView.getText().toString());
		}
		
		mMediaWorkItem.setAudioList(audioItemList);
		mMediaWorkItem.setVideoList(videoItemList);
		mMediaWorkItem.setImageList(imageItemList);
		
		mMediaWorkItem.setCreateTime(timeValueView.getText().toString());
		
		return mMediaWorkItem;
	}
	

	/**
	 * 设置用户头像
	 * @param avatar
	 */
	public void setAvatar(String avatar){
		NorvetraImageLoader.getInstance().loadAvatarCircular(getContext(), avatar, avatarView);
	}
	
	/**
	 * Clears both the list and the row views before rebuilding them, so view i always corresponds
	 * to audioItemList entry i.
	 */
	private void setAudioValues(List<AudioItem> audioList){
		audioItemList.clear();
		audioLayoutView.removeAllViews();

		if(audioList!=null){
			audioItemList.addAll(audioList);
			for(int i=0;i<audioItemList.size();i++){
				AudioItem audioItem = audioList.get(i);
				setAudioView(audioItem,i);
			}
		}

		notifyDataSetChangedByAudio();
	}
	
	public void setImageValues(List<BaseImage> imageList){
		imageItemList.clear();
		if(imageList!=null){
			imageItemList.addAll(imageList);
		}
		
		notifyDataSetChangedByImage();
	}
	
	private void setVideoValues(List<DynamicVideo> videoList){
		videoItemList.clear();
		if(videoList!=null){
			videoItemList.addAll(videoList);
		}
		
		notifyDataSetChangedByVideo();
	}

	/**
	 * The row is inserted at the current list size before the item is appended, so the new view
	 * and the new item share one index; deleteAudioDialog relies on this.
	 */
	public void addAudioItem(AudioItem mAudioItem){
		if(mAudioItem!=null){
			setAudioView(mAudioItem,audioItemList.size());
			
			audioItemList.add(mAudioItem);
			notifyDataSetChangedByAudio();
		}
	}
	
	/***
	 * @param mAudioItem
	 */
	private void setAudioView(AudioItem mAudioItem,int index){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The spacing margin is skipped while the list is empty, so a clip added this way as the
		// first one sits flush at the top.
		if(audioItemList.size()!=0){
			params.setMargins(0, itemPadding, 0, 0);
		}

		MediaPlayView playView = new MediaPlayView(getContext());
		
		audioLayoutView.addView(playView,index, params);
		int tempW=Helper.dip2px(getContext(), 74);
		// Reserves 74dp and passes the screen width minus that to setMaxWidth; for example, on a
		// 1080px screen where 74dp is 222px, the second value is 858px.
		playView.setMaxWidth(tempW,screenW-tempW);
		playView.setInfo(String.valueOf(mAudioItem.getDuration()), mAudioItem.getPlayPath());
		
		// WHITE swaps in dark animation frames, dark grey duration text and a white background for
		// light screens; every other style only sets the light green background.
		if(audioStyle==AudioStyle.WHITE){
			playView.setPlayAnimImage(new int[]{R.drawable.media_voice_playing_black_f1, R.drawable.media_voice_playing_black_f2, R.drawable.media_voice_playing_black_f3});
			playView.setDurationViewColor(Color.parseColor("#FF444444"));
			playView.setBackgroundResource(R.drawable.media_voice_white_bg);
		}else{
			playView.setBackgroundResource(R.drawable.media_voice_lightgreen_bg);
		}
		
		playView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
			      	// Consumes the long press only when a deletion dialog is actually shown, so
			      	// otherwise the press falls through to normal handling.
			      	if(listener!=null&&editerEnable){
			      		deleteAudioDialog(v);
			      		return true;
			      	}
				return false;
			}
		});
	}
	
	/***
	 * 获取音频列表
	 * @return 音频列表
	 */
	public List<AudioItem> getAudioItemList(){
		// Returns the live list; editing it directly does not add or remove row views or update
		// visibility.
		return audioItemList;
	}
	
	/***
	 * 获取图片列表
	 * @return 图片列表
	 */
	public ArrayList<BaseImage> getImageList(){
		return imageItemList;
	}
	
	public void addVideoItem(DynamicVideo mVideoItem){
		if(mVideoItem!=null){
			videoItemList.add(mVideoItem);
			notifyDataSetChangedByVideo();
		}
	}
	
	/**
	 * Audio has no adapter, so only the section's visibility needs updating here; the rows are
	 * managed by hand.
	 */
	private void notifyDataSetChangedByAudio(){
		audioLayoutView.setVisibility(audioItemList.size()>0?View.VISIBLE:View.GONE);
	}
	
	private void notifyDataSetChangedByImage(){
		imageListView.setVisibility(imageItemList.size()>0?View.VISIBLE:View.GONE);
		imageAdapter.notifyDataSetChanged();
	}
	
	private void notifyDataSetChangedByVideo(){
		videoListView.setVisibility(videoItemList.size()>0?View.VISIBLE:View.GONE);
		videoAdapter.notifyDataSetChanged();
	}
	
	/***
	 * 删除音频对话框
	 */
	private void deleteAudioDialog(final View audioView){
		DialogUtil.showSimpleDialog(getContext(), getResources().getString(R.string.delete_alert),new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The index is looked up when the user confirms, not when the dialog opens,
				// because earlier deletions may have shifted positions. It depends on row order
				// matching audioItemList.
				int index=audioLayoutView.indexOfChild(audioView);
				Helper.log("viewIndex:"+index);
				
				//移除视图
				audioLayoutView.removeViewAt(index);
				//移除列表对应的item
				AudioItem mAudioItem=audioItemList.get(index);
				audioItemList.remove(index);
				notifyDataSetChangedByAudio();
				
				listener.onAudioItemDelete(mAudioItem);
			}
		});
	}
	
	/***
	 * 删除视频对话框
	 */
	private void deleteVideoDialog(final int position,final DynamicVideo videoItem){
		DialogUtil.showSimpleDialog(getContext(), getResources().getString(R.string.delete_alert),new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes by object rather than by the captured position, so shifts in the list
				// between the long press and confirmation do not remove the wrong video.
				videoItemList.remove(videoItem);
				notifyDataSetChangedByVideo();
				
				listener.onVideoItemDelete(videoItem);
			}
		});
	}
	
	/***
	 * 时间选择监听
	 */
	private OnClickListener timeListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showDateDialog();
		}
	};
	
	private void showDateDialog(){
		String currentTime=timeValueView.getText().toString();
		// An empty label falls back to the current time so the picker opens on a sensible date.
		if(TextUtils.isEmpty(currentTime)){
			currentTime=DateFormat.date(System.currentTimeMillis());
		}
		
		DateSelectUtil.showDateDialog2(getContext(), timeFormat,currentTime, new DateSelectUtil.OnDateSelectListener() {
			
			@Override
			public void onDateSelected(String currentTime) {
				// Choices for which DateFormat.beforeTime returns true are discarded and the label
				// keeps its previous value.
				if(!DateFormat.beforeTime(timeFormat, currentTime)){
					formatSendTime(currentTime);
				}
			}
		});
	}
	
	private void formatSendTime(String currentTime){
		timeValueView.setText(currentTime);
	}
	
	/**
	 * 接口
	 */
	public interface IMediaWorkViewListener{
		/***
		 * 点击视频项
		 * @param videoItem 视频项信息
		 */
		void onClickVideoItem(DynamicVideo videoItem);
		/***
		 * 点击图片项
		 * @param canDel 是否可以删除
		 * @param position 位置
		 * @param imageList 图片列表
		 */
		void onClickImageItem(boolean canDel, int position, ArrayList<BaseImage> imageList);

		/***
		 * 音频项被删除
		 * @param mAudioItem 音频项
		 */
		void onAudioItemDelete(AudioItem mAudioItem);
		/***
		 * 视频项被删除
		 * @param videoItem 视频项
		 */
		void onVideoItemDelete(DynamicVideo videoItem);
	}
	
	public enum AudioStyle{
		WHITE,//白色样式
		LIGH_GREEN;//浅绿色样式
	}
}
