/*
 * Keeps a capped, arrival-ordered chat history plus per-role lists. upateAllMsg sorts each
 * incoming batch into the role lists by getRole(), then appends it to the main list, dropping the
 * oldest entries so that at most the limit remain. The role lists are never trimmed and grow until
 * clear(). The getters return the live lists.
 */
package com.lanberio.module;

import com.lanberio.bean.ChatBean;

import java.util.ArrayList;
import java.util.Iterator;

public class ChatModule {
    private static final int DEFAULT_CHAT_MSG_MIN_REFRESH_TIME = 300;
    private static final int DEFAULT_CHAT_MSG_MAX_COUNT_LIMIT = 1000;
    private ArrayList<ChatBean> allChatMsg = new ArrayList<>();
    private ArrayList<ChatBean> allTeacherChatMsg = new ArrayList<>();
    private ArrayList<ChatBean> allAssistantrChatMsg = new ArrayList<>();
    private ArrayList<ChatBean> allSUPERVISOR_1ChatMsg = new ArrayList<>();
    private ArrayList<ChatBean> allSUPERVISOR_2ChatMsg = new ArrayList<>();

    private int chatMsgCountLimit = DEFAULT_CHAT_MSG_MAX_COUNT_LIMIT;
    /**
     * -1 until set; any set value is at least 300.
     */
    private long chatMsgFreshTime = -1;

    public ArrayList<ChatBean> getAllChatMsg() {
        return allChatMsg;
    }

    /**
     * get fresh time
     */
    public long getChatMsgFreshTime() {
        return chatMsgFreshTime;
    }

    public void setChatMsgFreshTime(long time) {
        this.chatMsgFreshTime = time < DEFAULT_CHAT_MSG_MIN_REFRESH_TIME ? DEFAULT_CHAT_MSG_MIN_REFRESH_TIME : time;
    }

    public ArrayList<ChatBean> getAllTeacherChatMsg() {
        return allTeacherChatMsg;
    }

    public ArrayList<ChatBean> getAllAssistantrChatMsg() {
        return allAssistantrChatMsg;
    }

    public void setChatMsgCountLimit(int limit) {
        // Caps the limit at 1000 with no lower bound; the new limit takes effect on the next
        // upateAllMsg.
        this.chatMsgCountLimit = limit > DEFAULT_CHAT_MSG_MAX_COUNT_LIMIT ? DEFAULT_CHAT_MSG_MAX_COUNT_LIMIT : limit;
    }

    public void upateAllMsg(ArrayList<ChatBean> newChatMsgs) {
        int newMsgLength = newChatMsgs.size();
        int oldAllChatMsg = allChatMsg.size();
        // Room left under the limit. It is negative if the limit was lowered below the current
        // size, and the else branch treats that as zero.
        int addedCount = chatMsgCountLimit - allChatMsg.size();//可添加数量

        // 按角色分拣新消息
        updateTeacherAndAssistantrChatList(newChatMsgs);

        if (newMsgLength + oldAllChatMsg <= chatMsgCountLimit) {
            allChatMsg.addAll(newChatMsgs);
        } else {
            if (addedCount < 0) {
                addedCount = 0;
            } else {
                //添加 addedCount 个消息
                allChatMsg.addAll(newChatMsgs.subList(0, addedCount));
            }
            // Counted from the size before the append, so removing this many from the front and
            // then refilling leaves exactly the newest limit messages.
            int updatedCount = newMsgLength + oldAllChatMsg - chatMsgCountLimit;

            Iterator<ChatBean> iterator = allChatMsg.iterator();
            int len = 0;
            //remove updatedCount 个 消息
            while (len < updatedCount && iterator.hasNext()) {
                iterator.next();
                iterator.remove();
                len++;
            }
            //添加 chatMsgCountLimit- allChatMsg.size() 个 消息
            int offset = chatMsgCountLimit - allChatMsg.size();
            for (int i = allChatMsg.size(); i < chatMsgCountLimit; i++) {
                // Trace with limit 1000, 990 old and 20 new: new[0..9] are appended and the 10
                // oldest removed, then offset 10 appends new[10] through new[19], giving the last
                // 1000 in order.
                allChatMsg.add(newChatMsgs.get(newMsgLength - offset));
                offset--;
            }
        }
    }

    /**
     * Runs over the whole batch before trimming, so the role lists also get messages that the trim
     * later drops from allChatMsg. Roles other than 1, 4, 3 or 6 reach only allChatMsg.
     */
    private void updateTeacherAndAssistantrChatList(ArrayList<ChatBean> updateMsgList) {
        for (ChatBean temp : updateMsgList) {
            if (temp.getRole() == 1) {
                allTeacherChatMsg.add(temp);
            } else if (temp.getRole() == 4) {
                allAssistantrChatMsg.add(temp);
            } else if(temp.getRole() == 3){
                allSUPERVISOR_1ChatMsg.add(temp);
            } else if(temp.getRole() == 6){
                allSUPERVISOR_2ChatMsg.add(temp);
            }
        }
    }

    public ArrayList<ChatBean> getAllSUPERVISOR_1ChatMsg() {
        return allSUPERVISOR_1ChatMsg;
    }

    public ArrayList<ChatBean> getAllSUPERVISOR_2ChatMsg() {
        return allSUPERVISOR_2ChatMsg;
    }
    public void clear(){
        allChatMsg.clear();
        allTeacherChatMsg.clear();
        allAssistantrChatMsg.clear();
        allSUPERVISOR_1ChatMsg.clear();
        allSUPERVISOR_2ChatMsg.clear();
    }
}
