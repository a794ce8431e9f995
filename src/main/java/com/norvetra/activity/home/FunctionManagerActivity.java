/*
 * A screen that lists every function in a grid, where a long press offers to add that function to
 * the home screen or remove it. A confirmed choice is written to FuncationCache immediately. The
 * activity only records that a change was made and, on back, returns RESULT_OK if any toggle was
 * confirmed so the caller knows to reload.
 */
package com.norvetra.activity.home;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.view.NonScrollableGridView;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class FunctionManagerActivity extends BaseActivity implements
		AdapterView.OnItemLongClickListener
{
	private TopBar topBar;
	private NonScrollableGridView listView;
	private ArrayList<KFunctionItem> list;
	private KFunctionGridAdapter adapter;
	private boolean change = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.k_function_manager_layout);

		initTopBar();
		initListView();
	}

	private void initTopBar()
	{
		topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setTopBarClickListener(new TopBarClickListener()
		{
			@Override
			public void rightBtnClick()
			{
			}

			@Override
			public void leftBtnClick()
			{
				onBackPressed();
			}
		});
	}

	private void initListView()
	{
		listView = (NonScrollableGridView) findViewById(R.id.list_view);
		int width = DeviceUtil.getDisplayWidth(this);
		int height = Helper.dip2px(this, 66);
		// The spacing assumes four 66dp cells per row and splits the leftover width into five
		// equal gaps. For example, with a 1080-pixel width and 66dp at 198 pixels: (1080 - 792) /
		// 5 = 57 pixels.
		int pad = (width - height * 4) / 5;
		listView.setHorizontalSpacing(pad);
		listView.setVerticalSpacing(pad);
		listView.setPadding(pad, pad, pad, pad);
		// A fully transparent selector hides the press highlight on grid cells.
		listView.setSelector(new ColorDrawable(0));
		listView.setOnItemLongClickListener(this);
	}

	@Override
	protected void main()
	{
		list = FuncationCache.getAllFunList(this);
		adapter = new KFunctionGridAdapter(list);
		// Taps are disabled, so only a long press acts on an item.
		adapter.setClickEnable(false);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position indexes list, which is the same list handed to the adapter.
		KFunctionItem item = list.get(position);
		funOperateFromHomeScreen(item);
		return true;
	}

	private void funOperateFromHomeScreen(final KFunctionItem item)
	{
		// Visibility is read at press time, so the dialog offers the opposite of the current
		// state.
		final boolean visible = FuncationCache.getFunctionVisible(this, item.getId());
		String title;
		if (visible)
		{
			title = getString(R.string.function_del_from_homescreen);
		}
		else
		{
			title = getString(R.string.function_add_to_homescreen);
		}
		DialogUtil.showSureDialog(this, title, new DialogUtil.AlertDialogListener()
		{
			@Override
			public void onSureClick()
			{
				// change stays true even if a later toggle restores the original state.
				change = true;
				FuncationCache.setFunctionVisible(FunctionManagerActivity.this, item.getId(), !visible);
			}

			@Override
			public void onClearClick()
			{
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		// The top bar's left button also routes here, so both back paths report the result.
		setResult(change ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
