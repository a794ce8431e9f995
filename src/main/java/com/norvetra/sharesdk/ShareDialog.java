/*
 * Shows a full-width dialog pinned to the bottom of the screen, with a grid of share platforms.
 * setPlatformList replaces the items behind the grid. A tap passes the chosen PlatformModel to the
 * registered listener, if there is one, and then closes the dialog.
 */
package com.norvetra.sharesdk;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ihimee.chs.R;

import java.util.ArrayList;

public class ShareDialog extends Dialog {
	private LinearLayout mButtonContainer;
	private TextView titleView;
	private GridView gridView;
	private OnShareClickListener mShareClickListener;
	private ShareAdapter mAdapter;
	/**
	 * Same list object the adapter was built with, so it is never reassigned; only its contents
	 * change.
	 */
	private ArrayList<PlatformModel> platformList;

	public interface OnShareClickListener {
		public void onItemClick(PlatformModel platform);
	}

	public ShareDialog(Context context) {
		super(context);
		init();
	}

	public ShareDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	private void init() {
		mButtonContainer = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.share_dialog, null);
		titleView = (TextView) mButtonContainer.findViewById(R.id.share_title_view);
		gridView = (GridView) mButtonContainer.findViewById(R.id.share_gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mShareClickListener != null) {
					// The tapped position is used directly as an index into platformList, the list
					// handed to the adapter.
					mShareClickListener.onItemClick(platformList.get(position));
				}

				// Dismisses on every tap, even when no listener is registered.
				dismiss();
			}
		});

		setContentView(mButtonContainer);

		platformList = new ArrayList<PlatformModel>();
		// The adapter holds this exact list instance, which setPlatformList later mutates in
		// place.
		mAdapter = new ShareAdapter(platformList);
		gridView.setAdapter(mAdapter);

		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = window.getAttributes();
		// Width comes from the display's pixel width so the dialog spans the screen, while the
		// height wraps its content.
		params.width = getContext().getResources().getDisplayMetrics().widthPixels;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
	}

	/**
	 * Writes into the layout's own title view instead of the window title that Dialog.setTitle
	 * would normally set.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setOnShareClickListener(OnShareClickListener shareListener) {
		mShareClickListener = shareListener;
	}

	/**
	 * Copies the caller's items into the shared list, so later adds or removes on the argument do
	 * not reach the grid; notifyDataSetChanged then redraws it.
	 */
	public void setPlatformList(ArrayList<PlatformModel> platformList) {
		this.platformList.clear();
		this.platformList.addAll(platformList);
		mAdapter.notifyDataSetChanged();

	}

}
