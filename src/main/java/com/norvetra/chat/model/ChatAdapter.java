/*
 * Binds a list of chat messages to a ListView, picking one of fifteen row layouts from each
 * message's file type and from whether its sender id equals the local user's id. getItemViewType
 * maps an item to a type constant. getView builds the matching ChatItemView the first time a type
 * is needed and afterwards takes it back from the recycled view's tag. Before handing the item to
 * its row, getView writes the sender avatar onto it. Rows that implement the play listener are
 * also wired to the shared ChatPlayManager through the item's path and given a download state
 * taken from the item's send state.
 */
package com.norvetra.chat.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.norvetra.chat.ChatPlayManager;
import com.norvetra.chat.view.ChatContentLeftView;
import com.norvetra.chat.view.ChatContentRightView;
import com.norvetra.chat.view.ChatImageVoiceLeftView;
import com.norvetra.chat.view.ChatImageVoiceRightView;
import com.norvetra.chat.view.ChatItemView;
import com.norvetra.chat.view.ChatPhotoLeftView;
import com.norvetra.chat.view.ChatPhotoRightView;
import com.norvetra.chat.view.ChatPictureBookLeftView;
import com.norvetra.chat.view.ChatPictureBookRightView;
import com.norvetra.chat.view.ChatRecallView;
import com.norvetra.chat.view.ChatVideoLeftView;
import com.norvetra.chat.view.ChatVideoRightView;
import com.norvetra.chat.view.ChatVoiceLeftView;
import com.norvetra.chat.view.ChatVoiceRightView;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {
    /**
     * Type constants run from 0 to 14 with no gaps, because ListView uses the view type as an
     * index into its recycler and needs it to stay below getViewTypeCount().
     */
    private final int UNKNOW_LEFT = 0;
    private final int UNKNOW_RIGHT = 1;
    private final int TEXT_LEFT = 2;
	private final int TEXT_RIGHT = 3;
	private final int AUDIO_LEFT = 4;
	private final int AUDIO_RIGHT = 5;
	private final int IMAGE_LEFT = 6;
	private final int IMAGE_RIGHT = 7;
	private final int VIDEO_LEFT = 8;
	private final int VIDEO_RIGHT = 9;
	private final int IMAGE_VOICE_LEFT = 10;
	private final int IMAGE_VOICE_RIGHT = 11;
	private final int RECALL = 12;
	private final int PICTURE_BOOK_LEFT = 13;
	private final int PICTURE_BOOK_RIGHT = 14;
    /**
     * Compared with each item's sender id: equal puts the row on the right side, anything else on
     * the left.
     */
    private String myId;
	private String friendAvatar;
	private String myAvatar;
	private ChatPlayManager playManager;
    private ChatItemView.ChatCallBack callBack;

	// 数据集
	private ArrayList<ChatItem> mChatList;

	public ChatAdapter(ChatPlayManager playManager, ArrayList<ChatItem> mChatList, String myId, String myAvatar, String friendAvatar, ChatItemView.ChatCallBack callBack) {
		this.playManager = playManager;
		this.mChatList = mChatList;
        this.myId = myId;
		this.myAvatar = myAvatar;
		this.friendAvatar = friendAvatar;
        this.callBack = callBack;
	}

	/**
	 * Must stay one above the largest type constant (PICTURE_BOOK_RIGHT = 14); adding a row type
	 * means raising this.
	 */
	public int getViewTypeCount() {
		return 15;
	}

	/**
	 * Photos and image tasks share the IMAGE layouts, recall messages have a single unsided
	 * layout, and any other file type falls through to UNKNOW. Example: a sound message (file type
	 * 1) whose sender id equals myId gives AUDIO_RIGHT (5); from anyone else it gives AUDIO_LEFT
	 * (4). A null sender id throws here, because equals is called on it.
	 */
	public int getItemViewType(int position) {
		ChatItem mChatItem = getItem(position);
        String sendId = mChatItem.getSenderID();
		int sendType = mChatItem.getFileType();
        if(sendType == ChatFileType.CHAT_TEXT.value) {
            return sendId.equals(myId) ? TEXT_RIGHT : TEXT_LEFT;
        } else if(sendType == ChatFileType.CHAT_SOUND.value) {
			return sendId.equals(myId) ? AUDIO_RIGHT : AUDIO_LEFT;
		} else if(sendType == ChatFileType.CHAT_PHOTO.value || sendType == ChatFileType.CHAT_IMAGE_TASK.value) {
			return sendId.equals(myId) ? IMAGE_RIGHT : IMAGE_LEFT;
		} else if(sendType == ChatFileType.CHAT_VIDEO.value) {
			return sendId.equals(myId) ? VIDEO_RIGHT : VIDEO_LEFT;
		} else if(sendType == ChatFileType.CHAT_SOUND_IMAGE.value) {
			return sendId.equals(myId) ? IMAGE_VOICE_RIGHT : IMAGE_VOICE_LEFT;
		} else if(sendType == ChatFileType.RECALL_MESSAGE.value) {
			return RECALL;
		} else if(sendType == ChatFileType.PICTURE_BOOK.value) {
			return sendId.equals(myId) ? PICTURE_BOOK_RIGHT : PICTURE_BOOK_LEFT;
		} else {
            // Unknown types still get plain text rows; getView swaps in a fixed placeholder text
            // for their content.
            return sendId.equals(myId) ? UNKNOW_RIGHT : UNKNOW_LEFT;
        }
	}

	public int getCount() {
		return mChatList.size();
	}

	public ChatItem getItem(int position) {
		return mChatList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Finds the on-screen row for an adapter position, or returns null when that row is scrolled
	 * out of view. Header rows are subtracted so that positions match adapter indices. Example:
	 * first visible position 5, one header and 4 children gives the range 4 to 7, so pos 6 returns
	 * child 2.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition()
				- listView.getHeaderViewsCount();
		final int lastListItemPosition = firstListItemPosition
				+ listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return null;
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	/**
	 * ListView only passes a convertView of the same view type, so the tag cast always yields a
	 * row class matching itemType.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatItemView chatListItem = null;
        int itemType = getItemViewType(position);
        if (convertView == null) {
			if (itemType == TEXT_LEFT) {
				chatListItem = new ChatContentLeftView(parent.getContext());
			} else if (itemType == TEXT_RIGHT) {
				chatListItem = new ChatContentRightView(parent.getContext());
			} else if (itemType == AUDIO_LEFT) {
				chatListItem = new ChatVoiceLeftView(parent.getContext());
			} else if (itemType == AUDIO_RIGHT) {
				chatListItem = new ChatVoiceRightView(parent.getContext());
			} else if (itemType == IMAGE_LEFT) {
				chatListItem = new ChatPhotoLeftView(parent.getContext());
			} else if (itemType == IMAGE_RIGHT) {
				chatListItem = new ChatPhotoRightView(parent.getContext());
			} else if (itemType == VIDEO_LEFT) {
				chatListItem = new ChatVideoLeftView(parent.getContext());
			} else if (itemType == VIDEO_RIGHT) {
				chatListItem = new ChatVideoRightView(parent.getContext());
			} else if (itemType == IMAGE_VOICE_LEFT) {
				chatListItem = new ChatImageVoiceLeftView(parent.getContext());
			} else if (itemType == IMAGE_VOICE_RIGHT) {
				chatListItem = new ChatImageVoiceRightView(parent.getContext());
			} else if (itemType == RECALL) {
				chatListItem = new ChatRecallView(parent.getContext());
			} else if (itemType == PICTURE_BOOK_LEFT) {
				chatListItem = new ChatPictureBookLeftView(parent.getContext());
			} else if (itemType == PICTURE_BOOK_RIGHT) {
				chatListItem = new ChatPictureBookRightView(parent.getContext());
			} else if(itemType == UNKNOW_LEFT) {
                chatListItem = new ChatContentLeftView(parent.getContext());
            } else if(itemType == UNKNOW_RIGHT) {
                chatListItem = new ChatContentRightView(parent.getContext());
            }
            convertView = chatListItem;
			// The row is its own tag, which lets the reuse branch get it back as a ChatItemView
			// without a separate holder.
			convertView.setTag(chatListItem);
		} else {
            chatListItem = (ChatItemView) convertView.getTag();
        }

		ChatItem chatItem = getItem(position);
        // Writes into the shared ChatItem in the list, not a copy, so the placeholder text stays
        // in the data set after binding.
        if(itemType == UNKNOW_LEFT || itemType == UNKNOW_RIGHT) {
            chatItem.setContent(parent.getContext().getString(R.string.unknow_type));
        }
        // The avatar is reassigned on every bind, so each item carries the avatar for its side
        // whichever row shows it.
        if (chatItem.getSenderID().equals(myId)) {
            chatItem.setSenderAvatar(myAvatar);
        } else {
            chatItem.setSenderAvatar(friendAvatar);
        }

		// 添加 到 item
		chatListItem.setInfo(position, chatItem, callBack);

		// 设置是否正在播放连续消息
		if (chatListItem instanceof ChatPlayManager.IPlayListener) {
			ChatPlayManager.IPlayListener itemListener = (ChatPlayManager.IPlayListener) chatListItem;
			playManager.setChatState(itemListener, chatItem.getPath());

			// Only the PROGRESS send state starts the download state and every other state stops
			// it, so a reused row does not keep the previous item's download state.
			if (chatItem.getSendType() == ChatState.PROGRESS.value) {
				itemListener.startDownload();
			} else {
				itemListener.stopDownload();
			}
		}
		return convertView;
	}

}
