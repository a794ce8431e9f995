/*
 * Lets the user pick contacts from grouped, expandable lists and then sends the selection on to
 * one of four places: a forward result, a shared picture, a homework result, or a new chat screen.
 * The groups come from the launching intent, or from a server request that replaces them. The
 * adapter holds all selection state as group and link marks, and every click handler updates those
 * marks and then calls setCheckAllState so the select-all row and the send button's count stay in
 * step. The adapter is built in main(), so all selection methods depend on main() having run
 * first.
 */
package com.norvetra.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.activity.picturebook.PictureBundle;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseList;
import com.norvetra.chat.model.ChatLinkGroupAdapter;
import com.norvetra.chat.model.ChatStyle;
import com.norvetra.chat.model.LinkGroupItem;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.JxParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * 好友选择列表
 */
public class ChatLinkGroupActivity extends BaseActivity {
	/**
	 * Request code used by startChatActivity; onActivityResult sends only this code to
	 * chatActivityResult.
	 */
	private static final int START_CHAT = 100;
	private static String PICTURE_TAG = "PictureBundle";

	private ArrayList<LinkGroupItem> dataList = new ArrayList<LinkGroupItem>();
	private ChatLinkGroupAdapter mAdapter;
	private ExpandableListView listView;
	private CustomRefreshLayout refreshLayout;
	private ImageView mCheckBox;
	private TextView mCheckTV;
	private Button groupChatBtn;
	private String title;
	private boolean forward = false;
	private int mailBox;
	private PictureBundle pictureBundle;
	private LinkGroupItem workLinkItem;
	private String itemID;
	private int itemType;

	/**
	 * Launches this screen in picture-sharing mode by putting the bundle under PICTURE_TAG, which
	 * makes groupSendResult go to startPictureActivity.
	 */
	public static void startSharePicture(Activity activity, PictureBundle mPictureBundle) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(PICTURE_TAG, mPictureBundle);
		IntentUtil.start_activity(activity, ChatLinkGroupActivity.class, bundle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_link_group);
		title = getIntent().getStringExtra("Title");
		forward = getIntent().getBooleanExtra("FORWARD", false);
		// Defaults to -1; only the value 18 changes behaviour, by selecting a different endpoint
		// in getURLTAG.
		mailBox = getIntent().getIntExtra("mailbox_principal", -1);
		pictureBundle = getIntent().getParcelableExtra(PICTURE_TAG);
		// Groups passed in by the caller are used as the first contents of dataList, so with a
		// non-empty list no request is made unless a homework student is also given.
		ArrayList<LinkGroupItem> mItemList = getIntent().getParcelableArrayListExtra("FriendList");
		if (mItemList != null) {
			dataList.addAll(mItemList);
		}
		initTopBar();
		initListView();
		initListener();
		initLinkValues();
	}

	private void initLinkValues() {
		// A non-null homework student turns on homework mode. It adds ItemId and Type to the
		// request, picks the homework endpoint, preselects students after loading, and ends with
		// homeworkActivity.
		workLinkItem = getIntent().getParcelableExtra("homework_student");
		itemID = getIntent().getStringExtra("homework_item_id");
		itemType = getIntent().getIntExtra("homework_item_type", 0);
	}

	/**
	 * Preselects entries from workLinkItem once server data has arrived. For each preselected
	 * student it walks every group. If that group's size equals the preselected count, the whole
	 * group and all its links are marked without comparing ids. Otherwise only links with the same
	 * user id are marked. For example, with 2 preselected students, a 2-member group is fully
	 * checked, while a 5-member group gets only its matching ids.
	 */
	private void initDefaultValues() {
		if (workLinkItem != null) {
			ArrayList<LinkItem> childList = workLinkItem.getLinkList();
			if (childList != null) {
				for (LinkItem linkItem : childList) {
					for (LinkGroupItem groupItem : dataList) {
						ArrayList<LinkItem> mLinklist = groupItem.getLinkList();
						if (childList.size() == mLinklist.size()) {
							mAdapter.addGroupId(groupItem);
							for (LinkItem mLinkItem : mLinklist) {
								mAdapter.addLinkId(mLinkItem);
							}
							continue;
						}
						for (LinkItem mLinkItem : mLinklist) {
							if (linkItem.getUserId().equals(mLinkItem.getUserId())) {
								mAdapter.addLinkId(mLinkItem);
							}
						}
					}
				}
				// Refreshes the button count from the adapter's marked ids directly, because this
				// path never goes through setCheckAllState.
				formatSendBtn(mAdapter.getLinkList().size());
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the mode flags and the two parcelables are saved; dataList and the selection are
		// rebuilt by onCreate and loading.
		outState.putBoolean("FORWARD", forward);
		outState.putInt("mailbox_principal", mailBox);
		outState.putParcelable(PICTURE_TAG, pictureBundle);
		outState.putParcelable("homework_student", workLinkItem);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		forward = savedInstanceState.getBoolean("FORWARD", false);
		mailBox = savedInstanceState.getInt("mailbox_principal", -1);
		pictureBundle = savedInstanceState.getParcelable(PICTURE_TAG);
		workLinkItem = savedInstanceState.getParcelable("homework_student");
	}

	@Override
	protected void startLoadAnimation() {
		super.startLoadAnimation();
		boolean OnLine = Helper.isNetworkOnline(this);
		// && binds tighter than ||, so a homework student always triggers a request. Otherwise a
		// request is made only when the list is empty, no refresh is running, and the network is
		// online.
		if (workLinkItem != null || dataList.size() == 0 && !refreshLayout.isRefreshing() && OnLine) {
			refreshLayout.setRefreshing(true);
			requestChatLink();
		}
	}

	private void initTopBar() {
		TopBar mTopBar = (TopBar) findViewById(R.id.chat_link_group_topbar);
		// Falls back to the group-send string when the intent has no title.
		mTopBar.setTitle(TextUtils.isEmpty(title) ? getString(R.string.jx_group_send) : title);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {

			}

			@Override
			public void leftBtnClick() {
				ChatLinkGroupActivity.this.onBackPressed();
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
		listView = (ExpandableListView) findViewById(R.id.chat_link_group_lv);
		listView.setDividerHeight(1);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				onChildItemClick(groupPosition, childPosition);
				mAdapter.notifyDataSetChanged();
				// Returning false leaves the event unconsumed after the selection has been
				// toggled.
				return false;
			}
		});
	}

	private void initListener() {
		mCheckBox = (ImageView) findViewById(R.id.select_all_box);
		mCheckTV = (TextView) findViewById(R.id.select_all_title);
		findViewById(R.id.select_all_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between selecting everything and clearing everything, based on whether
				// every group is currently checked.
				setChildDataState();
				mAdapter.notifyDataSetChanged();
			}
		});

		groupChatBtn = (Button) findViewById(R.id.group_chat_btn);
		// Starts disabled with a count of 0 until something is selected.
		formatSendBtn(0);
		groupChatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<LinkItem> checkedList = getCheckedItem();
				// The button is disabled at 0, but the empty check still guards groupSendResult,
				// which reads linkList.get(0).
				if (checkedList.size() > 0) {
					groupSendResult(checkedList);
				}
			}
		});
	}

	@Override
	protected void main() {
		mAdapter = new ChatLinkGroupAdapter(this, dataList, new ChatLinkGroupAdapter.LinkGroupListener() {
			@Override
			public void onGroupSelect(int groupPosition) {
				LinkGroupItem groupItem = dataList.get(groupPosition);
				// Inverts the group's current mark, so tapping a checked group clears it and all
				// its children.
				onGroupItemclick(groupItem, !mAdapter.groupChecked(groupItem));
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onChildSelect(int groupPosition, int childPosition) {
				onChildItemClick(groupPosition, childPosition);
				mAdapter.notifyDataSetChanged();
			}
		});
		listView.setAdapter(mAdapter);
		listView.setGroupIndicator(null);
		// Sorting runs once on the initial list; lists that arrive later through
		// chatLinkHttpSuccess are not sorted.
		orderByDate(dataList);
		expandGroup();
	}

	/**
	 * Marks or clears a group together with every link in it, then refreshes the select-all row
	 * and the count.
	 */
	private void onGroupItemclick(LinkGroupItem groupItem, boolean checked) {
		ArrayList<LinkItem> linkItems = groupItem.getLinkList();
		if (checked) {
			mAdapter.addGroupId(groupItem);
			for (LinkItem linkItem : linkItems) {
				mAdapter.addLinkId(linkItem);
			}
		} else {
			mAdapter.removeGroupId(groupItem);
			for (LinkItem linkItem : linkItems) {
				mAdapter.removeLinkId(linkItem);
			}
		}
		setCheckAllState();
	}

	/**
	 * Toggles one child. The group mark is then recomputed and stays set only while every child in
	 * the group is marked, so clearing any one child also clears the group.
	 */
	private void onChildItemClick(int groupPosition, int childPosition) {
		LinkGroupItem groupItem = dataList.get(groupPosition);
		ArrayList<LinkItem> linkItems = groupItem.getLinkList();
		LinkItem childItem = linkItems.get(childPosition);
		boolean linkChecked = mAdapter.linkChecked(childItem);
		if (linkChecked) {
			mAdapter.removeLinkId(childItem);
		} else {
			mAdapter.addLinkId(childItem);
		}

		// A group with no children leaves this true, so it is marked as checked.
		boolean checkAllState = true;
		for (LinkItem linkItem : linkItems) {
			if (!mAdapter.linkChecked(linkItem)) {
				checkAllState = false;
				break;
			}
		}
		if (checkAllState) {
			mAdapter.addGroupId(groupItem);
		} else {
			mAdapter.removeGroupId(groupItem);
		}
		setCheckAllState();
	}

	/**
	 * Reports whether every group is marked and updates the label and icon to match. An empty
	 * dataList counts as all checked. It also recounts the checked links for the send button, so
	 * callers use it both as a query and as a UI refresh.
	 */
	private boolean setCheckAllState() {
		boolean checkAllState = true;
		for (int i = 0; i < dataList.size(); i++) {
			LinkGroupItem chatLinkItem = dataList.get(i);
			if (!mAdapter.groupChecked(chatLinkItem)) {
				checkAllState = false;
				break;
			}
		}
		if (checkAllState) {
			mCheckTV.setText(getString(R.string.select_all_cancel));
			mCheckBox.setImageResource(R.drawable.checkbox_select);
		} else {
			mCheckTV.setText(getString(R.string.select_all));
			mCheckBox.setImageResource(R.drawable.checkbox_normal);
		}
		ArrayList<LinkItem> checkAllData = getCheckedItem();
		formatSendBtn(checkAllData.size());
		return checkAllState;
	}

	/**
	 * Builds the button label from the mode word plus the count in brackets; for example, 3
	 * selections in forward mode shows the send string followed by "(3)". The button is disabled
	 * and greyed only at 0.
	 */
	private void formatSendBtn(int num) {
		StringBuilder sb = new StringBuilder();
		if (forward) {
			sb.append(getString(R.string.jx_chat_send));
		} else {
			sb.append(getString(R.string.next_str));
		}
		String numStr = "(%d)";
		sb.append(String.format(numStr, num));
		groupChatBtn.setText(sb.toString());
		if (num == 0) {
			groupChatBtn.setEnabled(false);
			groupChatBtn.setTextColor(getResources().getColor(R.color.grey2));
		} else {
			groupChatBtn.setEnabled(true);
			groupChatBtn.setTextColor(
					getResources().getColor(R.color.action_bar_primary_text));
		}
	}

	private void setChildDataState() {
		// Called before any change, so its result shows the state the user is tapping to leave.
		boolean isCheckAll = setCheckAllState();
		if (isCheckAll) {
			for (int i = 0; i < dataList.size(); i++) {
				LinkGroupItem chatLinkItem = dataList.get(i);
				onGroupItemclick(chatLinkItem, false);
			}
		} else {
			for (int i = 0; i < dataList.size(); i++) {
				LinkGroupItem chatLinkItem = dataList.get(i);
				onGroupItemclick(chatLinkItem, true);
			}
		}
	}

	/**
	 * Collects marked links in group order and then child order, which sets the order of ids and
	 * names in groupSendResult.
	 */
	private ArrayList<LinkItem> getCheckedItem() {
		ArrayList<LinkItem> checkedList = new ArrayList<LinkItem>();
		for (LinkGroupItem chatLinkItem : dataList) {
			ArrayList<LinkItem> linkItems = chatLinkItem.getLinkList();
			for (LinkItem linkItem : linkItems) {
				if (mAdapter.linkChecked(linkItem)) {
					checkedList.add(linkItem);
				}
			}
		}
		return checkedList;
	}

	private void orderByDate(ArrayList<LinkGroupItem> datas) {
		for (LinkGroupItem mChatLinkItem : datas) {
			Collections.sort(mChatLinkItem.getLinkList(), new Comparator<LinkItem>() {
				@Override
				public int compare(LinkItem lhs, LinkItem rhs) {
					// Arguments are swapped, so each group's members are sorted by date in
					// descending order.
					return rhs.getDate().compareTo(lhs.getDate());
				}
			});
		}
	}

	/**
	 * Merges the selection into one synthetic chat item. For example, users 7 and 9 named A and B
	 * become id "7-9" and name "A,B". An avatar is kept only when a single user is chosen. The
	 * first matching mode decides where it goes: forward, picture share, homework, and otherwise
	 * chat.
	 */
	private void groupSendResult(ArrayList<LinkItem> linkList) {
		StringBuilder firendId = new StringBuilder();
		StringBuilder friendName = new StringBuilder();
		for (int i = 0; i < linkList.size(); i++) {
			LinkItem item = linkList.get(i);
			firendId.append(item.getUserId());
			friendName.append(item.getUserName());
			if (i != linkList.size() - 1) {
				firendId.append("-");
				friendName.append(",");
			}
		}
		LinkItem mLinkItem = new LinkItem();
		mLinkItem.setChatStyle(ChatStyle.CHAT_ALL.value);
		mLinkItem.setAvatar(linkList.size() > 1 ? "" : linkList.get(0).getAvatar());
		mLinkItem.setUserId(firendId.toString());
		mLinkItem.setUserName(friendName.toString());
		if (forward) {
			// 转发
			showForwardDialog(mLinkItem);
		} else if (pictureBundle != null) {
			// 分享图片
			startPictureActivity(mLinkItem, linkList.size() > 1);
		} else if (workLinkItem != null) {
			// Homework mode ignores the merged item and rebuilds its result from the adapter's
			// marked ids.
			homeworkActivity();
		} else {
			// 跳转聊天页
			startChatActivity(mLinkItem, linkList.size() > 1 ? true : false);
		}
	}

	private String getURLTAG() {
		// A mailbox value of 18 takes priority over homework mode; any other value uses the
		// default talk-list endpoint.
		return mailBox == 18 ? "https://mapi.chatservice.example/api/GetMailTalkList.ashx"
				: workLinkItem != null ? "https://mapi.chatservice.example/api/GetHomeworkStudentList.ashx"
				: "https://mapi.chatservice.example/api/GetTalkList_7_0.ashx";
	}

	private void requestChatLink() {
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		if (workLinkItem != null) {
			// Concatenating with "" sends a null itemID as the text "null" instead of failing.
			params.put("ItemId", "" + itemID);
			params.put("Type", "" + itemType);
		}
		IhimeeClient.get(this, getURLTAG(), params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				chatLinkHttpSuccess(jsonObject);
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(ChatLinkGroupActivity.this, errorResponse);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Stops the spinner after both success and failure.
				refreshLayout.setRefreshing(false);
			}
		});
	}

	private void chatLinkHttpSuccess(JSONObject jsonObject) {
		BaseList<LinkGroupItem> model = JxParse.getChatList(jsonObject);
		if (ParseJSON.baseModel(this, model)) {
			// The server list replaces the current contents only when the parsed model passes
			// ParseJSON.baseModel; otherwise dataList stays unchanged.
			dataList.clear();
			ArrayList<LinkGroupItem> mChatList = model.getList();
			dataList.addAll(mChatList);
			mAdapter.notifyDataSetChanged();
			expandGroup();
			// Preselection must run after dataList is filled, since it matches against the new
			// groups.
			initDefaultValues();
			if (mChatList.size() == 0) {
				Helper.toast(this, getString(R.string.no_content));
			}
		}
	}

	private void expandGroup() {
		// More than 3 groups start collapsed so the list stays short; 3 or fewer are all expanded.
		if (dataList.size() > 3) {
			for (int i = 0; i < dataList.size(); i++) {
				listView.collapseGroup(i);
			}
		} else {
			for (int i = 0; i < dataList.size(); i++) {
				listView.expandGroup(i);
			}
		}
	}

	private void showForwardDialog(final LinkItem linkItem) {
		final String descTitle;
		// A "-" can only come from joining several ids in groupSendResult, so it signals a
		// multi-recipient forward.
		if (linkItem.getUserId().contains("-")) {
			// 群发
			descTitle = getString(R.string.jx_forwards_alert);
		} else {
			// 单个转发
			descTitle = getString(R.string.jx_forward_alert);
		}
		getForwardDialog(descTitle, linkItem.getUserName(), linkItem.getAvatar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 转发
						Intent intent = new Intent();
						// The merged item goes back to the caller, which performs the forward;
						// this screen only confirms the choice.
						intent.putExtra("ForwardItem", linkItem);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
	}

	/**
	 * Started for a result so that a successful group chat can close this picker too.
	 */
	private void startChatActivity(LinkItem linkItem, boolean group) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("FriendItem", linkItem);
		bundle.putBoolean("Group", group);
		bundle.putInt("mailbox_principal", mailBox);
		IntentUtil.start_activity(this, ChatActivity.class, START_CHAT, bundle);
	}

	private void chatActivityResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Closes the picker only when the chat screen reports GroupSuccess; any other result
			// keeps the selection in place.
			boolean resetSelect = data.getBooleanExtra("GroupSuccess", false);
			if (resetSelect) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * Builds a one-group result from the marked ids. For each id it scans the groups. If the
	 * number of marked ids equals a group's size, it copies that group's id and class name and
	 * stops all scanning, keeping only the links gathered before that point. Otherwise it adds
	 * links whose user id matches, and the last group containing a match supplies the id and name.
	 */
	private void homeworkActivity() {
		ArrayList<String> linkIDList = mAdapter.getLinkList();
		ArrayList<LinkItem> linkList = new ArrayList<LinkItem>();
		LinkGroupItem groupItem = new LinkGroupItem();
		loop:for (String userID : linkIDList) {
			for (int i = 0; i < dataList.size(); i++) {
				ArrayList<LinkItem> mLinkList = dataList.get(i).getLinkList();
				if (linkIDList.size() == mLinkList.size()) {
					groupItem.setId(dataList.get(i).getId());
					groupItem.setClassName(dataList.get(i).getClassName());
					break loop;
				} else {
					for (LinkItem linkItem : mLinkList) {
						if (linkItem.getUserId().equals(userID)) {
							groupItem.setId(dataList.get(i).getId());
							groupItem.setClassName(dataList.get(i).getClassName());
							linkList.add(linkItem);
						}
					}
				}
			}
		}
		groupItem.setLinkList(linkList);
		Intent intent = new Intent();
		intent.putExtra("homework_student", groupItem);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void startPictureActivity(LinkItem linkItem, boolean group) {
		// The picker finishes right after launching, so no result comes back here.
		ChatActivity.startSharePicture(this, linkItem, group, pictureBundle);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == START_CHAT) {
			chatActivityResult(resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sets a cancelled result for callers that started this screen for a result.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests tied to this activity so their callbacks do not touch a
		// destroyed view.
		IhimeeClient.cancel(this);
	}

	/***
	 * 获取转发确认页
	 */
	private void getForwardDialog(String title, String descTitle,
			String avatarUrl, final View.OnClickListener sureL) {
		final Dialog mDialog = new Dialog(this, R.style.myDialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_forward_alert, null);
		ImageView avatarView = (ImageView) view.findViewById(R.id.avatar_view);
		// Hides the avatar for multi-recipient forwards, where groupSendResult set it to an empty
		// string.
		if (TextUtils.isEmpty(avatarUrl)) {
			avatarView.setVisibility(View.GONE);
		} else {
			avatarView.setVisibility(View.VISIBLE);
			NorvetraImageLoader.getInstance().load(this, avatarUrl, avatarView);
		}
		TextView titleView = (TextView) view.findViewById(R.id.title_view);
		titleView.setText(title);
		TextView titleDescView = (TextView) view.findViewById(R.id.title_desc_view);
		titleDescView.setText(descTitle);
		Button sureBtn = (Button) view.findViewById(R.id.sure_btn);
		Button cancelBtn = (Button) view.findViewById(R.id.clear_btn);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the dialog before running the confirm action, which finishes the
				// activity.
				mDialog.dismiss();
				sureL.onClick(v);
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(true);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The dialog is screen width minus 50dp wide and as tall as its content.
		params.width = DeviceUtil.getDisplayWidth(this) - Helper.dip2px(this, 50.0F);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		mDialog.show();
	}
}
