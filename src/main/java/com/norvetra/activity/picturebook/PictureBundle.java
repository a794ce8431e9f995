/*
 * Extends CPictureBook with an id, cover and video URLs, and two display flags, and carries all of
 * it through a Parcel. The parent's parcel data comes first, then this class's fields in a fixed
 * order, with the booleans stored as 1 or 0.
 */
package com.norvetra.activity.picturebook;

import android.os.Parcel;
import android.os.Parcelable;

public class PictureBundle extends CPictureBook {
    private String id;//绘本的id
    private String coverURL;//封面
    private String videoURL;//视频播放

    /**
     * Both flags default to false, and the no-argument constructor keeps them that way.
     */
    private boolean enterAutoPlay = false;//默认进入时不自动播放
    private boolean showRecord = false;//默认不显示录音

    public PictureBundle() {

    }

    public PictureBundle(Parcel in) {
        // The parent reads its part first, so it must consume exactly what its writeToParcel
        // wrote, or these reads start at the wrong place.
        super(in);

        id = in.readString();
        coverURL = in.readString();
        videoURL = in.readString();

        // Any stored int other than 1 is read as false.
        enterAutoPlay = in.readInt() == 1;
        showRecord = in.readInt() == 1;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCoverURL() {
        return coverURL;
    }

    public void setCoverURL(String coverURL) {
        this.coverURL = coverURL;
    }

    public boolean isEnterAutoPlay() {
        return enterAutoPlay;
    }

    public void setEnterAutoPlay(boolean enterAutoPlay) {
        this.enterAutoPlay = enterAutoPlay;
    }

    public boolean isShowRecord() {
        return showRecord;
    }

    public void setShowRecord(boolean showRecord) {
        this.showRecord = showRecord;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent part is written first, matching the read order in the Parcel constructor.
        super.writeToParcel(dest, flags);

        dest.writeString(id);
        dest.writeString(coverURL);
        dest.writeString(videoURL);
        dest.writeInt(enterAutoPlay ? 1 : 0);
        dest.writeInt(showRecord ? 1 : 0);
    }

    /**
     * This CREATOR rebuilds the object through the Parcel constructor above, so the subclass
     * fields are restored along with the parent part.
     */
    public static final Parcelable.Creator<PictureBundle> CREATOR = new Parcelable.Creator<PictureBundle>() {
        @Override
        public PictureBundle createFromParcel(Parcel in) {
            return new PictureBundle(in);
        }

        @Override
        public PictureBundle[] newArray(int size) {
            return new PictureBundle[size];
        }
    };
}
