/*
 * Holds one chat message and can be passed between Android components as a Parcelable. Two
 * messages count as equal when they share uid and timestamp, so the same message delivered twice
 * compares equal and can be shown once. The constructors fill different subsets of fields; the
 * rest keep Java defaults (null, 0, false).
 */
package com.lanberio.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatBean implements Parcelable,Cloneable{
    private String username;            //发言者用户名。
    private String obj;
    private String uid;                //发言者uid.
    private long timestamp;             //发言时间戳。
    private int msgType;
    private int role;                   //消息级别，普通用户/老师/管理员
    private String message;             //消息内容。
    private int d;
    /**
     * Not part of equals or hashCode, so a local copy and a received copy of one message still
     * match.
     */
    private boolean isMyself;//消息,真实收到消息与自己发的消息区别.




    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getObj() {
        return obj;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getD() {
        return d;
    }

    public void setD(int d) {
        this.d = d;
    }


    public boolean isMyself() {
        return isMyself;
    }

    public void setMyself(boolean myself) {
        isMyself = myself;
    }

    /**
     * Leaves every field at its default for callers that fill it through setters.
     */
    public ChatBean() {

    }

    /**
     * Sets every field except isMyself, which stays false.
     */
    public ChatBean(String username,
                    String obj,
                    String uid,
                    long timestamp,
                    int msgType,
                    int role,
                    String message,
                    int d) {
        this.username = username;
        this.obj = obj;
        this.uid = uid;
        this.timestamp = timestamp;
        this.msgType = msgType;
        this.role = role;
        this.message = message;
        this.d = d;
    }

    public ChatBean(String username, long timestamp, String message) {
        this.username = username;
        this.timestamp = timestamp;
        this.message = message;
    }

    public ChatBean(String username, int role, String message, long timestamp) {
        this.username = username;
        this.role = role;
        this.message = message;
        this.timestamp = timestamp;
    }

    public ChatBean(String username, int role, String message, long timestamp, boolean isMyself) {
        this.username = username;
        this.role = role;
        this.message = message;
        this.timestamp = timestamp;
        this.isMyself = isMyself;
    }



    public ChatBean(String username, String uid, int role, String message, long timestamp,boolean isMyself) {
        this.username = username;
        this.uid = uid;
        this.role = role;
        this.message = message;
        this.timestamp = timestamp;
        this.isMyself = isMyself;
    }

    public ChatBean(String username, long timestamp, int msgType, int role, String message) {
        this.username = username;
        this.timestamp = timestamp;
        this.msgType = msgType;
        this.role = role;
        this.message = message;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.username);
        dest.writeString(this.obj);
        dest.writeString(this.uid);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.msgType);
        dest.writeInt(this.role);
        dest.writeString(this.message);
        dest.writeInt(this.d);
        // The boolean travels as a byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        dest.writeByte(isMyself ? (byte) 1 : (byte) 0);
    }

    protected ChatBean(Parcel in) {
        this.username = in.readString();
        this.obj = in.readString();
        this.uid = in.readString();
        this.timestamp = in.readLong();
        this.msgType = in.readInt();
        this.role = in.readInt();
        this.message = in.readString();
        this.d = in.readInt();
        this.isMyself = in.readByte() != 0;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances and arrays from
     * a Parcel.
     */
    public static final Parcelable.Creator<ChatBean> CREATOR = new Parcelable.Creator<ChatBean>() {
        @Override
        public ChatBean createFromParcel(Parcel source) {
            return new ChatBean(source);
        }

        @Override
        public ChatBean[] newArray(int size) {
            return new ChatBean[size];
        }
    };

    @Override
    public String toString() {
        return "ChatBean{" +
                "username='" + username + '\'' +
                ", obj='" + obj + '\'' +
                ", uid='" + uid + '\'' +
                ", timestamp=" + timestamp +
                ", msgType=" + msgType +
                ", role=" + role +
                ", message='" + message + '\'' +
                ", d=" + d +
                ", isMyself=" + isMyself +
                '}';
    }



    /**
     * 判断两条消息是否重复:
     * 同一个id下相同时间戳,只显示一条.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null){
            return false;
        }else{
            // Only another ChatBean can match; a null uid matches only a null uid.
            if(!(obj instanceof ChatBean)){
                return false;
            }
            ChatBean msg = (ChatBean) obj;
            // e.g. uid "42" at timestamp 1000 equals any other "42" at 1000, whatever the message
            // text or username.
            return ((uid == null ? msg.getUid() == null : uid.equals(msg.getUid())) && timestamp == msg.getTimestamp());

        }

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal messages give equal hashes; the long
        // product keeps only its low 32 bits after the cast.
        return  (int)(timestamp * uid.hashCode());
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone makes a field-by-field copy that shares the String references; it works
        // only because the class implements Cloneable.
        return super.clone();
    }



}
