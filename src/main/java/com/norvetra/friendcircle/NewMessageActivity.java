/*
 * Shows a list of dynamic messages passed in through the MESSAGE_INFO extra and opens the details
 * of the dynamic behind a tapped row. onCreate wires the top bar and the row click handler, and
 * main fills listDatas and attaches the adapter. The click handler reads from that same list, so
 * positions match the adapter's rows.
 */
package com.norvetra.friendcircle;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvetra.base.BaseActivity;
import com.norvetra.friendcircle.model.DynamicMessage;
import com.norvetra.friendcircle.model.NewMessageAdapter;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class NewMessageActivity extends BaseActivity   {
	
	private ListView mListView;
	private ArrayList<DynamicMessage> listDatas;
	public static final String MESSAGE_INFO = "message_info";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jx_new_message);
		TopBar mTopBar = (TopBar) findViewById(R.id.new_message_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {
				//do nothing
			}

			@Override
			public void leftBtnClick() {
				onBackPressed();
			}
		});
		initListView();
	}
	
	private void initListView() {
		mListView = (ListView) findViewById(R.id.pull_refresh_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				DynamicMessage msg = listDatas.get(position);
				Bundle bundle = new Bundle();
				// Passing only DYNAMIC_ID makes FriendCircleActivity open in its single-dynamic
				// details mode.
				bundle.putInt(FriendCircleActivity.DYNAMIC_ID, msg.getId());
				IntentUtil.start_activity(NewMessageActivity.this, FriendCircleActivity.class, bundle);
			}
		});
	}

	@Override
	protected void main() {
		// A new list is always created, so a missing extra yields an empty list rather than null
		// for the adapter and the click handler.
		listDatas = new ArrayList<DynamicMessage>();
		ArrayList<DynamicMessage> msgs = (ArrayList<DynamicMessage>) getIntent().getSerializableExtra(MESSAGE_INFO);
		if(msgs != null) {
			listDatas.addAll(msgs);
		}
		// Uses mListView, so initListView must have run before main.
		NewMessageAdapter mAdapter = new NewMessageAdapter(this, listDatas);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
	}
	
}
