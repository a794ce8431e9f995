package com.lanberio.bean;

/**
 * Body of a log upload: the message and the phone it came from.
 */
public class NormalLog {
    private String msg;
    private String phoneInfo;

    public NormalLog() {
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPhoneInfo() {
        return phoneInfo;
    }

    public void setPhoneInfo(String phoneInfo) {
        this.phoneInfo = phoneInfo;
    }
}
