package com.lanberio.player.base;

import com.lanberio.bean.ChatBean;

import java.util.ArrayList;

/**
 * Events shared by live classes and playbacks.
 */
public interface BaseCallback {

    void pptMessage(int currentPage, int slideCount);

    void kickoff();

    void handleContent(ArrayList<ChatBean> list);

    void connected();

    void statusCode(int code, String msg);

    void connectFail(String msg);

    void handleClearChat();
}
