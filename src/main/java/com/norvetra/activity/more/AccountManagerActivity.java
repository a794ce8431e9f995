/*
 * Lists saved accounts from LoginCache that have a stored password. The user can switch to one by
 * tapping it, delete one by long press, or add one through the login screen. A switch, or a
 * successful add, goes through changeSuccess. That method broadcasts a music stop, posts a
 * change-account event, stops the video upload service and finishes with RESULT_OK so the caller
 * can react. The adapter and the activity share the datas list, so every change to it must be
 * followed by notifyDataSetChanged.
 */
package com.norvetra.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.norvetra.activity.more.model.AccountManagerAdapter;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.UserInfo;
import com.norvetra.login.LoginHelper;
import com.norvetra.login.database.LoginCache;
import com.norvetra.login.model.LoginModel;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.service.VideoUploadService;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.view.NonScrollableListView;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 
 * 账号管理
 *
 */
public class AccountManagerActivity extends BaseActivity {
	/**
	 * Request code for the login screen started in add-account mode; onActivityResult matches on
	 * it.
	 */
	private final static int ADD_ACCOUNT = 101;
	
	private ArrayList<UserInfo> datas;
	private AccountManagerAdapter mAdapter;
	private NonScrollableListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_account_manager);
		
		mListView = (NonScrollableListView) findViewById(R.id.account_manager_listview);
		initTopBar();
		initListener();
	}
	
	private void initTopBar(){
		TopBar mTopBar = (TopBar) findViewById(R.id.account_manager_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {
				
			}
			
			@Override
			public void leftBtnClick() {
				finish();
			}
		});
	}
	
	@Override
	protected void main() {
		// main builds the adapter on mListView, which onCreate must already have looked up.
		datas = new ArrayList<UserInfo>();
		mAdapter = new AccountManagerAdapter(this,datas);
		mListView.setAdapter(mAdapter);
		loadLocalUser();
	}
	/**
	 * Accounts without a stored password are left out, because switching resubmits the cached user
	 * name and password to the server.
	 */
	private void loadLocalUser(){
		datas.clear();
		LoginCache loginCache = new LoginCache(this);
		ArrayList<UserInfo> userList = loginCache.getAll();
		// The cache is opened per operation and closed right after reading; the dialog's delete
		// handler does the same.
		loginCache.close();
		for (UserInfo user : userList) {
			if(!TextUtils.isEmpty(user.getPassword()))
				datas.add(user);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void initListener() {
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				deleteAccountDialog(position);
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserInfo mUserInfo = datas.get(position);
				
				// Tapping the account already logged in does nothing.
				if(!getPerson().getUserName().equals(mUserInfo.getUserName())){
					login(mUserInfo.getUserName(), mUserInfo.getPassword());
				}
			}
		});
		findViewById(R.id.add_account_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginHelper.startLogin(AccountManagerActivity.this,ADD_ACCOUNT,true);
			}
		});
	}

	/**
	 * The current account cannot be deleted; no dialog is shown for it.
	 */
	private void deleteAccountDialog(final int position) {
		UserInfo userInfo = datas.get(position);
		if (!getPerson().getUserName().equals(userInfo.getUserName())) {
			DialogUtil.showSimpleDialog(this,
					getString(R.string.del_account_str),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The position is captured when the dialog opens. The row is removed
							// from the list and the view first, then from the cache.
							UserInfo mUserInfo = datas.get(position);
							
							datas.remove(position);
							mAdapter.notifyDataSetChanged();
							
							LoginCache loginCache = new LoginCache(AccountManagerActivity.this);
							loginCache.deleteUser(mUserInfo);
							loginCache.close();
						}
					});
		}
	}
	
	/**
	 * A progress dialog covers the request, and each callback removes it. Only success switches
	 * the account; an error is just toasted.
	 */
	private void login(String userName,String password){
		showCustomDialog(getString(R.string.change_accounting_str));
		LoginHelper.requestLoginServer(getApplication(),userName, password, new LoginHelper.LoginListener(){

			@Override
			public void onSuccess(LoginModel model) {
				removeCustomDialog();
				changeSuccess();
			}

			@Override
			public void onError(String error) {
				removeCustomDialog();
				Helper.toast(getApplicationContext(), error);
			}
			
		});

	}
	
	private void changeSuccess(){
		// The broadcast, event and service stop clear per-account work before the screen closes
		// with RESULT_OK.
		sendBroadcast(new Intent(
				"norvetra.intent.action.MUSIC_STOP_AND_CLEAR_PLAYLIST"));
		EventBus.getDefault().post(
				new PushNoticeEvent(PushNoticeEvent.ACTION_CHANGE_ACCOUNT));

		stopService(new Intent(this,
				VideoUploadService.class));
		
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the add-account login counts as a switch; a cancel leaves
		// the list unchanged.
		if(requestCode == ADD_ACCOUNT){
			if(resultCode == RESULT_OK){
				changeSuccess();
			}
		}
	}
}
