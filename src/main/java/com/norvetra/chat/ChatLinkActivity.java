/*
 * Shows the user's contacts as an expandable list of groups. The list comes from a server request
 * when online, or from a local cache when offline, and is saved back to that cache on every pause.
 * The mailbox number from the intent, also kept across state saves, picks the request endpoint,
 * the cache names and whether the group-send button gets a label. main() builds the list, adapter
 * and chat cache that startLoadAnimation and the request callbacks then fill. Tapping a contact
 * opens a chat and the right button opens group sending; returning from either refreshes the
 * adapter.
 */
package com.norvetra.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseList;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.chat.model.ChatLinkAdapter;
import com.norvetra.chat.model.LinkGroupItem;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.database.MainActivityCache;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.JxParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.ihimee.chs.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 联系人页面
 * 针对教学上的聊天（例如学校班级，不是普通的聊天功能）
 */
public class ChatLinkActivity extends BaseActivity {
	/**
	 * Request codes passed to start_activity so onActivityResult can tell which screen has
	 * returned.
	 */
	private final static int START_GROUP_LINK = 100;//群发
	private final static int START_CHAT = 101;//跳转到聊天

	private CustomRefreshLayout refreshLayout;
	private ExpandableListView listView;
	private ChatLinkAdapter mAdapter;

	private String mySelfId;
	private ArrayList<LinkGroupItem> chatList;
	private ChatCache chatCache;

	/**
	 * Stays -1 when the intent carries no mailbox; the value 18 changes the endpoint, the
	 * adapter's id argument and the right button.
	 */
	private int mailBox = -1;//对应的信箱，其中18是校家师，其余的是班家师

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_link);

		mailBox = getIntent().getIntExtra("mailbox_principal", -1);
		initTopBar();
		initListView();
	}

	private void initTopBar() {
		TopBar mTopBar = (TopBar) findViewById(R.id.chat_link_topbar);

		String title = getIntent().getStringExtra("Title");
		if(title == null)
			title = getString(R.string.jx_interaction);
		mTopBar.setTitle(title);

		// For mailbox 18 the right button gets no text, but the click listener below is still
		// attached.
		if (mailBox != 18) {
			mTopBar.setRightBtnText(R.string.jx_group_send);
		}

		mTopBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				startGroupSendActivity();
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
	}

	private void initListView() {
		refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				requestChatLink();
			}
		});

		listView = (ExpandableListView) findViewById(R.id.chat_link_lv);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				// Indexes chatList directly, which only matches the rows shown because the adapter
				// was built on this same list instance.
				LinkItem item = chatList.get(groupPosition).getLinkList().get(childPosition);

				startChatActivity(item);
				// Returning false leaves the click unconsumed, so default list handling still
				// runs.
				return false;
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mailbox_principal", mailBox);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mailBox = savedInstanceState.getInt("mailbox_principal", -1);
	}

	@Override
	protected void main() {
		mySelfId = getPerson().getId();
		// The adapter receives this exact list, so every later update clears and refills it in
		// place; assigning a new list would leave the adapter showing stale rows.
		chatList = new ArrayList<LinkGroupItem>();

		String dbname = Helper.formatDatabaseName(mailBox, mySelfId);
		chatCache = new ChatCache(this, dbname);

		// Mailbox rows are kept under "0" for the staff side, as ChatActivity stores them.
		mAdapter = new ChatLinkAdapter(this, chatList, chatCache, mailBox == 18 ? "0" : mySelfId);
		listView.setAdapter(mAdapter);
		listView.setGroupIndicator(null);
	}

	@Override
	protected void startLoadAnimation() {
		// Loads only when the list is empty and no refresh is running. After a first load of two
		// groups, later calls do nothing, and main() must already have created chatList and
		// mAdapter.
		if (chatList.size() == 0 && ! refreshLayout.isRefreshing()) {
			boolean OnLine = Helper.isNetworkOnline(this);
			if (OnLine) {
				refreshLayout.setRefreshing(true);
				requestChatLink();
			} else {
				// The offline path reads what onPause saved, under a name built from the mailbox
				// and the user name rather than the id used for ChatCache.
				String dbname = Helper.formatDatabaseName(mailBox, getPerson().getUserName());
				ArrayList<LinkGroupItem> mChatList = MainActivityCache.getChatList(ChatLinkActivity.this, dbname);
				chatList.addAll(mChatList);
				mAdapter.notifyDataSetChanged();
				expandGroup();
			}
		}
	}

	// 获取消息列表
	private void requestChatLink() {
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());

		final String urlTag = getURLTAG();
		IhimeeClient.get(this, urlTag, params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);

				chatLinkHttpSuccess(jsonObject);
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(ChatLinkActivity.this, errorResponse);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so the spinner is always cleared.
				refreshLayout.setRefreshing(false);
			}
		});
	}

	private void chatLinkHttpSuccess(JSONObject jsonObject) {
		BaseList<LinkGroupItem> model = JxParse.getChatList(jsonObject);
		// The list is replaced only when baseModel accepts the parsed model; otherwise the
		// previous rows stay on screen.
		if (ParseJSON.baseModel(this, model)) {
			chatList.clear();
			ArrayList<LinkGroupItem> mChatList = model.getList();
			chatList.addAll(mChatList);
			mAdapter.notifyDataSetChanged();
			expandGroup();
			// An empty reply still clears the list before this toast is shown.
			if(mChatList.size() == 0)
				Helper.toast(this, getString(R.string.no_content));
		}
	}

	private void expandGroup() {
		// Four or more groups are all collapsed, three or fewer all expanded; for example, 4
		// groups collapse and 3 expand.
		if (chatList.size() > 3) {
			for (int i = 0; i < chatList.size(); i++) {
				listView.collapseGroup(i);
			}
		} else {
			for (int i = 0; i < chatList.size(); i++) {
				listView.expandGroup(i);
			}
		}
	}

	private void startGroupSendActivity() {
		Bundle bundle = new Bundle();
		// Sends the whole current list, which may come from the offline cache.
		bundle.putParcelableArrayList("FriendList", chatList);
		bundle.putInt("mailbox_principal", mailBox);
		IntentUtil.start_activity(this, ChatLinkGroupActivity.class, START_GROUP_LINK, bundle);
	}

	private void startChatActivity(LinkItem item) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("FriendItem", item);
		bundle.putBoolean("Group", false);
		bundle.putInt("mailbox_principal", mailBox);

		IntentUtil.start_activity(this, ChatActivity.class, START_CHAT,bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case START_GROUP_LINK:
				// Group sending refreshes only on RESULT_OK, while returning from a chat always
				// refreshes.
				if(resultCode == RESULT_OK)
					mAdapter.notifyDataSetChanged();
				break;
			case START_CHAT:
				mAdapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 存入缓存
		String dbname = Helper.formatDatabaseName(mailBox, getPerson().getUserName());
		MainActivityCache.saveChatLocal(ChatLinkActivity.this, dbname, chatList);
	}

	/**
	 * 根据班级/校家师获取对应的地址
	 */
	private String getURLTAG() {
		// Mailbox 18 uses the mail-talk endpoint; any other value, including -1, uses the
		// talk-list one.
		return mailBox == 18 ?
				"https://mapi.app.example/api/GetMailTalkList.ashx" :
				"https://mapi.app.example/api/GetTalkList_7_0.ashx";
	}

	@Override
	protected void onDestroy() {
		// Closes the cache that the adapter was given in main().
		chatCache.close();
		super.onDestroy();
	}
}
