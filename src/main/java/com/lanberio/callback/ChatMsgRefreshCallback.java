package com.lanberio.callback;

import com.lanberio.bean.ChatBean;

import java.util.ArrayList;

/**
 * The whole chat list after new messages came in.
 */
public interface ChatMsgRefreshCallback {
    void refreshChatMsg(ArrayList<ChatBean> all);
}
