/*
 * Shows the details of one word, received as a Parcelable WordDetails extra. onCreate fills the
 * top bar, the word section and then each optional section. Each optional section and its
 * separator line are hidden when its content is empty. The video section appears only while the
 * network is online. Tapping it plays the video through VideoPlayActivity, preferring a local
 * file. The same broadcast is sent before the video starts and again when it returns.
 */
package com.norvetra.activity.word;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.io.File;

public class WordDetailsActivity extends Activity {
	private WordDetails wordDetails;
	/**
	 * Intent extra key, shared with WordActivity.onClick.
	 */
	public final static String WORD_DETAILS= "WordDetails";
	/**
	 * Request code passed to startPlayVideo and matched in onActivityResult.
	 */
	private static final int PLAY_VIDEO = 0;
	/**
	 * Kept as a field so the word text's click listener can reach it.
	 */
	private WAudioPlayView playView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_details);
		// Every init method below dereferences wordDetails without a null check, so the starting
		// intent must carry this extra.
		wordDetails = getIntent().getParcelableExtra(WORD_DETAILS);
		initTopbar();
		initWordLayout();
		initExampleLayout();
		initTipsSimilarLayout();
		initTipsLayout();
		initTipsPictureLayout();
		initTipsVideoLayout();
	}
	
	private void initTopbar(){
		TopBar topBar = (TopBar) findViewById(R.id.word_topbar);
		topBar.setTitle("单词详情");
		topBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {
			}
			
			@Override
			public void leftBtnClick() {
				WordDetailsActivity.this.finish();
			}
		});
	}
	
	private void initWordLayout(){
		playView = (WAudioPlayView) findViewById(R.id.word_audio_view);
		TextView wordView = (TextView) findViewById(R.id.word_content);
		TextView definitionView = (TextView) findViewById(R.id.word_definition);
		ImageView wordPreviewView = (ImageView) findViewById(R.id.word_preview_view);
		// WordParse always sets the word item, so getWord is non-null for cards built there.
		wordView.setText(wordDetails.getWord().getContent());
		definitionView.setText(wordDetails.getWord().getDefinition());
		
		playView.setAudioUrl(wordDetails.getWord().getAudioUrl());
		NorvetraImageLoader.getInstance().load(WordDetailsActivity.this,wordDetails.getExplainPicture(), wordPreviewView);

		wordView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//播放音频
				playView.onClick(playView);
			}
		});
	}
	
	private void initExampleLayout(){
		//例句布局
		View layout = findViewById(R.id.w_layout_example);
		//例句分隔线
		View lineLayout = findViewById(R.id.w_layout_example_line);
		WordItem wordExample = wordDetails.getExample();
		// WordParse always sets an example, but missing JSON fields become empty strings, so the
		// empty-content check is what hides the section in practice.
		if(wordExample == null || TextUtils.isEmpty(wordExample.getContent())){
			layout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.GONE);
		}else{
			WAudioPlayView examplePlayView = (WAudioPlayView) layout.findViewById(R.id.word_audio_view);
			TextView titleView = (TextView) layout.findViewById(R.id.w_tips_type_title);
			//无音频，显示则类别名称为“例句”
			if(TextUtils.isEmpty(wordExample.getAudioUrl())){
				examplePlayView.setVisibility(View.GONE);
				titleView.setVisibility(View.VISIBLE);
				titleView.setText("例句");
			}else{
				examplePlayView.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.GONE);
				examplePlayView.setAnimDrawable(R.drawable.word_vioce_playing_white_f1,R.drawable.word_vioce_playing_white_f2);
				examplePlayView.setAudioUrl(wordExample.getAudioUrl());
			}
			TextView contentView = (TextView) layout.findViewById(R.id.example_content_view);
			TextView definitionView = (TextView) layout.findViewById(R.id.example_definition_view);
			contentView.setText(wordExample.getContent());
			definitionView.setText(wordExample.getDefinition());
		}
	}
	
	private void initTipsLayout(){
		View layout = findViewById(R.id.w_layout_tips);
		View lineLayout = findViewById(R.id.w_layout_tips_line);
		// Several included layouts reuse the same child IDs, so lookups are scoped to this
		// section's layout rather than the whole activity.
		TextView typeView = (TextView) layout.findViewById(R.id.w_tips_type_title);
		TextView contentView = (TextView) layout.findViewById(R.id.w_tips_content);
		//tips
		if(TextUtils.isEmpty(wordDetails.getTips())){
			layout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.GONE);
		}else{
			// Set explicitly in both branches so the section's visibility depends only on its
			// content.
			layout.setVisibility(View.VISIBLE);
			lineLayout.setVisibility(View.VISIBLE);
			typeView.setText("Tips");
			contentView.setText(wordDetails.getTips());
		}
	}
	
	private void initTipsSimilarLayout(){
		View layout = findViewById(R.id.w_layout_tips_similar);
		View lineLayout = findViewById(R.id.w_layout_tips_similar_line);
		TextView typeView = (TextView) layout.findViewById(R.id.w_tips_type_title);
		TextView contentView = (TextView) layout.findViewById(R.id.w_tips_content);
		//similar
		if(TextUtils.isEmpty(wordDetails.getSimilarWord())){
			layout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.GONE);
		}else{
			layout.setVisibility(View.VISIBLE);
			lineLayout.setVisibility(View.VISIBLE);
			typeView.setText("易混");
			contentView.setText(wordDetails.getSimilarWord());
		}
	}
	
	private void initTipsPictureLayout(){
		View layout = findViewById(R.id.w_layout_tips_picture);
		View lineLayout = findViewById(R.id.w_layout_tips_picture_line);
		ImageView previewView = (ImageView) layout.findViewById(R.id.word_preview_view);
		
		//picture
		if(TextUtils.isEmpty(wordDetails.getTipsPicutre())){
			layout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.GONE);
		}else{
			layout.setVisibility(View.VISIBLE);
			lineLayout.setVisibility(View.VISIBLE);
			NorvetraImageLoader.getInstance().load(WordDetailsActivity.this,wordDetails.getTipsPicutre(), previewView);
		}
	}
	
	private void initTipsVideoLayout(){
		View layout = findViewById(R.id.w_layout_tips_video);
		// When offline the section is hidden whatever the URL, and no click listener is attached.
		if(!Helper.isNetworkOnline(this)){
			layout.setVisibility(View.GONE);
			findViewById(R.id.w_layout_tips_video_line).setVisibility(View.GONE);
		}else{
			View lineLayout = findViewById(R.id.w_layout_tips_video_line);
			ImageView previewView = (ImageView) layout.findViewById(R.id.video_preivew);
			//video
			if(TextUtils.isEmpty(wordDetails.getVideoUrl())){
				layout.setVisibility(View.GONE);
				lineLayout.setVisibility(View.GONE);
			}else{
				layout.setVisibility(View.VISIBLE);
				lineLayout.setVisibility(View.VISIBLE);
				NorvetraImageLoader.getInstance().load(WordDetailsActivity.this,wordDetails.getVideoCover(), previewView);
			}
			
			// Attached whenever online, even when the URL is empty and the section is hidden.
			layout.findViewById(R.id.video_preivew_layout).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					playVideo(wordDetails.getVideoUrl());
				}
			});
		}
	}
	
	/**
	 * Tries the path from Helper.formatVideoUrl as a local file. If nothing exists there, the
	 * original URL is passed to the player.
	 */
	private void playVideo(String videoUrl) {
		//发送音频临时播放结束广播
		sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
		//指向本地的视频文件
		String videoPath = Helper.formatVideoUrl(videoUrl);
		File file = new File(videoPath);
		if (!file.exists()) {
			videoPath = videoUrl;
		}
		
		VideoPlayActivity.startPlayVideo(WordDetailsActivity.this, PLAY_VIDEO, "", videoPath);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PLAY_VIDEO:
			// 视频播放返回后，发送音频临时播放结束广播
			sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
			break;
		default:
			break;
		}
	}
}
