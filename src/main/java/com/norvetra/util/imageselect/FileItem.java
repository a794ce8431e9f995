package com.norvetra.util.imageselect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture or video picked from the device: its file, name, media store id, thumbnail and,
 * for a video, its length in milliseconds. Travels in intents as a Parcelable.
 */
public class FileItem implements Parcelable {

    public enum ItemType {
        IMAGE, VIDEO
    }

    private String path;
    private String fileName;
    private int id;
    private String thumbnailPath;
    private int duration;
    private ItemType itemType;

    public FileItem() {
    }

    protected FileItem(Parcel in) {
        path = in.readString();
        fileName = in.readString();
        id = in.readInt();
        thumbnailPath = in.readString();
        duration = in.readInt();
        int type = in.readInt();
        itemType = type < 0 ? null : ItemType.values()[type];
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Milliseconds; 0 for a picture.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(fileName);
        dest.writeInt(id);
        dest.writeString(thumbnailPath);
        dest.writeInt(duration);
        dest.writeInt(itemType == null ? -1 : itemType.ordinal());
    }

    public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(in);
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };
}
