/*
 * Shows the app version and a hidden push-debug panel for the current user. Tapping the icon five
 * times reveals the panel, asks the push service for its tag and alias, and relabels the top bar's
 * right button as a push reset. That button re-registers push with the user's id and class ids.
 * Push replies arrive as EventBus MessageEvents on the main thread and are merged into the panel
 * text. The activity registers on the default bus in onCreate and unregisters in onDestroy, so
 * replies are only shown while the screen exists.
 */
package com.norvetra.activity.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.ClassItem;
import com.norvetra.notice.event.MessageEvent;
import com.norvetra.service.NorvetraPush;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置(关于)
 * 
 * 
 */
public class AboutActivity extends BaseActivity {

	TextView debugView;
	/**
	 * Counts icon taps while the debug panel is hidden; it is never reset, so the fifth tap
	 * reveals the panel.
	 */
	private int num = 0;

	TopBar mTopBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about_layout);

		mTopBar = (TopBar) findViewById(R.id.more_about_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				setPushTag();
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});

		debugView = (TextView) findViewById(R.id.debug_desc);
		// Starts hidden; checkPush treats the panel's visibility as the unlocked state.
		debugView.setVisibility(View.GONE);

		TextView aboutView = (TextView) findViewById(R.id.about_view);
		aboutView.setText(Helper.getVersionName(this));

		findViewById(R.id.more_about_icon).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						checkPush();
					}
				});

		// Needed for onBaseEventMessage to receive push replies; paired with the unregister in
		// onDestroy.
		EventBus.getDefault().register(this);
	}

	/**
	 * Joins the user's class ids with commas, so ids 3 and 7 give "3,7" and an empty class list
	 * gives "". JPush is resumed first if stopped, then the user id and the joined string are
	 * passed to registerPush.
	 */
	private void setPushTag() {
		ArrayList<ClassItem> list = getPerson().getClassList();
		StringBuilder sb = new StringBuilder();
		for (ClassItem item : list) {
			sb.append(item.getId()).append(",");
		}
		// drop the trailing comma, if any
		String classID = sb.length() > 0 ? sb.deleteCharAt(sb.length() - 1).toString() : "";
		Helper.log("JPush persionID:" + getPerson().getId() + " , classsStr:"
				+ classID + ", isPushStopped:"
				+ JPushInterface.isPushStopped(this));
		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		}
		NorvetraPush.getInstance().registerPush(this, getPerson().getId(),
				classID);
	}

	/**
	 * Once the panel is visible, each tap re-queries tag and alias. While it is hidden, taps one
	 * to four only count. The fifth tap queries, relabels the right button and shows the panel, so
	 * the else branch is not reached again.
	 */
	private void checkPush() {
		if (debugView.getVisibility() == View.VISIBLE) {
			debugView.setText("正在获取推送状态");
			NorvetraPush.getInstance().getPushTagAndAlias(this);
		} else {
			num++;
			if (num >= 5) {
				NorvetraPush.getInstance().getPushTagAndAlias(this);
				mTopBar.setRightBtnText("重置推送");
				debugView.setText("正在获取推送状态");
				debugView.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	protected void main() {
	}

	/**
	 * Keep the latest message of each kind, so the panel can show alias, tags and a test message
	 * together even though each event carries only one.
	 */
	private String PushMsgTest;
	private String Tags;
	private String Alias;

	/**
	 * Rebuilds the panel on every message. For example, a message containing "Tags" replaces only
	 * Tags, and one containing both "Alias" and "Tags" fills both. The isRunnable line shows the
	 * negation of isPushStopped.
	 */
	private void showPushLog(String pushMsg) {
		boolean isLive = NorvetraPush.getInstance().isPushStopped(getBaseContext());
		StringBuilder sb = new StringBuilder();
		sb.append("极光推送").append('\n');
		sb.append("isRunnable: ").append(!isLive).append('\n');

		if (pushMsg.contains("Alias")) {
			Alias = pushMsg;
		}

		if (pushMsg.contains("Tags")) {
			Tags = pushMsg;
		}

		if (pushMsg.contains("FunctionType")) {
			PushMsgTest = pushMsg;
		}

		if (!TextUtils.isEmpty(Alias)) {
			sb.append(Alias).append('\n');
		}
		if (!TextUtils.isEmpty(Tags)) {
			sb.append(Tags).append('\n');
		}
		if (!TextUtils.isEmpty(PushMsgTest)) {
			sb.append(PushMsgTest).append('\n');
		}
		debugView.setText(sb.toString());
	}

	private void onClick() {
		Helper.toast(this, "aa");
	}

	/**
	 * 接收极光推送收到的消息
	 * 
	 * @param messageEvent
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBaseEventMessage(MessageEvent messageEvent) {
		// ThreadMode.MAIN lets showPushLog update debugView directly.
		Helper.log("JPush-onAboutEventMessage:" + messageEvent.message);
		showPushLog(messageEvent.message);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
