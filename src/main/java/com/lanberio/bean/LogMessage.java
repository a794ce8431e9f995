package com.lanberio.bean;

import java.util.List;

/**
 * A log upload of one room: who, where and the collected log entries.
 */
public class LogMessage {
    private String roomId;
    private String uid;
    private String packagename;
    private String phoneInfo;
    private String ip;
    private String timestamp;
    private List<MessageBean> message;

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public void setPhoneInfo(String phoneInfo) {
        this.phoneInfo = phoneInfo;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setMessage(List<MessageBean> message) {
        this.message = message;
    }

    public List<MessageBean> getMessage() {
        return message;
    }
}
