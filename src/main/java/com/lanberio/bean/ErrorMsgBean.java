package com.lanberio.bean;

/**
 * A crash record as it is stored and uploaded.
 */
public class ErrorMsgBean {
    private String versionName;
    private String versionCode;
    private String sysVer;
    private String vendor;
    private String model;
    private String uid;
    private String errorTime;
    private String desc;

    public ErrorMsgBean(String versionName, String versionCode, String sysVer, String vendor, String model, String uid, String errorTime, String desc) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.sysVer = sysVer;
        this.vendor = vendor;
        this.model = model;
        this.uid = uid;
        this.errorTime = errorTime;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public String getErrorTime() {
        return errorTime;
    }
}
