package com.norvetra.activity.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ihimee.chs.R;

import java.util.ArrayList;

public class KFunctionAdapter extends BaseAdapter {
    private ArrayList<KFunctionItem> itemList;


    KFunctionAdapter(ArrayList<KFunctionItem> mItemList) {
        this.itemList = mItemList;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder mHolder;
        if (convertView == null) {
            mHolder = new Holder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.k_home_function_item, null);
            mHolder.iconView = (ImageView) convertView.findViewById(R.id.fun_icon);
            mHolder.tagView = (TextView) convertView.findViewById(R.id.new_tag);

            int screenWidth = parent.getResources().getDisplayMetrics().widthPixels;
            final float scale = parent.getResources().getDisplayMetrics().density;
            int leftAndRightDpi = (int) (50 * scale + 0.5f);
            int dimen = (screenWidth - leftAndRightDpi) / 4;

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(dimen, dimen);
            convertView.setLayoutParams(params);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }

        KFunctionItem item = itemList.get(position);
        int localLastId = FuncationCache.getLastId(parent.getContext(), item.getId());

        if (item.getId() == 200) {
            mHolder.tagView.setVisibility(View.GONE);
        } else if (item.getLastId() > localLastId) {
            mHolder.tagView.setVisibility(View.VISIBLE);
        } else {
            mHolder.tagView.setVisibility(View.GONE);
        }

        mHolder.iconView.setImageResource(item.getIconID());
        return convertView;
    }

    class Holder {

        ImageView iconView;

        TextView tagView;

    }

}
