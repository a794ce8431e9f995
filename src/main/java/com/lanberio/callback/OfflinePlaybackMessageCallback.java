package com.lanberio.callback;

import com.lanberio.bean.ChatBean;

import java.util.ArrayList;

/**
 * Events of an offline playback: statusCode 256 playing, 300000 bad parameters; progress 0-500.
 */
public interface OfflinePlaybackMessageCallback {
    void statusCode(int code);

    void loadStart();

    void loadFinish();

    void initPPT(String duration, String totalPage, String currentPage);

    void handleContentList(ArrayList<ChatBean> list);

    void handleErrorMessage(Exception e);

    void currentTime(String time, int progress);

    void playFinish();
}
