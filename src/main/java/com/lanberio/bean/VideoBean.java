/*
 * Holds a video URL with a start time, an end time and a separate absolute start time.
 */
package com.lanberio.bean;

public class VideoBean  {
    private String videoUrl;
    private long startTime;
    private long endTime;
    private long startAbsoluteTime;

    public long getStartAbsoluteTime() {
        return startAbsoluteTime;
    }

    public void setStartAbsoluteTime(long startAbsoluteTime) {
        this.startAbsoluteTime = startAbsoluteTime;
    }

    /**
     * Values are stored as given; nothing checks that startTime is before endTime or that the URL
     * is non-null.
     */
    public VideoBean(String videoUrl, long startTime, long endTime, long startAbsoluteTime) {
        this.videoUrl = videoUrl;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startAbsoluteTime = startAbsoluteTime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
