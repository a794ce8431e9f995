package com.norvetra.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What RecorderActivity needs to push a live stream: the page title, the push URL, the video
 * quality the page asked for and the room the stream belongs to.
 */
public class LiveInfo implements Parcelable {

    private String title;
    private String pushUrl;
    private int quality;
    private String roomID;

    public LiveInfo() {
    }

    public LiveInfo(String title, String pushUrl, int quality, String roomID) {
        this.title = title;
        this.pushUrl = pushUrl;
        this.quality = quality;
        this.roomID = roomID;
    }

    protected LiveInfo(Parcel in) {
        title = in.readString();
        pushUrl = in.readString();
        quality = in.readInt();
        roomID = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(pushUrl);
        dest.writeInt(quality);
        dest.writeString(roomID);
    }

    public static final Creator<LiveInfo> CREATOR = new Creator<LiveInfo>() {
        @Override
        public LiveInfo createFromParcel(Parcel in) {
            return new LiveInfo(in);
        }

        @Override
        public LiveInfo[] newArray(int size) {
            return new LiveInfo[size];
        }
    };
}
