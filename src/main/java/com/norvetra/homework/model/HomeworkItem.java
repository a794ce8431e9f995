/*
 * Holds one homework assignment for display: the task id and student-work id, the cover image,
 * teacher info, the description, attached audio, the posting time and the completion and message
 * counters. It is Parcelable, so it can be passed between Android components. writeToParcel writes
 * all twelve fields in a fixed order, and the Parcel constructor reads them back in exactly that
 * order, so the two must always be edited together. CREATOR is what the framework calls to rebuild
 * single instances and arrays.
 */
package com.norvetra.homework.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HomeworkItem implements Parcelable {

	private int id;        // 主任务id
	private int SWorkID;   // 学生作业id
	private String coverUrl;  // 配图
	private int teacherId;   // 老师id
	private String teacherHead; // 老师头像
	private String teacherName;
	private String desc;     // 描述
	
	private List<AudioItem> audioFileList; // 音频
	
	private String time;      // 发表时间
	
	private int totalStu;  // 人数总人数
	private int currentStu; // 已完成人数
	private int newMessage; // 新消息数
	
	public HomeworkItem(){}
	
	/**
	 * Rebuilds an instance from a Parcel written by writeToParcel. Each read must match the type
	 * and position of the corresponding write, or every later field is read from the wrong place.
	 */
	protected HomeworkItem(Parcel in) {
        id = in.readInt();
        SWorkID = in.readInt();
        coverUrl = in.readString();
        teacherId = in.readInt();
        teacherHead = in.readString();
        teacherName = in.readString();
        desc = in.readString();
        // Needs AudioItem's class loader to restore the list elements. A list written as null
        // comes back as null, not as an empty list.
        audioFileList = in.readArrayList(AudioItem.class.getClassLoader());
        time = in.readString();
        totalStu = in.readInt();
        currentStu = in.readInt();
        newMessage = in.readInt();
    }

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSWorkID() {
		return SWorkID;
	}

	public void setSWorkID(int sWorkID) {
		SWorkID = sWorkID;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public int getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}

	public String getTeacherHead() {
		return teacherHead;
	}
	
	public String getTeacherName() {
		return teacherName;
	}
	
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public void setTeacherHead(String teacherHead) {
		this.teacherHead = teacherHead;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<AudioItem> getAudioFileList() {
		return audioFileList;
	}

	public void setAudioFileList(List<AudioItem> audioFileList) {
		this.audioFileList = audioFileList;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getTotalStu() {
		return totalStu;
	}

	public void setTotalStu(int totalStu) {
		this.totalStu = totalStu;
	}

	public int getCurrentStu() {
		return currentStu;
	}

	public void setCurrentStu(int currentStu) {
		this.currentStu = currentStu;
	}

	public int getNewMessage() {
		return newMessage;
	}

	public void setNewMessage(int newMessage) {
		this.newMessage = newMessage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
	    dest.writeInt(SWorkID);
	    dest.writeString(coverUrl);
	    dest.writeInt(teacherId);
	    dest.writeString(teacherHead);
	    dest.writeString(teacherName);
	    dest.writeString(desc);
	    // writeList stores each element as a generic Parcel value, so AudioItem must be a type
	    // that Parcel can write. The constructor depends on this entry sitting between desc and
	    // time.
	    dest.writeList(audioFileList);
	    dest.writeString(time);
	    dest.writeInt(totalStu);
	    dest.writeInt(currentStu);
	    dest.writeInt(newMessage);
	}
	
	/**
	 * The framework finds this through the public static field named CREATOR, so the name and
	 * modifiers must not change.
	 */
	public static final Parcelable.Creator<HomeworkItem> CREATOR = new Parcelable.Creator<HomeworkItem>() {
        public HomeworkItem createFromParcel(Parcel in) {
            return new HomeworkItem(in);
        }

        public HomeworkItem[] newArray(int size) {
            return new HomeworkItem[size];
        }
	};
	
}
