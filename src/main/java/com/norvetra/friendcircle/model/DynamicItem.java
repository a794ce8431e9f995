/*
 * Parcelable record for one feed entry: author, text, voice clip, location, time, visibility,
 * share link, images, comments and an optional video. Apart from parceling, the class only stores
 * and returns values through getters and setters. writeToParcel and the private Parcel constructor
 * must move the fields in exactly the same order and with the same types. CREATOR is the hook
 * Android uses to rebuild an item from a Parcel.
 */
package com.norvetra.friendcircle.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvetra.activity.more.favorite.BaseImage;

import java.util.ArrayList;

public class DynamicItem implements Parcelable {
	private int dynamicID;
	private int pageID;
	private int type;    //动态类型
	private int userID;   //用户ID
	private String userHeadURL;  //用户头像地址
	private String nickName;  //用户昵称
	private String content;  //评论内容
	private String voiceURL; //语音地址
	private String voiceDuration;  //语音时间长度
	private String createLocation; //创建动态时位置信息
	private String createTime;    //创建动态时间    
	private String visibleRange;   //浏览范围
	private String shareUrl;  //分享链接地址
	private String shareTitle;  //分享标题
	private ArrayList<BaseImage> imagesURL;  //图片地址
	private ArrayList<DynamicComment> comments; //评论
	private DynamicVideo videoItem;  //视频
	
	/**
	 * The lists start empty so callers can add images and comments without null checks. Items
	 * rebuilt from a Parcel can still hold null lists if null lists were written.
	 */
	public DynamicItem() {
		imagesURL = new ArrayList<BaseImage>();
		comments = new ArrayList<DynamicComment>();
	}
	
	/**
	 * Fields are read in the same sequence writeToParcel writes them, including shareTitle before
	 * shareUrl. If a field is added or moved, both methods must change together, or later values
	 * shift into the wrong fields.
	 */
	private DynamicItem(Parcel in) {
		dynamicID = in.readInt();
		pageID = in.readInt();
		type = in.readInt();
		userID = in.readInt();
		userHeadURL = in.readString();
		nickName = in.readString();
		content = in.readString();
		voiceURL = in.readString();
		voiceDuration = in.readString();
		createLocation = in.readString();
		createTime = in.readString();
		visibleRange = in.readString();
		shareTitle = in.readString();
		shareUrl = in.readString();
		// DynamicVideo's class loader lets the nested parcelable be found. A null videoItem
		// written by writeParcelable is read back as null.
		videoItem = (DynamicVideo)in.readParcelable(DynamicVideo.class.getClassLoader());
		// readArrayList returns a raw list filled by Parcel's generic value reader. Each BaseImage
		// and DynamicComment must therefore be a type writeList can write, or the round trip
		// fails.
		imagesURL = in.readArrayList(BaseImage.class.getClassLoader());
		comments = in.readArrayList(DynamicComment.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(dynamicID);
		out.writeInt(pageID);
		out.writeInt(type);
		out.writeInt(userID);
		out.writeString(userHeadURL);
		out.writeString(nickName);
		out.writeString(content);
		out.writeString(voiceURL);
		out.writeString(voiceDuration);
		out.writeString(createLocation);
		out.writeString(createTime);
		out.writeString(visibleRange);
		out.writeString(shareTitle);
		out.writeString(shareUrl);
		// flags is passed through so the nested video is written in the same mode as this item.
		out.writeParcelable(videoItem, flags);
		out.writeList(imagesURL);
		out.writeList(comments);
	}
	
	/**
	 * public 静态成员变量
	 */
	public static final Parcelable.Creator<DynamicItem> CREATOR = new Creator<DynamicItem>() {

		@Override
		public DynamicItem createFromParcel(Parcel in) {
			// Delegates to the private constructor, which is where the field order is decoded.
			return new DynamicItem(in);
		}

		@Override
		public DynamicItem[] newArray(int size) {
			// Slots start null; Android fills them when a Parcel carries several items.
			return new DynamicItem[size];
		}
		
	};

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDynamicID() {
		return dynamicID;
	}

	public void setDynamicID(int dynamicID) {
		this.dynamicID = dynamicID;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}
	
	

	public String getUserHeadURL() {
		return userHeadURL;
	}

	public void setUserHeadURL(String userHeadURL) {
		this.userHeadURL = userHeadURL;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVoiceURL() {
		return voiceURL;
	}

	public void setVoiceURL(String voiceURL) {
		this.voiceURL = voiceURL;
	}

	public String getVoiceDuration() {
		return voiceDuration;
	}

	public void setVoiceDuration(String voiceDuration) {
		this.voiceDuration = voiceDuration;
	}

	public String getCreateLocation() {
		return createLocation;
	}

	public void setCreateLocation(String createLocation) {
		this.createLocation = createLocation;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getVisibleRange() {
		return visibleRange;
	}

	public void setVisibleRange(String visibleRange) {
		this.visibleRange = visibleRange;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	/**
	 * Returns the live list, so changes made by the caller alter this item directly.
	 */
	public ArrayList<BaseImage> getImagesURL() {
		return imagesURL;
	}

	public void setImagesURL(ArrayList<BaseImage> imagesURL) {
		this.imagesURL = imagesURL;
	}
	
	/**
	 * Returns the live list, so adding or removing comments through it alters this item directly.
	 */
	public ArrayList<DynamicComment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<DynamicComment> comments) {
		this.comments = comments;
	}
	
	public DynamicVideo getVideoItem() {
		return videoItem;
	}

	public void setVideoItem(DynamicVideo videoItem) {
		this.videoItem = videoItem;
	}

	public int getPageID() {
		return pageID;
	}

	public void setPageID(int pageID) {
		this.pageID = pageID;
	}

}
