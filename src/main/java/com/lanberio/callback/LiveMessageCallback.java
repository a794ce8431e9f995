package com.lanberio.callback;

import com.lanberio.bean.ChatBean;
import com.lanberio.player.base.BaseCallback;

import org.json.JSONObject;

/**
 * Events of a live class for the hosting screen.
 */
public interface LiveMessageCallback extends BaseCallback {
    void networkNotConnected();

    void loading();

    void teacherOnline();

    void onlineUserCount(int count);

    void voteStart(String questionType);

    void voteEnd();

    void voteClose();

    void voteInfo(JSONObject voteInfo);

    void handleContent(ChatBean chatBean);

    void handleAnnounceMessage(String announce);
}
