package com.norvetra.login.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.base.model.UserInfo;
import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * Rows of the saved-account dropdown on the login screen: the user name and a delete button.
 * Tapping the delete button reports the row's position; tapping the row itself is left to the
 * list's item click listener.
 */
public class AccountTipAdapter extends BaseAdapter {

	public interface TipAccountListener {
		void onClickDelete(int position);
	}

	private ArrayList<UserInfo> datas;
	private TipAccountListener mListener;

	public AccountTipAdapter(ArrayList<UserInfo> datas, TipAccountListener listener) {
		this.datas = datas;
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_tip_item, parent, false);
			mViewHolder.nameView = (TextView) convertView.findViewById(R.id.account_name_view);
			mViewHolder.deleteView = (ImageView) convertView.findViewById(R.id.account_delete_view);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		mViewHolder.nameView.setText(datas.get(position).getUserName());
		mViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickDelete(position);
				}
			}
		});
		return convertView;
	}

	public class ViewHolder {
		TextView nameView;
		ImageView deleteView;
	}

}
