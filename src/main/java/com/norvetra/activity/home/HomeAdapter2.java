/*
 * A RecyclerView adapter that binds HomeItem entries to school_main_item rows. Each row shows an
 * icon loaded from a URL into a Fresco drawee, a title, a marker shown when the unread count is
 * positive, and a description that renders emoji for teacher-talk items. View lookups happen once
 * per holder, and setValue rebinds every field on each call.
 */
package com.norvetra.activity.home;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norvetra.notice.FunctionType;
import com.norvetra.util.expression.EmojiUtil;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.ihimee.chs.R;

import java.util.List;

public class HomeAdapter2 extends BaseRecyclerAdapter<HomeItem>
{
    public HomeAdapter2(Context context, List<HomeItem> dataList)
    {
        super(context, dataList);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolderNoraml(LayoutInflater inflater, ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params resolve.
        return new ViewHolder(inflater.inflate(R.layout.school_main_item, parent, false));
    }

    class ViewHolder extends BaseRecyclerViewHolder<HomeItem>
    {
        SimpleDraweeView iconView;
        TextView titleView;
        TextView descView;
        ImageView newView;

        public ViewHolder(View itemView)
        {
            super(itemView);
            iconView = (SimpleDraweeView) findView(R.id.icon);
            titleView = (TextView) findView(R.id.title);
            descView = (TextView) findView(R.id.desc);
            newView = (ImageView) findView(R.id.new_type);
        }

        @Override
        public void setValue(HomeItem homeItem)
        {
            // The URL is parsed and set only when it is non-empty; otherwise iconView is
            // cleared.
            if (!TextUtils.isEmpty(homeItem.getImageURL()))
            {
                Uri uri = Uri.parse(homeItem.getImageURL());
                iconView.setImageURI(uri);
            }
            else
            {
                // Clearing the image keeps a recycled row from showing the previous item's icon.
                iconView.setImageURI((Uri) null);
            }
            titleView.setText(homeItem.getTitle());
            // A count of zero or less hides the marker, and GONE also frees its space.
            if (homeItem.getMessageNum() > 0)
            {
                newView.setVisibility(View.VISIBLE);
            }
            else
            {
                newView.setVisibility(View.GONE);
            }
            // Only TeacherTalk content goes through EmojiUtil, sized to descView's text size so
            // the emoji match the surrounding text; other types get the raw content.
            if(homeItem.getType() == FunctionType.TeacherTalk)
            {
                SpannableString msg = EmojiUtil.getInstance(itemView.getContext()).formatTextEomji(homeItem.getContent(), descView.getTextSize());
                descView.setText(msg);
            }
            else{
                descView.setText(homeItem.getContent());
            }
        }
    }
}
