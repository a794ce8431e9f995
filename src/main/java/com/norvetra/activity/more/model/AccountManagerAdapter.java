/*
 * Binds a list of UserInfo accounts to rows showing a circular avatar, the nickname, the user name
 * and a state icon. Rows are recycled through a ViewHolder kept in the view tag, and each bind
 * sets every field again, the state icon included, so a reused row never keeps another account's
 * values. The account flagged by isLastLogin shows the correct-mark icon and every other row gets
 * the transparent drawable.
 */
package com.norvetra.activity.more.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.base.model.UserInfo;
import com.norvetra.util.NorvetraImageLoader;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class AccountManagerAdapter extends BaseAdapter {

    /**
     * Held by reference from the caller; changes to it show only after notifyDataSetChanged.
     */
    private ArrayList<UserInfo> datas;

    public AccountManagerAdapter(Context context, ArrayList<UserInfo> list) {
        super();
        this.datas = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_account_item, null);
            holder.avatarImage = (ImageView)convertView.findViewById(R.id.avatar);
            holder.stateImage = (ImageView)convertView.findViewById(R.id.state_view);
            holder.titleView = (TextView)convertView.findViewById(R.id.user_name);
            holder.descView = (TextView)convertView.findViewById(R.id.user_account);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserInfo item = datas.get(position);
        // The avatar is loaded through the shared NorvetraImageLoader instance into the holder's
        // view on every bind.
        NorvetraImageLoader.getInstance().loadAvatarCircular(convertView.getContext(), item.getAvatar(),
                holder.avatarImage);
        holder.titleView.setText(item.getNickName());
        holder.descView.setText(item.getUserName());
        // Both branches set an image because a recycled row would otherwise keep the check mark of
        // an earlier account.
        if (item.isLastLogin()){
            holder.stateImage.setImageResource(R.drawable.icon_correct);
        } else {
            holder.stateImage.setImageResource(R.drawable.trans);
        }
        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row is rebound without repeated findViewById
     * calls.
     */
    class ViewHolder{
        ImageView avatarImage;
        TextView titleView;
        TextView descView;
        ImageView stateImage;
    }
}
