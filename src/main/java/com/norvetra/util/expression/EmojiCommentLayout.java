/*
 * Builds a comment input bar from a text field, send, plus, emoji and record buttons, and a
 * FuncLayout panel below it. The emoji grid is always added as panel 1; a function panel (2) and a
 * record panel (3) are added only when callers supply them. Whether send or plus shows depends on
 * the text and on whether a function panel exists. The panel height is stored in the "keyboard"
 * SharedPreferences, with 235dp as the default. Soft-keyboard callbacks from FuncLayout decide
 * whether the panel stays visible, and the back key collapses an open panel.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvetra.util.Helper;
import com.ihimee.chs.R;

public class EmojiCommentLayout extends LinearLayout implements View.OnClickListener, FuncLayout.OnFuncChangeListener, FuncLayout.OnFuncKeyBoardListener{

	private FuncLayout funcLayout;
	private View contentLayout;
	private EditText editText;
	private Button sendBtn;
	private ImageView emojiBtn;
	private ImageView plusBtn;
	private EmojiContainer emojiContainer;
	private FunctionContainer functionContainer;
	private Recordcontainer recordContainer;
	private ImageView mRecordModelBtn;
	private ImageView mRecordTagBtn;
	/**
	 * Keys identifying each panel inside funcLayout. toggleFuncView passes them through.
	 */
	private static final int EMOJI_LAYOUT = 1;
    private static final int FUNCTION_LAYOUT = 2;
    private static final int RECORD_LAYOUT = 3;
    /**
     * Set to true by OnFuncPop and false by OnFuncClose. It is passed to funcLayout.toggleFuncView
     * so that it knows whether the soft keyboard is up.
     */
    private boolean isSoftKeyboardPop = false;
	public EmojiCommentLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
		initView();
	}
	
	public EmojiCommentLayout(Context context) {
		super(context);
		initView();
	}
	
	/**
	 * The emoji panel is added and all panels are then hidden. resetInitLayout runs while
	 * recordContainer is still null, so both record buttons start hidden. updateFunctionHeight(0)
	 * loads the stored height.
	 */
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.emoji_comment_layout, this);
		contentLayout = findViewById(R.id.content_layout);
		funcLayout = (FuncLayout) findViewById(R.id.fun_layout);
		editText  = (EditText) findViewById(R.id.text_content_edit);
		sendBtn = (Button) findViewById(R.id.send_text_btn);
		emojiBtn = (ImageView) findViewById(R.id.emoji_model_btn);
		plusBtn = (ImageView) findViewById(R.id.plus_btn);
		mRecordModelBtn = (ImageView) findViewById(R.id.record_model_btn);
		mRecordTagBtn = (ImageView) findViewById(R.id.record_tag_btn);
		mRecordModelBtn.setOnClickListener(this);
		mRecordTagBtn.setOnClickListener(this);
		emojiBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		plusBtn.setOnClickListener(this);
		emojiContainer  = new EmojiContainer(getContext()); 
		funcLayout.addFuncView(EMOJI_LAYOUT, emojiContainer);
		funcLayout.hideAllFuncView(); 
		emojiContainer.onEmojiClick(mOnEmojiClickListener);
		editText.addTextChangedListener(textWatcherListener);
		// Returning false lets the EditText still handle the touch itself; the listener only
		// refreshes the send and plus buttons.
		editText.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTextChange();
				return false;
			}
		});
		resetInitLayout();
		updateFunctionHeight(0);
	}
	
	/**
	 * A null container is ignored. Otherwise, resetInitLayout runs again so the record mode button
	 * becomes visible.
	 */
	public void addRecordLayout(Recordcontainer mRecordcontainer){
		if (mRecordcontainer!=null) {
			this.recordContainer = mRecordcontainer;
			funcLayout.addFuncView(RECORD_LAYOUT, recordContainer); 
			resetInitLayout();
		}
	}
	
	/**
	 * Once a function container is added, an empty field shows plus instead of send.
	 */
	public void addFunctionLayout(FunctionContainer mFunctionContainer){
		if (mFunctionContainer!=null) {
			this.functionContainer = mFunctionContainer;
			funcLayout.addFuncView(FUNCTION_LAYOUT, functionContainer); 
			resetInitLayout();
		}
	}
	
	public void setEditTextHint(String hintStr){
		editText.setHint(hintStr);
	}
	
	/**
	 * The record tag button is always hidden here. The record mode button shows only if a record
	 * container was added.
	 */
	private void resetInitLayout(){
		mRecordTagBtn.setVisibility(GONE);
		if (recordContainer == null) {
			mRecordModelBtn.setVisibility(GONE);
		}else{
			mRecordModelBtn.setVisibility(VISIBLE);
		}
		onTextChange();
	}
	
	
	/**
	 * A height of 0 means the stored or default height is used. The panel is resized and the value
	 * saved only when it differs from funcLayout.mHeight, so an unchanged height writes nothing.
	 */
	public void updateFunctionHeight(int height){
		if (height==0) {
			height = getKeyboardHeight();
		}
		if (funcLayout.mHeight!=height) {
			funcLayout.updateHeight(height);
			saveKeyboardHeight(height);
		}
	}
	
	private IEmojiListener mIEmojiListener;
	
	public	interface IEmojiListener{
		public void onSendText(String text);
	}
	
	public void addEmojiListener(IEmojiListener mIEmojiListener){
		this.mIEmojiListener = mIEmojiListener;
	}
	
	public void requestFocusByEditText(){
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		Helper.showInputMethod(editText);
	}
	
	TextWatcher textWatcherListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
		}
		
		@Override
		public void afterTextChanged(Editable text) {
			// The text is reformatted in place through EmojiUtil at the field's text size, and
			// then the send and plus buttons are updated.
			EmojiUtil.getInstance(getContext()).formatEditView(editText.getText(), editText.getTextSize());
			onTextChange();
		}
	};
	
	
	
	private void saveKeyboardHeight(int height){
		SharedPreferences spf = getContext().getSharedPreferences("keyboard",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt("height", height);
		editor.commit();
	}
	
	private int getKeyboardHeight(){
		SharedPreferences spf = getContext().getSharedPreferences("keyboard",Context.MODE_PRIVATE);
		int height = spf.getInt("height", 0);
		// A stored 0 means nothing has been saved yet, so 235dp is converted to pixels instead.
		if (height==0) {
			height = Helper.dip2px(getContext(), 235);
		}
		return height;
	}

	@Override
	public void OnFuncPop(int height) {
		isSoftKeyboardPop = true;
		// Opening the soft keyboard marks it as up and makes the panel container visible.
		funcLayout.setVisibility(true); 
	}

	@Override
	public void OnFuncClose() {
		isSoftKeyboardPop = false;
		// Integer.MIN_VALUE means no function view is selected
		if (funcLayout.getCurrentFuncKey()==Integer.MIN_VALUE) { 
            // The container is hidden only when no panel is selected. A selected panel stays
            // visible after the keyboard closes.
            funcLayout.setVisibility(false);
        }
		
	}

	@Override
	public void onFuncChange(int key) {
		
	}

	@Override
	public void onClick(View view) {
		// Both record buttons share one toggle. If the tag button is showing (voice mode), the bar
		// returns to text with the emoji panel; otherwise it enters voice mode with the record
		// panel.
		switch (view.getId()) {
		case R.id.record_model_btn:
		case R.id.record_tag_btn:
			if (mRecordTagBtn.isShown()) {
				hideVoice();
				toggleFuncView(EMOJI_LAYOUT);
			}else{
				showVoice();
				toggleFuncView(RECORD_LAYOUT);
			}
			break;
		case R.id.emoji_model_btn:
			toggleFuncView(EMOJI_LAYOUT);
			break;
		case R.id.send_text_btn:
			String text = editText.getText().toString();
			// Sending needs both a listener and non-empty text. The field is cleared before the
			// callback runs, and the listener gets the text read beforehand.
			if (mIEmojiListener!=null&&!TextUtils.isEmpty(text)) {
				editText.setText("");
				mIEmojiListener.onSendText(text);
			}
			break;
		case R.id.plus_btn:
			toggleFuncView(FUNCTION_LAYOUT);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Voice mode hides the text row and the send and plus buttons. It shows the tag button with a
	 * down arrow, and the mode button switches to a keyboard icon for returning to text.
	 */
	private void showVoice(){
		sendBtn.setVisibility(GONE);
		plusBtn.setVisibility(GONE);
		contentLayout.setVisibility(GONE);
		mRecordTagBtn.setVisibility(VISIBLE);
		mRecordTagBtn.setImageResource(R.drawable.aio_arrowdown_nor);
		mRecordModelBtn.setImageResource(R.drawable.comment_setmode_keyboard_btn_normal);
	}
	
	private void hideVoice(){
		// onTextChange runs first, so send and plus come back in the state that matches the
		// current text.
		onTextChange();
		contentLayout.setVisibility(VISIBLE);
		mRecordTagBtn.setVisibility(GONE);
		mRecordModelBtn.setImageResource(R.drawable.comment_setmode_voice_btn_normal);
	}
	
	/**
	 * Hides the soft keyboard, leaves voice mode and closes every panel.
	 */
	public void reset(){
		Helper.hideInputMethod(editText);
		hideVoice();
		funcLayout.hideAllFuncView();
	}
	
	public boolean isFunShown() {
        return funcLayout.isShown();
    }
	
	 @Override
	    public boolean dispatchKeyEvent(KeyEvent event) {
	        switch (event.getKeyCode()) {
	            case KeyEvent.KEYCODE_BACK:
	                // Back is consumed only while the panel is shown. Otherwise it falls through
	                // to default, which hands it to super.
	                if (isFunShown()) {
	                	reset();
	                    return true;
	                }
	            default:
	                return super.dispatchKeyEvent(event);
	        }
	    }

	
	protected void toggleFuncView(int key) {
        funcLayout.toggleFuncView(key, isSoftKeyboardPop, editText);
        if (key==EMOJI_LAYOUT) {
        	// Opening the emoji panel focuses the field so that clicked emoji go into it.
        	editText.requestFocus();
		}
    }
	
	private void onTextChange(){
		String msg = editText.getText().toString();
		// Empty field with no function panel: send shows. Empty field with a function panel: plus
		// shows. Any text: send shows and plus is hidden.
		if (TextUtils.isEmpty(msg)) {
			sendBtn.setVisibility(functionContainer==null?VISIBLE:GONE);
			plusBtn.setVisibility(functionContainer==null?GONE:VISIBLE);
		} else {
			sendBtn.setVisibility(VISIBLE);
			plusBtn.setVisibility(GONE);
		}
	}
	
	
	EmojiContainer.OnEmojiClickListener mOnEmojiClickListener = new EmojiContainer.OnEmojiClickListener() {
		@Override
		public void onEmojiClick(EmojiItem mFaceItem) {
			
			String faceStr = mFaceItem.getKey();
			// The item whose key is the literal "[删除]" acts as backspace instead of inserting
			// text.
			boolean isDelete = faceStr.equals("[删除]");
			if (isDelete) {
				// A synthetic KEYCODE_DEL event flagged as coming from the soft keyboard is
				// dispatched, so the field handles it like a delete key press.
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0,0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
				editText.dispatchKeyEvent(event);
			}else{
				int index = editText.getSelectionStart();
				Editable edit = editText.getEditableText();
				// With no cursor (-1) or the cursor at the end, the emoji key is appended.
				// Otherwise it is inserted at the cursor: for "ab" with the cursor at 1, "[x]"
				// gives "a[x]b".
				if (index < 0 || index >= edit.length()) {
					edit.append(faceStr);
				} else {
					edit.insert(index, faceStr);
				}
			}
		}
	};
	

}
