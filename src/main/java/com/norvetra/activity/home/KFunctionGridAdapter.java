package com.norvetra.activity.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ihimee.chs.R;

import java.util.ArrayList;

public class KFunctionGridAdapter extends BaseAdapter {
    private ArrayList<KFunctionItem> itemList;

    private boolean clickEnable = true;

    public KFunctionGridAdapter(ArrayList<KFunctionItem> mItemList) {
        this.itemList = mItemList;
    }


    public void setClickEnable(boolean clickEnable) {
        this.clickEnable = clickEnable;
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

            mHolder.titleView = (TextView) convertView.findViewById(R.id.fun_title);
            mHolder.iconView = (ImageView) convertView.findViewById(R.id.fun_icon);
            mHolder.iconPressView = (ImageView) convertView.findViewById(R.id.fun_icon_press_btn);
            mHolder.tagView = (TextView) convertView.findViewById(R.id.new_tag);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }

        mHolder.iconPressView.setVisibility(clickEnable ? View.VISIBLE : View.GONE);

        KFunctionItem item = itemList.get(position);
        int localLastId = FuncationCache.getLastId(parent.getContext(), item.getId());

        mHolder.tagView.setVisibility(View.GONE);
        mHolder.titleView.setText(item.getTitle());
        if (item.getId() != 200) {
            mHolder.tagView.setVisibility(item.getLastId() > localLastId ? View.VISIBLE : View.GONE);
        }

        mHolder.iconView.setImageResource(item.getIconID());
        return convertView;
    }

    class Holder {

        TextView titleView;

        ImageView iconView;

        ImageView iconPressView;

        TextView tagView;

    }

}
