/*
 * Feeds an ExpandableListView of contact groups, where each LinkGroupItem holds a list of LinkItem
 * contacts. A group row shows the group's class name, its contact count while collapsed, and a
 * marker when any contact has something new. A child row shows the contact's name, avatar, last
 * message preview and time. A contact counts as new when its last id is larger than the largest
 * chat id ChatCache holds for that user. When the cache's last message is at least as recent as
 * that last id, the cached message replaces the LinkItem's preview and time.
 */
package com.norvetra.chat.model;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.chat.database.ChatCache;
import com.norvetra.util.DateFormat;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.expression.EmojiUtil;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class ChatLinkAdapter extends BaseExpandableListAdapter {
    private ArrayList<LinkGroupItem> groupList;
    private LayoutInflater inflater;
    private ChatCache chatCache;
    private String myId;

    /**
     * The group list is held by reference. myId is the local user id used with each contact's id
     * to look up the last cached message.
     */
    public ChatLinkAdapter(Context context, ArrayList<LinkGroupItem> parent, ChatCache chatCache, String myId) {
        this.groupList = parent;
        this.inflater = LayoutInflater.from(context);
        this.chatCache = chatCache;
        this.myId = myId;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupList.get(groupPosition).getLinkList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition).getClassName();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).getLinkList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpended, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Each inflated group row keeps its views in a ViewHolder tag, so reused rows skip
        // findViewById.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.chat_link_item_title, parent, false);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.indicator_arrow);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.chat_group_title);
            holder.tvNum = (TextView) convertView.findViewById(R.id.child_num);
            holder.groupNewView = (ImageView) convertView.findViewById(R.id.group_new_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (isExpended) {
            holder.ivArrow.setImageResource(R.drawable.indicator_expanded);
        } else {
            holder.ivArrow.setImageResource(R.drawable.indicator_unexpanded);
        }

        holder.tvTitle.setText(getGroup(groupPosition).toString());
        LinkGroupItem mGroup = groupList.get(groupPosition);
        holder.tvNum.setText(String.valueOf(mGroup.getLinkList().size()));
        // INVISIBLE keeps the count's layout space, so the title does not shift when a group is
        // expanded or collapsed.
        holder.tvNum.setVisibility(isExpended ? View.INVISIBLE : View.VISIBLE);

        // The group marker shows only while collapsed, because an expanded group shows each
        // contact's own marker.
        if (getGroupNewNumber(groupPosition) > 0 && !isExpended) {
            holder.groupNewView.setVisibility(View.VISIBLE);
        } else {
            holder.groupNewView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Counts the contacts in a group whose last id exceeds the largest chat id cached for that
     * user, with one cache query per contact each time the group row is drawn. Example: last ids
     * 12 and 7 against cached maximums 10 and 7 give 1. An empty group gives 0.
     */
    private int getGroupNewNumber(int groupPosition) {
        int groupNewNum = 0;

        ArrayList<LinkItem> linkList = groupList.get(groupPosition).getLinkList();
        for(int i = 0; i < linkList.size(); i++) {
            LinkItem item = groupList.get(groupPosition).getLinkList().get(i);
            int localLastId = chatCache.getChatMaxId(item.getUserId());
            if(item.getLastId() > localLastId) {
                groupNewNum++;
            }
        }
        return groupNewNum;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (null == convertView) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.chat_link_item, parent, false);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avator_view);
            holder.titleView = (TextView) convertView.findViewById(R.id.username_view);
            holder.descView = (TextView) convertView.findViewById(R.id.desc_view);
            holder.timeView = (TextView) convertView.findViewById(R.id.time_view);
            holder.newView = (TextView) convertView.findViewById(R.id.new_view);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // The LinkItem's preview and time are bound first and may be overwritten below with the
        // cached message.
        LinkItem item = groupList.get(groupPosition).getLinkList().get(childPosition);
        holder.titleView.setText(item.getUserName());
        NorvetraImageLoader.getInstance().loadAvatarCircular(parent.getContext(), item.getAvatar(), holder.avatarView);

        setDescStyle(holder.descView, item.getContent(), item.getFileType());
        String time = DateFormat.formatChatTime(parent.getContext(), item.getDate());
        holder.timeView.setText(time);

        int localLastId = chatCache.getChatMaxId(item.getUserId());
        ChatItem mChatItem = chatCache.queryLastChatItem(myId, item.getUserId());
        // A last id equal to the cached maximum counts as already seen.
        if(item.getLastId() > localLastId) {
            holder.newView.setVisibility(View.VISIBLE);
        } else {
            holder.newView.setVisibility(View.INVISIBLE);
        }

        // Example: with a contact last id of 20, a cached message with chat id 20 replaces the
        // preview, while chat id 18 keeps the LinkItem's own content and date.
        if(mChatItem != null && mChatItem.getChatID() >= item.getLastId()) {
            setDescStyle(holder.descView, mChatItem.getContent(), mChatItem.getFileType());
            String localTime = DateFormat.formatChatTime(parent.getContext(), mChatItem.getDate());
            holder.timeView.setText(localTime);
        }
        return convertView;
    }

    /**
     * Text messages get grey preview text and every other file type gets blue. The content goes
     * through the emoji formatter at the view's current text size before it is set.
     */
    private void setDescStyle(TextView textView, String content, int fileType) {
        if(fileType == ChatFileType.CHAT_TEXT.value) {
            textView.setTextColor(textView.getResources().getColor(R.color.grey));
        } else {
            textView.setTextColor(textView.getResources().getColor(R.color.blue));
        }

        // Emoji
        SpannableString msg = EmojiUtil.getInstance(textView.getContext()).formatTextEomji(content,
                textView.getTextSize());
        textView.setText(msg);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    /**
     * Group row views are cached here and stored in the row's tag.
     */
    class ViewHolder {
        ImageView ivArrow;
        TextView tvTitle;
        TextView tvNum;
        ImageView groupNewView;
    }

    /**
     * Child row views are cached here, filled in the same way.
     */
    class ChildViewHolder {
        ImageView avatarView;
        TextView titleView;
        TextView descView;
        TextView timeView;
        TextView newView;
    }
}
