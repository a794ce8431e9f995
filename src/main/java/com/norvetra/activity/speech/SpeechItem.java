/*
 * Data for one row of the speech list: title and description, audio and source file paths, a flag
 * for the row currently picked for evaluation, and an attached Result.
 */
package com.norvetra.activity.speech;

public class SpeechItem {
    private String title;
    private String desc;
    private String audioPath;
    private String sourcePath;
    /**
     * SpeechAdapter sets this on the clicked row and clears it on the previously active one; its
     * view holder reads it to enable evaluation controls.
     */
    private boolean speeching;
    private Result mResult;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public boolean isSpeeching() {
        return speeching;
    }

    public void setSpeeching(boolean speeching) {
        this.speeching = speeching;
    }

    public Result getResult() {
        return mResult;
    }

    public void setResult(Result mResult) {
        this.mResult = mResult;
    }
}
