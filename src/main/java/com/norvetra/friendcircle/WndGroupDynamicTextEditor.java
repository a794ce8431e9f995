/*
 * Runs the screen for writing a text dynamic and choosing the classes that may see it, and serves
 * as the base that the image and video editors extend. onCreate builds the layout and wires the
 * class list, select-all row and top bar; main fills the class list from the current user.
 * Publishing goes through createDynamic, which checks the class choice and text, asks the
 * getDynamicItem hook for the typed item, fills in author, time and visible range, stores it in
 * the local FriendCache and returns it as the activity result. getDynamicType and giveUpContext
 * are the other hooks subclasses override to change the empty-text check and the back-press
 * prompt.
 */
package com.norvetra.friendcircle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.ClassItem;
import com.norvetra.friendcircle.database.FriendCache;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.friendcircle.model.SelectClassAdapter;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.view.NonScrollableListView;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * 新建文字动态
 */
public class WndGroupDynamicTextEditor extends BaseActivity {

	private EditText contentTxt;// 文本内容
	private NonScrollableListView listView;
	private SelectClassAdapter classAdapter;
	/**
	 * Same order as the adapter rows, so a clicked list position indexes straight into it.
	 */
	private ArrayList<ClassItem> classListData;
	private ImageView checkBox;
	private TextView checkTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_create_text);
		listView = (NonScrollableListView) findViewById(R.id.class_listview);
		contentTxt = (EditText) findViewById(R.id.write_edittext);

		// Restores typed text after recreation; the key matches the one written in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			String msg = savedInstanceState.getString("DynamicText");
			contentTxt.setText(msg);
		}

		initViewListener();
		initTopBar();
	}

	@Override
	protected void main() {
		classListData = getPerson().getClassList();
		classAdapter = new SelectClassAdapter(classListData);

		// An optional class id from the caller is added to the selection before selectAll is
		// called.
		String classid = getIntent().getStringExtra("classid");
		if (!TextUtils.isEmpty(classid)) {
			classAdapter.addClassId(classid);
		}

		listView.setAdapter(classAdapter);
		classAdapter.selectAll();
		classAdapter.notifyDataSetChanged();
		resetSelectBtnState();

		// With no classes, the list and its section are hidden and publishing skips the class
		// check.
		listView.setVisibility(classListData.size() == 0 ? View.GONE: View.VISIBLE);
		findViewById(R.id.select_class_layout).setVisibility(
				classListData.size() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("DynamicText", contentTxt.getText().toString());
	}

	// 初始化顶部栏
	private void initTopBar() {
		TopBar myTopBar = (TopBar) findViewById(R.id.create_dynamic_topbar);
		myTopBar.setRightBtnText(R.string.release_str);
		myTopBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void leftBtnClick() {
				onBackPressed();
			}

			@Override
			public void rightBtnClick() {
				createDynamic();
			}
		});
	}

	private void initViewListener() {
		checkBox = (ImageView) findViewById(R.id.select_all_btn);
		checkTV = (TextView) findViewById(R.id.select_all_tv);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ClassItem mClassItem = classListData.get(position);
				// Clicking a row toggles its id in the adapter's selection, then the select-all
				// control and rows are redrawn.
				boolean checked = classAdapter.getClassIds().contains(mClassItem.getId());
				if (checked) {
					classAdapter.removeClassId(mClassItem.getId());
				} else {
					classAdapter.addClassId(mClassItem.getId());
				}
				resetSelectBtnState();
				classAdapter.notifyDataSetChanged();
			}
		});

		// 使得Scrollview支持EditView
		contentTxt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the scrolling parent from taking the touch so the text box can scroll
				// itself; it is released again on ACTION_UP or ACTION_CANCEL.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				case MotionEvent.ACTION_MOVE:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				}
				// Returning false leaves the event to the EditText for cursor and selection
				// handling.
				return false;
			}
		});

		findViewById(R.id.select_all_layout).setOnClickListener(
				selectAllListener);
	}

	View.OnClickListener selectAllListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggles: when every class is selected all are cleared, otherwise all are selected.
			if (classAdapter.getSelectCount() == classListData.size()) {
				classAdapter.removeAll();
			} else {
				classAdapter.selectAll();
			}
			resetSelectBtnState();
			classAdapter.notifyDataSetChanged();
		}
	};

	private void resetSelectBtnState() {
		// The box shows checked once the selected count reaches the class count; with no classes,
		// 0 is not below 0, so it shows the checked state.
		if (classAdapter.getSelectCount() < classListData.size()) {
			checkBox.setImageResource(R.drawable.checkbox_normal);
			checkTV.setText(R.string.select_all);
		} else {
			checkBox.setImageResource(R.drawable.checkbox_select);
			checkTV.setText(R.string.select_all_cancel);
		}
	}

	// 组装并创建动态
	private void createDynamic() {
		StringBuilder selectClassStr = new StringBuilder();
		final int size = classListData.size();

		ArrayList<String> ids = classAdapter.getClassIds();
		// Each id is followed by a comma, e.g. ids 3 and 7 give "3,7,"; the trailing comma is cut
		// below.
		for (String id : ids) {
			selectClassStr.append(id);
			selectClassStr.append(",");
		}
		// When classes exist, at least one must be chosen and the last comma is removed, leaving
		// "3,7"; with no classes the string is kept as built.
		if (size >= 1) {
			if (ids.size() == 0) {
				Helper.toast(this, getString(R.string.select_class_alert));
				return;
			}
			selectClassStr.deleteCharAt(selectClassStr.length() - 1);
		}

		String content = contentTxt.getText().toString().trim();
		content = Helper.formatSendMessage(content);
		// Empty text blocks only a text dynamic; image and video dynamics may be posted without
		// text.
		if (TextUtils.isEmpty(content) && getDynamicType() == DynamicType.TEXT) {
			Helper.toast(this, getString(R.string.jx_context_empty));
		} else {
			String time = Helper.getCurrentTime("yyyy-MM-dd HH:mm:ss");
			// A null item means the subclass found nothing to post and has already warned, so the
			// editor stays open.
			DynamicItem dynamic = getDynamicItem();
			if (dynamic != null) {
				dynamic.setUserID(Integer.valueOf(getPerson().getId()));
				dynamic.setNickName(getPerson().getNickName());
				dynamic.setCreateLocation("");
				dynamic.setContent(content);
				dynamic.setCreateTime(time);
				dynamic.setVisibleRange(selectClassStr.toString());

				// 存入本地
				FriendCache friendCache = new FriendCache(this, getPerson()
						.getId());
				// The id comes from the cache's getMinDynamicId before the item is added, and the
				// same cache is closed after the insert.
				int minDynamicId = friendCache.getMinDynamicId();
				dynamic.setDynamicID(minDynamicId);

				friendCache.addDynamic(dynamic);
				friendCache.close();

				Intent mIntent = new Intent();
				// The caller receives the new item under this key together with RESULT_OK.
				mIntent.putExtra("com.ihimee.dynamic.FriendCircleActivity", dynamic);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		}
	}

	/**
	 * Hook for subclasses: the base returns a bare text item, while subclasses may return null to
	 * abort publishing.
	 */
	protected DynamicItem getDynamicItem() {
		DynamicItem mDynamicItem = new DynamicItem();
		mDynamicItem.setType(DynamicType.TEXT.value);
		return mDynamicItem;
	}

	/**
	 * True when there is non-blank text, in which case back asks before discarding.
	 */
	protected boolean giveUpContext() {
		String content = contentTxt.getText().toString().trim();
		return !TextUtils.isEmpty(content);
	}

	protected DynamicType getDynamicType() {
		return DynamicType.TEXT;
	}

	private void clearResult() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		// On confirm the editor finishes with RESULT_CANCELED; the other button does nothing, so
		// the editor stays open.
		if (giveUpContext()) {
			DialogUtil.showSureDialog(this,
					getString(R.string.jx_lose_dynamic),
					new DialogUtil.AlertDialogListener() {

						@Override
						public void onSureClick() {
							clearResult();
						}

						@Override
						public void onClearClick() {
						}
					});
		} else {
			super.onBackPressed();
		}
	}
}
