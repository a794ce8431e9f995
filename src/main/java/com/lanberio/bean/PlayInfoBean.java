/*
 * Describes one recorded playback: the audio URL, start, end and duration times, the audio start
 * time, a list of JSON events, slide data and optional student video URLs. The class is
 * Serializable but JSONObject is not, so the event list is transient and the
 * writeObject/readObject hooks carry it as JSON strings after the default fields. Both hooks must
 * keep the same order.
 */
package com.lanberio.bean;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayInfoBean implements Serializable {
    private String audioUrl = "";
    private long startTime = 0;
    private long endTime = 0;
    private long duration = 0;
    private long audioStartTime = 0;
    /**
     * Transient because JSONObject is not Serializable; writeObject and readObject carry it as
     * text instead.
     */
    private transient List<JSONObject> eventList = new ArrayList<>();

    private PPTBean pptBean;
    private ArrayList<String> studentVideoUrls;//学生录像列表


    /**
     * Stores the given list reference as is, so later changes by the caller show here;
     * studentVideoUrls stays null.
     */
    public PlayInfoBean(String audioUrl,
                        long startTime,
                        long endTime,
                        long duration,
                        long audioStartTime,
                        List<JSONObject> eventList,
                        PPTBean pptBean) {
        this.audioUrl = audioUrl;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.audioStartTime = audioStartTime;
        this.eventList = eventList;
        this.pptBean = pptBean;
    }

    public PlayInfoBean(String audioUrl,
                        long startTime,
                        long endTime,
                        long duration,
                        long audioStartTime,
                        List<JSONObject> eventList,
                        PPTBean pptBean,
                        ArrayList<String> studentVideoUrls) {
        this.audioUrl = audioUrl;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.audioStartTime = audioStartTime;
        this.eventList = eventList;
        this.pptBean = pptBean;
        this.studentVideoUrls = studentVideoUrls;
    }


    public ArrayList<String> getStudentVideoUrls() {
        return studentVideoUrls;
    }

    public void setStudentVideoUrls(ArrayList<String> studentVideoUrls) {
        this.studentVideoUrls = studentVideoUrls;
    }

    public PPTBean getPPTBean() {
        return pptBean;
    }

    public void setPPTBean(PPTBean pptBean) {
        this.pptBean = pptBean;
    }

    public List<JSONObject> getEventList() {
        return eventList;
    }

    public void setEventList(List<JSONObject> eventList) {
        this.eventList = eventList;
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

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getAudioStartTime() {
        return audioStartTime;
    }

    public void setAudioStartTime(long audioStartTime) {
        this.audioStartTime = audioStartTime;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Default fields go first; readObject reads them in the same order before the event
        // strings.
        out.defaultWriteObject();
        // A null list is written as null so readObject restores null rather than an empty list;
        // null entries also stay null.
        ArrayList<String> events = null;
        if (eventList != null) {
            events = new ArrayList<>();
            for (JSONObject event : eventList) {
                events.add(event == null ? null : event.toString());
            }
        }
        out.writeObject(events);
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Unchecked cast: the stream holds what writeObject wrote, an ArrayList of JSON text.
        ArrayList<String> events = (ArrayList<String>) in.readObject();
        if (events == null) {
            eventList = null;
            return;
        }
        eventList = new ArrayList<>();
        for (String event : events) {
            try {
                eventList.add(event == null ? null : new JSONObject(event));
            } catch (JSONException e) {
                // A malformed string such as "{" aborts the whole read as an IOException wrapping
                // the JSONException.
                throw new IOException(e);
            }
        }
    }

}
