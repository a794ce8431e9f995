/*
 * Gives subclass FragmentActivity screens lifecycle logging, analytics sessions, home-tab refresh
 * timing and the storage-permission flow, without a main() hook or progress dialog. onCreate
 * restores application state and sets the status bar to the primary color. Storage permission is
 * requested on each resume until one denial. When the destroyed activity is a BaseMainActivity,
 * INorvetraAgent.onDestroy also clears the stored background timestamp.
 */
package com.norvetra.base;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norvetra.BaseMainActivity;
import com.norvetra.MyApplication;
import com.norvetra.base.model.MyPerson;
import com.norvetra.http.IhimeeClient;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.PermissionUtil;
import com.norvetra.util.loaction.LocationStatistics;
import com.ihimee.chs.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

public abstract class BaseFragmentActivity extends FragmentActivity {
	protected MyApplication application;
	final RxPermissions rxPermissions = new RxPermissions(this);
	/**
	 * Set on the first denial and never cleared, so this instance stops requesting on later
	 * resumes.
	 */
	private boolean sdCardPermissionDenied;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Helper.logLifecycle(getClass().getSimpleName() + "-->onCreate()");
		application = (MyApplication) getApplication();
		// State is restored in onCreate here, while BaseActivity restores it in
		// onRestoreInstanceState.
		application.onRestoreInstanceState(savedInstanceState);
		setDarkStatusICONColor();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Helper.logLifecycle(getClass().getSimpleName() + "-->onNewIntent()");		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Helper.logLifecycle(getClass().getSimpleName() + "-->onRestoreInstanceState()");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Helper.logLifecycle(getClass().getSimpleName() + "-->onSaveInstanceState()");
		application.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onStart()");
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onResume()");
		// Only the session resume and pause are reported, with no page start and end calls as
		// BaseActivity makes.
		MobclickAgent.onResume(this);
		INorvetraAgent.getHomeTabMessageResume(application);
		LocationStatistics.statistics(application);

		// Requested on every resume rather than once in onCreate, so the grant callback can come
		// back each time the screen returns; after a denial the denial dialog is left to decide.
		if (!sdCardPermissionDenied) {
			requestSDCardPermission();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onPause()");
		MobclickAgent.onPause(this);
		INorvetraAgent.getHomeTabMessagePause(application);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onStop()");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onDestroy()");
		IhimeeClient.cancel(this);
		if(this instanceof BaseMainActivity){
			// Clearing the timestamp means the next resume finds none. The stored value then reads
			// as 0, and the stopTime > 0 check blocks the refresh.
			INorvetraAgent.onDestroy(this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Helper.logLifecycle(getClass().getSimpleName() + "onActivityResult");
	}

	
	/////////////////////////////////增强代码//////////////////////////////////////////////////////
	
	protected boolean isLogin(){
		return application.isLogin();
	}
	
	protected final MyPerson getPerson(){
		return application.getPerson();
	}
	
	protected final String getKey(){
		return application.getKey();
	}

	protected void startLoadAnimation(){
		Helper.logLifecycle(getClass().getSimpleName() + "-->startLoadAnimation()");
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Runs on every focus gain, not only the first as in BaseActivity.
			startLoadAnimation();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	///////////////////////////////////////////////SDCard/////////////////////////////////////////////////////////////

	/**
	 * <p>检查读写权限</p>
	 */
	private void requestSDCardPermission() {
		rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean aBoolean) throws Exception {
						if (aBoolean) {
							checkStoragePermission();
						} else {
							// Set before the dialog is shown, so a resume that happens while the
							// dialog is open does not issue another request.
							sdCardPermissionDenied = true;
							storagePermissionDenied();
						}
					}
				});
	}

	/**
	 * <p>读写权限已授予时回调，子类可重写</p>
	 */
	public void checkStoragePermission() {
	}

	/**
	 * <p>读写 Sd卡 被拒绝</p>
	 */
	private void storagePermissionDenied() {

		PermissionUtil.showPermissionDialog(this, getString(R.string.permission_sdcard),
				new DialogUtil.AlertDialogListener() {
					@Override
					public void onSureClick() {
						PermissionUtil.openPermissionSettings(BaseFragmentActivity.this);
						BaseFragmentActivity.this.finish();
					}

					@Override
					public void onClearClick() {
						BaseFragmentActivity.this.finish();
					}
				});
	}


	/*设置状态栏黑色字体图标，*/
	public void setDarkStatusICONColor() {
		boolean bDark = false;  // 状态栏字体颜色是否设置为暗色
		// Dark icons are used only when the primary color resolves to exactly white.
		if (ContextCompat.getColor(this, R.color.primary) == ContextCompat.getColor(this, R.color.white)) {
			bDark = true;
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// The color is always primary. There is no overload that takes a color as in
			// BaseActivity.
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary));
			View decorView = window.getDecorView();
			if (decorView != null) {
				int vis = decorView.getSystemUiVisibility();
				if (bDark) {
					vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				} else {
					vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				}
				decorView.setSystemUiVisibility(vis);
			}
		}
	}
}
