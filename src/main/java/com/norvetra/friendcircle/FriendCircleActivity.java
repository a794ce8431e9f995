/*
 * Hosts the WndGroupDynamic fragment that lists dynamics and sets up the top bar around it
 * according to the launch extras. A non-zero dynamic id shows one dynamic's details, and a
 * positive user id shows that user's dynamics. Otherwise, tapping the title opens a class filter
 * and the right button offers three editors for a new dynamic. The chosen class id is kept in
 * classid and passed to each editor, and a dynamic returned by an editor is handed to the
 * fragment.
 */
package com.norvetra.friendcircle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.base.model.ClassItem;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class FriendCircleActivity extends BaseFragmentActivity {

	private TopBar mTopBar;
	/**
	 * This is the extra key under which an editor returns the created DynamicItem to
	 * onActivityResult.
	 */
	public static final String DYNAMIC_LIFO = "com.ihimee.dynamic.FriendCircleActivity";
	public static final String TITLE = "Title";
	public static final String USER_ID = "user_id";
	public static final String DYNAMIC_ID = "dynamic_id";

	private static final int REQUEST_CREATE_DYNAMIC = 101;

	private String mTitle;
	private int dynamicId;
	private  int userId;
	/**
	 * This is the class chosen in the filter dialog. It is null until a choice is made and empty
	 * after choosing all classes; in both cases the editors get no classid extra.
	 */
	private String classid;
	private WndGroupDynamic mWndGroupDynamic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jx_friend_cricle_activity);
		// Without extras, userId and dynamicId stay 0 and mTitle stays null, which selects the
		// class-filter mode in initTopBar.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			userId = b.getInt(USER_ID, 0);
			mTitle = b.getString(TITLE);
			dynamicId = b.getInt(DYNAMIC_ID);
		}
		initTopBar();
		startFragment();
	}

	private void initTopBar() {
		mTopBar = (TopBar) findViewById(R.id.friend_cricle_topbar);
		// The add button is set first and hidden again in the two read-only modes. dynamicId is
		// checked before userId, so it wins when both are given.
		mTopBar.setRightBackground(R.drawable.navigationbar_add);
		if (dynamicId != 0) { //显示的某条动态详情
			mTopBar.setTitle(getString(R.string.jx_details));
			mTopBar.setRightVisible(false);
		} else if (userId > 0) {
			mTopBar.setTitle(mTitle);
			mTopBar.setRightVisible(false);
		} else {
			initChangeClassMenu();
			// An empty title leaves the bar's title unchanged.
			if (!TextUtils.isEmpty(mTitle)) {
				mTopBar.setTitle(mTitle);
			}
		}
		
		mTopBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {
                showSelectDialog();
            }

            @Override
            public void leftBtnClick() {
                onBackPressed();
            }
        });
	}
	
	private void initChangeClassMenu() {
		mTopBar.getTitleView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMenuDialog();
			}
		});
	}
	
	private void showMenuDialog() {
		final ArrayList<ClassItem> itemList = getPerson().getClassList();
		// With one class or none, tapping the title does nothing. With two classes the arrays have
		// three slots: slot 0 pairs an empty id with the all-classes label, and slots 1 and 2 pair
		// each class id with its name. A dialog position therefore indexes both arrays.
		if (itemList.size() > 1) {
			final String[] items = new String[itemList.size() + 1];
			final String[] classValues = new String[itemList.size() + 1];
			items[0] = "";
			classValues[0] = getString(R.string.select_all_class_str);
			for (int i = 0; i < itemList.size(); i++) {
				ClassItem item = itemList.get(i);
				items[i + 1] = item.getId();
				classValues[i + 1] = item.getName();
			}
			
			DialogUtil.showListDialog(this, "", classValues, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Choosing all classes restores the launch title, and its empty id is still
					// stored in classid and passed to the fragment.
					if (TextUtils.isEmpty(items[position])) {
						mTopBar.setTitle(mTitle);
					} else {
						mTopBar.setTitle(classValues[position]);
					}
					classid = items[position];
					mWndGroupDynamic.loadDynamicForClass(items[position]);
				}});
		}
	}

	private void startFragment() {
		// The fragment reference is kept because startLoadAnimation, the class filter and
		// onActivityResult all call into it.
		mWndGroupDynamic = WndGroupDynamic.getInstance(mTitle, userId,dynamicId);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.friend_cricle_content, mWndGroupDynamic);
		// The back stack entry does not affect Back here, because onBackPressed finishes the
		// activity directly.
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	protected void startLoadAnimation() {
		// Relies on startFragment having run in onCreate, since mWndGroupDynamic is null before
		// that.
		mWndGroupDynamic.startLoadAnimation();
	}

	private void showSelectDialog() {
		DialogUtil.showListDialog(this, "",
				getResources().getStringArray(R.array.add_dynamic_title),
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions follow the add_dynamic_title array: 0 opens the image-and-text
						// editor, 1 opens the video editor, and any other position opens the
						// text-only editor.
						if (position == 0) {
							startImageAndText();
						} else if (position == 1){
							startVideo();
						} else {
							startText();
						}
					}
		});
	}


	private void startImageAndText() {
		Bundle bundle = new Bundle();
		// The editor receives the class id only when a specific class is selected.
		if (!TextUtils.isEmpty(classid)) {
			bundle.putString("classid", classid);
		}
		IntentUtil.start_activity(this, WndGroupDynamicEditor.class, REQUEST_CREATE_DYNAMIC, bundle);
	}

	private void startVideo() {
		Bundle bundle = new Bundle();
		if (!TextUtils.isEmpty(classid)) {
			bundle.putString("classid", classid);
		}
		IntentUtil.start_activity(this, WndGroupDynamicVideoEditor.class, REQUEST_CREATE_DYNAMIC, bundle);
	}
	
	private void startText() {
		Bundle bundle = new Bundle();
		if (!TextUtils.isEmpty(classid)) {
			bundle.putString("classid", classid);
		}
		IntentUtil.start_activity(this, WndGroupDynamicTextEditor.class, REQUEST_CREATE_DYNAMIC, bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from one of the three editors adds the new dynamic to the
		// fragment; other results are ignored.
		if (requestCode == REQUEST_CREATE_DYNAMIC && resultCode == RESULT_OK) {
			DynamicItem item = data.getParcelableExtra(DYNAMIC_LIFO);
			mWndGroupDynamic.addDynamic(item);
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
