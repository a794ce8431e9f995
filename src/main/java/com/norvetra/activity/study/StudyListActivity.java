/*
 * Hosts a study item list in a StudyFragment2 under a top bar, or sends homework items straight to
 * the media homework screen. The item id, type and title come from saved state or from the intent
 * that openActivity builds. The fragment's refresh listener stores the homework mode the server
 * reports and shows or hides the top bar's right button to match. The right button then opens a
 * choice dialog or a web page, depending on that mode.
 */
package com.norvetra.activity.study;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.norvetra.WebActivity;
import com.norvetra.activity.study.model.StudyItemType;
import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.homework.WAssignMediaWorkActivity;
import com.norvetra.homework.WMediaWorkActivity;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

public class StudyListActivity extends BaseFragmentActivity{
	/**
	 * Holds -1 when the intent carries no "itemType" extra. It is passed to the fragment as a
	 * string, e.g. 5 becomes "5".
	 */
	private int     itemType;
	private String  itemId;
	private String  title;
	private StudyFragment2 studyFragment;
	public static void openActivity(Activity activity, String itemId, int type,String title){
	    Bundle bundle = new Bundle();
	    // Homework items never reach this activity: they go to WMediaWorkActivity under
	    // "work_id"/"work_title" keys, not the keys onCreate reads.
	    if(type == StudyItemType.HOMEWORK.value){
	        bundle.putString("work_id", itemId);
	        bundle.putString("work_title", title);
	        IntentUtil.start_activity(activity, WMediaWorkActivity.class, bundle);
	    }else{
    		bundle.putString("itemId", itemId);
    		bundle.putInt("itemType", type);
    		bundle.putString("Title", title);
    		IntentUtil.start_activity(activity, StudyListActivity.class, bundle);
	    }
	}
	private TopBar mTopBar;
	/**
	 * Starts at 0, which equals StudyMainFragment2.HOMEWORK_DISABLE, so the right button does
	 * nothing until the first successful refresh sets a mode.
	 */
	private int homeworkType = 0;
	protected void onCreate(android.os.Bundle mBundle) {
		super.onCreate(mBundle);
		// Saved state takes precedence over the intent. Its keys must match those written in
		// onSaveInstanceState.
		if (mBundle != null) {
			itemType = mBundle.getInt("itemType");
			itemId = mBundle.getString("itemId");
			title = mBundle.getString("Title");
		} else {
			itemType = getIntent().getIntExtra("itemType", -1);
			itemId = getIntent().getStringExtra("itemId");
			title = getIntent().getStringExtra("Title");
		}

		setContentView(R.layout.study_fragment);
		initTopbar();
		startStudyFragment();
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("itemType", itemType);
		outState.putString("itemId", itemId);
		outState.putString("Title", title);
	}
	
	@Override
	public void onBackPressed() {
	    // Finishes directly, because the default back handling would first pop the fragment
	    // transaction added to the back stack and leave an empty container.
	    finish();
	}
	
	private void initTopbar(){
		mTopBar = (TopBar) findViewById(R.id.study_list_topbar);
		mTopBar.setTitle(title);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				showHomeworkMenu();
			}
			
			@Override
			public void leftBtnClick() {
				onBackPressed();
			}
		});
	}
	
	private void showHomeworkMenu() {
		if (homeworkType == StudyMainFragment2.HOMEWORK_SHOW)
			showSelectDialog();
		else if(homeworkType == StudyMainFragment2.HOMEWORK_ONLINE)
		    playWeb();
	}

	private void showSelectDialog() {
		DialogUtil.showListDialog(StudyListActivity.this,"",getResources().getStringArray(R.array.add_homework_title),new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id){
				// Item 0 opens assignment for this item; item 1 opens the web assignment page; any
				// other position is ignored.
				if(position == 0)
					WAssignMediaWorkActivity.openAssignHomework(StudyListActivity.this, itemId, itemType);
				else if(position == 1)
				    playWeb();
			}
		});
	}

	private void startStudyFragment() {
	    if(studyFragment == null){
    	    // The fragment gets the same id and type this activity was opened with.
    	    studyFragment = StudyFragment2.getInstance("" + itemType, itemId);
		}
	    studyFragment.setmIHTTPRefreshListener(mRefreshListener);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.replace(R.id.study_list_content, studyFragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	private void playWeb() {
		String homeworkUrl = String.format("https://mapi.study.example/api/v3/homework/AssignWebWork?key=%1$s&itemid=%2$d&type=%3$d",
				getKey(), Integer.valueOf(itemId), itemType);
		Intent mIntent = new Intent(this, WebActivity.class);
		mIntent.putExtra("UrlPath", homeworkUrl);
		startActivity(mIntent);
	}

	private StudyFragment2.IHTTPRefreshListener mRefreshListener = new StudyFragment2.IHTTPRefreshListener() {
		
		@Override
		public void onStartRefresh() {
		    // Hides the right button while a refresh runs, so a stale homework mode cannot be
		    // acted on.
		    mTopBar.setRightVisible(false);
		}
		
		@Override
		public void onSuccess(int showHomeworkFunction, boolean allowdownload) {
			homeworkType = showHomeworkFunction;
			// Only modes 1 and 2 show the assign button; 0, 3 or any other value hide it and clear
			// its text.
			if(homeworkType == StudyMainFragment2.HOMEWORK_SHOW || homeworkType == StudyMainFragment2.HOMEWORK_ONLINE){
				mTopBar.setRightBtnText(getString(R.string.w_assign_homework));
                mTopBar.setRightVisible(true);
			}else{
				mTopBar.setRightBtnText("");
				mTopBar.setRightVisible(false);
			}
		}
	};
}
