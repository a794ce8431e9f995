/*
 * Runs a word quiz. It loads a stored word set by ID from WordManager, parses it into WordCards
 * with WordParse, and shows one card at a time in a template view picked by the card's template
 * code. Each template reports answers through the shared wordCardListener. A correct answer saves
 * the answer and moves to the next card, or opens the finish dialog after the last card. A wrong
 * answer saves the answer and keeps the same card. Moving between cards slides the old view out
 * and the new one in, and the old view is removed when the in-animation ends.
 */
package com.norvetra.activity.word;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvetra.activity.word.download.WordManager;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WordActivity extends Activity implements View.OnClickListener {
	/**
	 * Stays null when the stored message is empty or fails to parse, which is why onClick checks
	 * it before use.
	 */
	private ArrayList<WordCard> wordCards;
	private FrameLayout cardParentLayout;
	private FrameLayout.LayoutParams parentParams;
	/**
	 * Index into wordCards of the card on screen. After the last answer it is set back to the last
	 * index, so it always stays a valid index once cards exist.
	 */
	private int viewPosition = 0;
	private TextView courseView;
	private String wordID;
	/**
	 * Template for the current card, replaced on each getWordCardTemplate call. Its content view
	 * becomes outAnimView when the next card is shown.
	 */
	private WBaseTemplate tempTemplateLayout;
	private Animation inAnimation;
	private Animation outAnimation;
	/**
	 * Puts the ID under "WordID", the same key onCreate reads back.
	 */
	public static void startWordActivity(Activity mActivity, String wordID) {
		Bundle mBundle = new Bundle();
		mBundle.putString("WordID", wordID);
		IntentUtil.start_activity(mActivity, WordActivity.class, mBundle);
	}

	/**
	 * 回调的监听
	 */
	WordCardListener wordCardListener = new WordCardListener() {
		
		@Override
		void onAnswerCorrent() {
			// Read before viewPosition is incremented, so the answer is saved on the card that was
			// just answered.
			WordCard tempCard = wordCards.get(viewPosition);
			//保存答案
			tempCard.setAnswerValueStu((ArrayList<Integer>) tempTemplateLayout.getAnswerList().clone());
			System.out.println("StudyAnswer:"+tempCard.getAnswerValueStu());
			//显示第几道题
			viewPosition ++;
			// Example: with 5 cards, answering index 4 makes viewPosition 5, which is not less
			// than 5. It is set back to 4 and the finish dialog opens instead of loading a card.
			if(viewPosition >= wordCards.size()){
				viewPosition = viewPosition - 1;
				//显示保存记录的对话框
				showSaveRecordDialog();
			}else{
				//下一道题
				WordCard mWordCard = wordCards.get(viewPosition);
				getWordCardTemplate(mWordCard);
			}
		}
		
		@Override
		void onAnswerError() {
			// viewPosition does not change here, so the same card stays on screen. The template's
			// list itself is stored on the card, not a copy.
			WordCard tempCard = wordCards.get(viewPosition);
			//保存答案
			tempCard.setAnswerValueStu(tempTemplateLayout.getAnswerList());
			tempTemplateLayout.hideAnswerView();
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word);
		// Must match the key used by startWordActivity.
		wordID = getIntent().getStringExtra("WordID");
		TopBar topBar = (TopBar) findViewById(R.id.word_topbar);
		topBar.setTitle("快乐单词");
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
			}

			@Override
			public void leftBtnClick() {
				// Goes through onBackPressed so that leaving mid-quiz still asks for confirmation.
				onBackPressed();
			}
		});
		courseView = (TextView) findViewById(R.id.course_view);
		findViewById(R.id.word_details_view).setOnClickListener(this);
		cardParentLayout = (FrameLayout) findViewById(R.id.card_layout);
		parentParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// One shared params object is used for every card view, each placed 34dp below the top of
		// the card layout.
		parentParams.setMargins(0, Helper.dip2px(this, 34), 0, 0);
		outAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_left_out);
		inAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_in);
		// The in-animation's end listener removes the old view after about 300 ms, so the old view
		// slides for only about that long of its 1000 ms before removeOldAnim cancels it.
		outAnimation.setDuration(1000);
		inAnimation.setDuration(300);
		inAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				//移除旧的动画界面
				removeOldAnim();
			}
		});
		String msg = WordManager.getInstance().getWordByID(wordID);
		// An empty or missing stored message leaves wordCards null and shows no card.
		if(!TextUtils.isEmpty(msg)){
			try {
				wordCards = WordParse.parseWordList(new JSONObject(msg));
				// Only the first card is shown here. Later cards are shown by wordCardListener
				// after each correct answer.
				if(wordCards.size() >= 1){
					WordCard mWordCard = wordCards.get(viewPosition);
					getWordCardTemplate(mWordCard);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

	}
	
	
	/**
	 * The previous card's view while it slides out. Null when no old view is waiting to be
	 * removed.
	 */
	View outAnimView;
	
	/**
	 * Runs when the in-animation ends. Clearing outAnimView afterwards makes any repeated call do
	 * nothing.
	 */
	private void removeOldAnim(){
		//移除旧的动画布局
		if(outAnimView != null){
			outAnimView.clearAnimation();
			outAnimation.cancel();
			cardParentLayout.removeView(outAnimView);
			outAnimView = null;
			
		}
	}
	
	private void getWordCardTemplate(WordCard mWordCard){
		//播放布局切换动画
		if(tempTemplateLayout != null && tempTemplateLayout.getContentView() != null){
			outAnimView = tempTemplateLayout.getContentView();
			outAnimView.startAnimation(outAnimation);
		}
		//显示第几道题
		SpannableStringBuilder builder = new SpannableStringBuilder((viewPosition+1)+"/"+wordCards.size());
		ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.word_selected_color));
		// The whole current number is coloured: "3/10" colours "3", and "12/20" colours "12".
		builder.setSpan(redSpan, 0, String.valueOf(viewPosition+1).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		courseView.setText(builder);

		// Picks one of four template classes by comparing the card's code with the WTemplateType
		// values.
		if(mWordCard.getTemplateCode() == WTemplateType.WORD_IMAGE.value){
			tempTemplateLayout = new WTemplate1(LayoutInflater.from(this).inflate(R.layout.word_template_1, null));
		}else if(mWordCard.getTemplateCode() == WTemplateType.WORD_DEFINITION.value){
			tempTemplateLayout = new WTemplate2(LayoutInflater.from(this).inflate(R.layout.word_template_2, null));
		}else if(mWordCard.getTemplateCode() == WTemplateType.AUDIO_DEFINITION.value){
			tempTemplateLayout = new WTemplate3(LayoutInflater.from(this).inflate(R.layout.word_template_3, null));
		}else if(mWordCard.getTemplateCode() == WTemplateType.WORD_SPELL.value){
			tempTemplateLayout = new WTemplate4(LayoutInflater.from(this).inflate(R.layout.word_template_4, null));
		}
		tempTemplateLayout.getContentView().setId(viewPosition);
		// Called with the word set ID before initValue and before the view is added.
		WordManager.getInstance().formatWordCard(wordID,mWordCard);
		tempTemplateLayout.initValue(mWordCard,wordCardListener);
		// Added while the old view is still in the FrameLayout. As the later child, the new view
		// is drawn above it until removeOldAnim runs.
		cardParentLayout.addView(tempTemplateLayout.getContentView(), parentParams);
		tempTemplateLayout.getContentView().startAnimation(inAnimation);
	}
	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.word_details_view) {
			if (wordCards == null || wordCards.isEmpty()) {
				return;
			}
			// Opens details for the card currently on screen, which after the final answer is the
			// last card.
			WordCard mWordCard = wordCards.get(viewPosition);
			WordDetails wordDetails = mWordCard.getWordItem();
			Bundle bundle = new Bundle();
			// Passed as a Parcelable under WordDetailsActivity.WORD_DETAILS, the key that activity
			// reads.
			bundle.putParcelable(WordDetailsActivity.WORD_DETAILS, wordDetails);
			IntentUtil.start_activity(this, WordDetailsActivity.class, bundle);
		}
	}

	@Override
	public void onBackPressed() {
		// 第1题按返回，退出
		if (viewPosition == 0) {
			super.onBackPressed();
		} else {
			//提示未完成,测试未完成，退出后，成绩无法保存。
			DialogUtil.showSimpleSureDialog(WordActivity.this, "测试未完成，退出后，成绩无法保存", "确认退出", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					WordActivity.this.finish();
				}
			});
		}
	}

	/**
	 * Both buttons dismiss the dialog and finish the activity. The save button also prints each
	 * card's template code and saved answer. The dialog cannot be cancelled by back or an outside
	 * touch, so one of the two buttons must be pressed.
	 */
	private void showSaveRecordDialog() {
		final Dialog mDialog = new Dialog(this, R.style.myDialog);
		final View view = LayoutInflater.from(this).inflate(
				R.layout.word_study_finish, null);
		view.findViewById(R.id.pic_delete_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						finish();
					}
				});
		view.findViewById(R.id.pic_save_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						finish();
						//打印答案
						for(WordCard w: wordCards){
							System.out.println("Template:"+w.getTemplateCode()+", StudyAnswer:"+w.getAnswerValueStu());
						}
					}
				});
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setContentView(view);

		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams param = dialogWindow.getAttributes();
		// Dialog width is the screen width minus 50dp. For example, on a 1080 px screen where 50dp
		// converts to 150 px, the width is 930 px.
		int pad = DeviceUtil.getDisplayWidth(this) - Helper.dip2px(this, 50);
		param.width = pad;
		param.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(param);
		mDialog.show();
	}

}
