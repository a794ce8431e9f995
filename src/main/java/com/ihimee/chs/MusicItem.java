package com.ihimee.chs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of the music player's playlist: its id, title, address (a URL or a local path) and
 * length as shown to the user. Study items extend it, so a study list can be played directly.
 * The fields carry a "music" prefix so that a subclass cached with Gson may declare its own id,
 * title, ... fields without a name clash.
 */
public class MusicItem implements Parcelable {

    private String musicId;
    private String musicTitle;
    private String musicUrlPath;
    private String musicDuration;

    public MusicItem() {
    }

    protected MusicItem(Parcel in) {
        musicId = in.readString();
        musicTitle = in.readString();
        musicUrlPath = in.readString();
        musicDuration = in.readString();
    }

    public String getId() {
        return musicId;
    }

    public void setId(String id) {
        this.musicId = id;
    }

    public String getTitle() {
        return musicTitle;
    }

    public void setTitle(String title) {
        this.musicTitle = title;
    }

    public String getUrlPath() {
        return musicUrlPath;
    }

    public void setUrlPath(String urlPath) {
        this.musicUrlPath = urlPath;
    }

    public String getDuration() {
        return musicDuration;
    }

    public void setDuration(String duration) {
        this.musicDuration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes what the getters return, so a subclass that keeps these values in its own fields is
     * carried the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getTitle());
        dest.writeString(getUrlPath());
        dest.writeString(getDuration());
    }

    public static final Creator<MusicItem> CREATOR = new Creator<MusicItem>() {
        @Override
        public MusicItem createFromParcel(Parcel in) {
            return new MusicItem(in);
        }

        @Override
        public MusicItem[] newArray(int size) {
            return new MusicItem[size];
        }
    };
}
