/*
 * Settings screen that lets the user clear cached files, check for an app update, open the about
 * page and log out, with language and feedback rows present but hidden. onCreate inflates the
 * layout, then initTopbar, initLayout and initListener wire the views in that order. Cache
 * clearing asks for confirmation, then ClearCacheTask deletes files and local caches on a worker
 * thread and resets the size label. Logging out and a confirmed language change both finish this
 * screen with a result code from MyFragment2 so the caller can react.
 */
package com.norvetra.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.norvetra.activity.study.database.StudyCache;
import com.norvetra.activity.study.database.StudyPictureCache;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.BasePath;
import com.norvetra.base.INorvetraUpdateAgent;
import com.norvetra.database.MainActivityCache;
import com.norvetra.friendcircle.database.LastIDCache;
import com.norvetra.login.LoginHelper;
import com.norvetra.service.NorvetraPush;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.loaction.LocationStatistics;
import com.norvetra.util.tabview.UISingleView;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.io.File;

/**
 * 设置 1 清除缓存 2 更新版本 3 注销用户 4 关于
 * 
 */
public class SetActivity extends BaseActivity{
	/**
	 * Row views are assigned in initLayout; initListener dereferences them, so it must run after
	 * initLayout.
	 */
	private UISingleView feedbackView;
	private UISingleView clearCacheView;
	private UISingleView updateVersionView;
	private UISingleView aboutView;
	private UISingleView languageView;
	private Button exitAccountView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_setting);
		initTopbar();
		initLayout();
		initListener();
	}
	
	/**
	 * The base class hook is left empty; all setup happens in onCreate.
	 */
	@Override
	protected void main() {
		
	}
	/**
	 * Only the left (back) button acts: it closes the screen, and the right button does nothing.
	 */
	private void initTopbar() {
		TopBar mTopBar = (TopBar)findViewById(R.id.more_set_topbar);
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
	private void initLayout(){
		feedbackView = (UISingleView)findViewById(R.id.feedback_view);
		clearCacheView = (UISingleView)findViewById(R.id.clear_cache_view);
		languageView = (UISingleView)findViewById(R.id.language_view);
		// The size label is computed on the main thread during onCreate by getCacheSizeStr.
		clearCacheView.setRightSubTitle(getCacheSizeStr());
		updateVersionView = (UISingleView)findViewById(R.id.update_version_view);
		aboutView = (UISingleView)findViewById(R.id.about_view);
		exitAccountView = (Button)findViewById(R.id.set_table_exit);
		// Both rows are hidden, but initListener still attaches their click handlers, so making
		// them visible again is enough to use them.
		languageView.setVisibility(View.GONE);
		feedbackView.setVisibility(View.GONE);
	}
	
	private void initListener(){
		feedbackView.setClickListener(new UISingleView.ClickListener(){

			@Override
			public void onClick(int whitch) {
				IntentUtil.start_activity(SetActivity.this, FeedbackActivity.class);
			}
		});
		clearCacheView.setClickListener(new UISingleView.ClickListener(){

			@Override
			public void onClick(int whitch) {
				clearCache();
			}
		});
		updateVersionView.setClickListener(new UISingleView.ClickListener(){

			@Override
			public void onClick(int whitch) {
				updateVersion();
			}
		});
		aboutView.setClickListener(new UISingleView.ClickListener(){

			@Override
			public void onClick(int whitch) {
				IntentUtil.start_activity(SetActivity.this, AboutActivity.class);
			}
		});
		exitAccountView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				exitAccountDialog();
			}
		});
		languageView.setClickListener(new UISingleView.ClickListener(){

			@Override
			public void onClick(int whitch) {
				// Started with request code LANGUAGE_CODE, so its result comes back through
				// onActivityResult.
				IntentUtil.start_activity(SetActivity.this, LanguageActivity.class, MyFragment2.LANGUAGE_CODE);
			}
		});
	}
	
	/**
	 * Shows a progress dialog and then asks the update agent, passing the user key, "0" and the
	 * current version name. Every callback removes the dialog: a new version opens the update
	 * dialog for the APK URL, no update toasts that the app is current, and a failure toasts the
	 * returned message.
	 */
	private void updateVersion(){
		showCustomDialog();
		INorvetraUpdateAgent agent = new INorvetraUpdateAgent();
		INorvetraUpdateAgent.updateVersion(getApplicationContext(), getKey(),String.valueOf(0) , Helper.getVersionName(this), new INorvetraUpdateAgent.NorvetraUpdateListener() {
			
			@Override
			public void onUpdateYes(String newApkFileUrl) {
				removeCustomDialog();
				INorvetraUpdateAgent.showUpdateDialog(SetActivity.this, newApkFileUrl);
			}
			
			@Override
			public void onUpdateNo() {
				removeCustomDialog();
				Helper.toast(getApplicationContext(), R.string.more_refresh_already_latest);
			}
			
			@Override
			public void onFailed(String message) {
				Helper.toast(getApplicationContext(), message);
				removeCustomDialog();
			}
		});
	}
	
	/**
	 * Logs out only when the user confirms; the cancel callback does nothing.
	 */
	private void exitAccountDialog(){
		Dialog dialog = DialogUtil.getDialog(this,getString(R.string.sure_exit_account), new DialogUtil.AlertDialogListener() {
			@Override
			public void onSureClick() {
				exitAccount();
				
			}
			
			@Override
			public void onClearClick() {
				
			}
		});
		dialog.show();
	}
	
	/**
	 * 清理缓存
	 */
	private void clearCache() {
		// Clearing starts only after the user confirms the warning.
		DialogUtil.showSureDialog(this, getString(R.string.more_cache_clear_warn_str), new DialogUtil.AlertDialogListener() {
			@Override
			public void onSureClick() {
				new ClearCacheTask().execute(); // 清除缓存
			}

			@Override
			public void onClearClick() {
			}
		});
	}
	
	/**
	 * Builds the label from the cache-size prefix string plus the formatted total of four
	 * directories. For example, 1024 + 2048 + 0 + 0 bytes gives a total of 3072, which
	 * formatFileSize turns into the shown text.
	 */
	private String getCacheSizeStr(){
		StringBuffer sb = new StringBuffer(getString(R.string.more_cache_size_str));
		FileManager fileManager = FileManager.getInstance();
		long cache_size = fileManager.getFileSize(new File(BasePath.CACHE_PATH));
		long study_size = fileManager.getFileSize(new File(BasePath.STUDY_PATH));
		long chat_size  = fileManager.getFileSize(new File(BasePath.CHAT_PATH));
		long book_size = fileManager.getFileSize(new File(BasePath.STUDY_PATH_PICTURE_BOOK));
		// These are the same four paths that ClearCacheTask empties, so the label's "0 B" after
		// clearing matches what this sum measures.
		long file_all = cache_size + chat_size + study_size + book_size;
		String str_size = fileManager.formatFileSize(file_all);
		sb.append(str_size);
		return sb.toString();
	}
	
	/*
	 * 清除缓存线程
	 */
	class ClearCacheTask extends AsyncTask<String, String, String> {

		/**
		 * The task's generic String types are unused: it takes no parameters, reports no progress
		 * and returns null.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCustomDialog(SetActivity.this.getResources().getString(R.string.more_clearing_cache_str));
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread. It empties the four cache directories, clears the last-ID
			// record and the Glide disk cache, then empties and closes the study and study-picture
			// caches for the current person's id.
			FileManager fileManager = FileManager.getInstance();
			fileManager.deleteFileChildren(BasePath.CACHE_PATH);
			fileManager.deleteFileChildren(BasePath.STUDY_PATH);
			fileManager.deleteFileChildren(BasePath.CHAT_PATH);
			fileManager.deleteFileChildren(BasePath.STUDY_PATH_PICTURE_BOOK);
			LastIDCache.clearLastID(SetActivity.this, getPerson().getId());
			// Glide's disk cache must be cleared off the main thread, which is why this call is
			// here and not in onPostExecute.
			Glide.get(SetActivity.this).clearDiskCache();
			StudyCache cache = new StudyCache(SetActivity.this, getPerson().getId());
			cache.clearAll();
			cache.close();
			StudyPictureCache cache2 = new StudyPictureCache(SetActivity.this, getPerson().getId());
			cache2.clearAll();
			cache2.close();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Glide's memory cache must be cleared on the main thread, so it happens here after
			// the background work.
			Glide.get(SetActivity.this).clearMemory();
			StringBuffer sb = new StringBuffer(getString(R.string.more_cache_size_str));
			// The label is set to a literal "0 B" instead of being measured again.
			sb.append("0 B");
			clearCacheView.setRightSubTitle(sb.toString());
			removeCustomDialog();
		}

		@Override
		protected void onCancelled() {
			// A cancelled task skips onPostExecute, so the memory cache and the dialog are cleaned
			// up here as well.
			super.onCancelled();
			Glide.get(SetActivity.this).clearMemory();
			removeCustomDialog();
		}
	}
	
	/**
	 * Reads the user name from getPerson before LoginHelper.exitLogin runs. It then stops push,
	 * tells music playback to stop, removes all notifications and returns EXIT_CODE to the caller.
	 */
	private void exitAccount(){
		LocationStatistics.reset(getApplication());
		MainActivityCache.clearAllCache(this, getPerson().getUserName());
		LoginHelper.exitLogin(getApplication());
		NorvetraPush.getInstance().stopPush(this);
		// This activity only sends the broadcast; it clears nothing else of the player itself.
		Intent intent = new Intent("norvetra.intent.action.MUSIC_STOP_AND_CLEAR_PLAYLIST");
		this.sendBroadcast(intent);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		setResult(MyFragment2.EXIT_CODE);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the change up only when the language screen returned RESULT_OK; any other result
		// leaves this screen open.
		if (requestCode == MyFragment2.LANGUAGE_CODE && resultCode == Activity.RESULT_OK) {
			setResult(MyFragment2.LANGUAGE_CODE);
			finish();
		}
	}

	/**
	 * Android calls this only for changes the manifest declares as handled. The screen restarts
	 * itself with the same intent so its resources reload for the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Intent intent = getIntent();
		finish();
		startActivity(intent);
		super.onConfigurationChanged(newConfig);
	}
}
