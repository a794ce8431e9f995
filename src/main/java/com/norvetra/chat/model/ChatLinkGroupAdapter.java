/*
 * Shows contact groups in an expandable list with checkboxes for picking whole groups or single
 * contacts. Selection is kept as two id lists, one of group ids and one of contact user ids, which
 * the host changes through the add and remove methods and reads through getGroupList and
 * getLinkList. A checkbox tap does not change the selection itself: it passes positions to
 * LinkGroupListener. Rows read the selection only when bound, so a change shows after the list is
 * redrawn.
 */
package com.norvetra.chat.model;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.NorvetraImageLoader;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class ChatLinkGroupAdapter extends BaseExpandableListAdapter {
    private ArrayList<LinkGroupItem> groupList;
    private LayoutInflater inflater;
    /**
     * Selected group ids; addGroupId keeps each id at most once.
     */
    private ArrayList<String> groupIdList;
    /**
     * Selected contacts, keyed by user id, so the same user listed in two groups shows as checked
     * in both.
     */
    private ArrayList<String> linkIdList;
    private LinkGroupListener mLinkGroupListener;

    public ChatLinkGroupAdapter(Context context, ArrayList<LinkGroupItem> parent, LinkGroupListener mLinkGroupListener) {
        this.groupList = parent;
        this.inflater = LayoutInflater.from(context);
        this.mLinkGroupListener = mLinkGroupListener;
        groupIdList = new ArrayList<String>();
        linkIdList = new ArrayList<String>();
    }

    public boolean groupChecked(LinkGroupItem groupItem) {
        return groupIdList.contains(groupItem.getId());
    }
    /**
     * Returns the adapter's own list, so changes made by the caller change the selection directly.
     */
    public ArrayList<String> getGroupList() {
        return groupIdList;
    }
    /**
     * ArrayList.remove(Object) drops only the first match, which is enough because addGroupId
     * never stores duplicates.
     */
    public void removeGroupId(LinkGroupItem groupItem) {
        groupIdList.remove(groupItem.getId());
    }
    /**
     * The contains check is a linear scan, so each add costs time in proportion to the number of
     * selected groups.
     */
    public void addGroupId(LinkGroupItem groupItem) {
        if(!groupChecked(groupItem)) {
            groupIdList.add(groupItem.getId());
        }
    }

    public boolean linkChecked(LinkItem childItem) {
        return linkIdList.contains(childItem.getUserId());
    }
    public ArrayList<String> getLinkList() {
        return linkIdList;
    }
    /**
     * Clears the user id for every group that lists this contact, since selection is tracked by
     * user id alone.
     */
    public void removeLinkId(LinkItem childItem) {
        linkIdList.remove(childItem.getUserId());
    }
    public void addLinkId(LinkItem childItem) {
        if(!linkChecked(childItem)) {
            linkIdList.add(childItem.getUserId());
        }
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
    public View getGroupView(final int groupPosition, boolean isExpended, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.chat_link_group_item_title, parent, false);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.indicator_arrow);
            holder.titleView = (TextView) convertView.findViewById(R.id.chat_group_title);
            holder.checkBoxView = (ImageView) convertView.findViewById(R.id.chat_group_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (isExpended) {
            holder.ivArrow.setImageResource(R.drawable.indicator_expanded);
        } else {
            holder.ivArrow.setImageResource(R.drawable.indicator_unexpanded);
        }

        LinkGroupItem groupItem = groupList.get(groupPosition);
        if(groupIdList.contains(groupItem.getId())) {
            holder.checkBoxView.setImageResource(R.drawable.checkbox_select);
        } else {
            holder.checkBoxView.setImageResource(R.drawable.checkbox_normal);
        }
        // An empty group's checkbox is hidden with a transparent image, overriding the checked
        // image set above, and disabled so taps are not passed to the listener.
        if(groupItem.getLinkList().size() == 0) {
            holder.checkBoxView.setImageResource(R.drawable.trans);
            holder.checkBoxView.setEnabled(false);
        } else {
            // A recycled row may come from an empty group, so the checkbox is enabled again here.
            holder.checkBoxView.setEnabled(true);
        }
        // A new listener is set on every bind to capture the current groupPosition, so a reused
        // row reports the group it now shows.
        holder.checkBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mLinkGroupListener != null) {
                    mLinkGroupListener.onGroupSelect(groupPosition);
                }
            }
        });
        holder.titleView.setText(getGroup(groupPosition).toString());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (null == convertView) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.chat_link_group_item, parent, false);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avator_view);
            holder.titleView = (TextView) convertView.findViewById(R.id.username_view);
            holder.checkBoxView = (ImageView) convertView.findViewById(R.id.chat_child_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        LinkItem childItem = groupList.get(groupPosition).getLinkList().get(childPosition);
        holder.titleView.setText(childItem.getUserName());
        NorvetraImageLoader.getInstance().loadAvatarCircular(parent.getContext(), childItem.getAvatar(), holder.avatarView);
        // The check state comes from the contact's user id, not from its position, so it survives
        // reordering.
        if(linkChecked(childItem)) {
            holder.checkBoxView.setImageResource(R.drawable.checkbox_select);
        } else {
            holder.checkBoxView.setImageResource(R.drawable.checkbox_normal);
        }
        // As for groups, the listener is replaced on each bind so that the captured positions
        // match the contact now shown.
        holder.checkBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mLinkGroupListener != null) {
                    mLinkGroupListener.onChildSelect(groupPosition, childPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    class ViewHolder {
        ImageView ivArrow;
        TextView titleView;
        ImageView checkBoxView;
    }

    class ChildViewHolder {
        ImageView avatarView;
        TextView titleView;
        ImageView checkBoxView;
    }

    /**
     * Callbacks receive positions only; the listener finds the items in its own list and updates
     * the selection with the add and remove methods.
     */
    public interface LinkGroupListener {
        public void onGroupSelect(int groupPosition);
        public void onChildSelect(int groupPosition, int childPosition);
    }
}
