/*
 * Turns recorded classroom events, parsed as JSON objects, into typed playback messages, and acts
 * on those messages by updating the slide presenter and an outside callback. dispatchEvent reads
 * each event's "type" and "arguments", builds a slide path, stroke list, text bean or scroll
 * offset, and passes it to the inherited handleEvent with a PlaybackMessage code.
 * handleMessageOnUIThread acts on messages with those codes, and also on the timing, loading,
 * finishing and student-video messages. Seeking maps a time onto the 0..500 progress scale that
 * the seek bars use. State such as playInfoBean, playbackPresenter, cb, baseTime and
 * LAST_SCREENT_TIME lives in OfflinePlayerBase and is shared with it.
 */
package com.lanberio.widget;

import android.content.Context;
import android.os.Message;
import android.widget.SeekBar;

import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.bean.VideoBean;
import com.lanberio.callback.OfflinePlaybackMessageCallback;
import com.lanberio.type.PlaybackMessage;
import com.lanberio.util.CommonUtils;
import com.lanberio.util.FileUtil;
import com.lanberio.util.JsonUtils;
import com.lanberio.widget.offplayer_base.OfflinePlayerBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflinePlaybackPlayer extends OfflinePlayerBase {



    /**
     * 必须调用 此方法 ，用来初始化 房间专属 ID
     * @param RoomID 作为、事件文件的存储的唯一性
     */
    public void setCallback(String RoomID,OfflinePlaybackMessageCallback callback){
        // Call this before playback starts: the TYPE_SLIDE_CHANGE and TYPE_PPT_CHANGE cases call cb
        // without a null check.
        this.roomId = RoomID;
        cb = callback;
    }
    /**
     * 初始化
     * @param key
     */
    public void init(String key) {
        // Only stores the key in the inherited des_key field; it has no other effect here.
        des_key = key;
    }

    @Override
    public void play() {
        super.play();
    }
    @Override
    public void setPlaybackSpeed(float speed) {
        super.setPlaybackSpeed(speed);
    }

    @Override
    protected void courseFinish() {
        super.courseFinish();
    }

    /**
     * 暂停播放
     */
    @Override
    public void pause() {
        super.pause();
    }


    public void onConfigChanged() {
        // A configuration change only pauses playback; it must be resumed with play().
        pause();
    }

    /**
     * Sets the external SeekBar
     * @param seekBar
     */
    public void setSeekBar(SeekBar seekBar) {
        // A null seek bar is ignored, so any seek bar set earlier stays attached.
        if (seekBar != null)
            playbackPresenter.setmOutSeekbar(seekBar);
    }
    public void setLanSeekBar(SeekBar seekBar) {
        if (seekBar != null)
            playbackPresenter.setmOutLanSeekbar(seekBar);
    }



    /**
     * 分发事件
     * @param temp
     */
    @Override
    protected void dispatchEvent(JSONObject temp) throws JSONException {
        if (temp == null) {
            return;
        }
        /***
         * 获取到事件
         */
        String type = temp.optString("type");
        // optJSONArray returns null when "arguments" is absent; only the first two cases check for
        // that.
        JSONArray arguments = temp.optJSONArray("arguments");
        switch (type) {
            case "clientPublicChat":
                // getJSONObject(0) throws JSONException when index 0 is missing or is not an
                // object, and the method passes that exception to its caller.
                if (arguments != null &&  arguments.getJSONObject(0) != null)
                    sendChatMessage(arguments.getJSONObject(0).toString());
                break;
            case "presentationChanged":
                // getLong throws when "recordTime" is absent, whereas presentationDrawClean uses
                // optLong and falls back to 0.
                LAST_SCREENT_TIME = temp.getLong("recordTime");
                if (arguments != null &&  arguments.getJSONObject(0) != null) {
                    // optInt yields 0 when the page number is missing, but the uuid is read with
                    // getString and so must be present.
                    int page = arguments.getJSONObject(0).optInt("currentSlidePageNumber");
                    String uuid = arguments.getJSONObject(0).getString("uuid");
                    // The new deck's uuid is stored on the PPT bean before the page path is
                    // requested.
                    playInfoBean.getPPTBean().setUuid(uuid);
                    String pptPath = super.getPPTPath(page);
                    handleEvent(pptPath, PlaybackMessage.TYPE_PPT_CHANGE);
                }
                break;
            case "presentationSlideChanged"://PPT 正常换页消息
                LAST_SCREENT_TIME = temp.getLong("recordTime");
                // For a plain page turn, the page number is the second argument (index 1).
                int currentPage = arguments.optInt(1);
                String slidePath = super.getPPTPath(currentPage);
                handleEvent(slidePath, PlaybackMessage.TYPE_SLIDE_CHANGE);
                break;
            case "presentationDrawLine"://老师端 直线数据
                List<DrawPointBean> drawPointList = super.getDrawPointList(arguments);
                handleEvent(drawPointList, PlaybackMessage.TYPE_DRAW_LINE);
                break;
            case "presentationDrawClean":
                LAST_SCREENT_TIME = temp.optLong("recordTime");
                handleEvent(null, PlaybackMessage.TYPE_DRAW_CLEAN);
                break;
            case "presentationDrawText"://画文字
                DrawTextBean textBean = JsonUtils.getDrawTextBean(arguments);
                handleEvent(textBean, PlaybackMessage.TYPE_DRAW_TEXT);
                break;
            case "presentationSlideScroll"://ppt alert 滚动
                // The scroll offset is boxed as an Integer here and cast back in the TYPE_SCROLL
                // case.
                handleEvent(arguments.optInt(0), PlaybackMessage.TYPE_SCROLL);
                break;

        }
    }

    public OfflinePlaybackPlayer(Context context, OfflinePlayerView offlinePlayerView) {
        super(context, offlinePlayerView);
    }

    /**
     * 释放资源
     */
    @Override
    public void destroy() {
        super.destroy();
        if (playbackPresenter != null)
            playbackPresenter.destroy();
    }

    public long getCurrentPosition() {
        return baseTime;
    }

    public void scrollProgress(long time) {
        int pregress = 0;
        // Nothing happens until allisOk is set; otherwise the time is clamped to 0..duration
        // before it is converted.
        if ((allisOk)) {
            if (time < 0)
                time = 0;
            else if (time > playInfoBean.getDuration())
                time = playInfoBean.getDuration();
            // Example: time 150 and duration 300 give 500*150*1000/1000/300 = 250, so the bar sits
            // at half of its 500 steps.
            pregress = (int) (500L * time * 1000L / 1000L / playInfoBean.getDuration() + 0.5);
            playbackPresenter.setSeekProgress(pregress);
            seekTo(time);
        }
    }

    /**
     * seek to time must be >= 0L and within the duration, or it will throw Exception
     * @param time "0:05:12 typical"
     */
    public void setProgress(String time) throws Exception {
        int pregress = 0;
        long timetemp = 0L;
        // The text, for example "0:05:12", is parsed and then compared directly against the
        // duration.
        timetemp = CommonUtils.stringTime2long(time);
        if ((timetemp >= 0) && (timetemp <= playInfoBean.getDuration())) {
            pregress = (int) (500L * timetemp * 1000L / 1000L / playInfoBean.getDuration() + 0.5);
            playbackPresenter.setSeekProgress(pregress);
            seekTo(timetemp);
        }else{
            // An out-of-range time changes neither the bar nor the playback position.
            throw new Exception("你传入的时间超出了播放时间");
        }
    }

    @Override
    public void handleMessageOnUIThread(Message msg) {
        switch (msg.what) {
            case PlaybackMessage.TYPE_SLIDE_CHANGE: {
                String slidePath = (String) msg.obj;
                // A missing file is reported to cb, but refreshPPt is still called with that path.
                if (!FileUtil.isExists(slidePath))
                    cb.handleErrorMessage(new Exception("课程资源丢失了，重新下载试一试"));
                playbackPresenter.refreshPPt(true, slidePath);
            }
            break;
            case PlaybackMessage.TYPE_PPT_CHANGE: {
                String pptPath = (String) msg.obj;
                if (!FileUtil.isExists(pptPath))
                    cb.handleErrorMessage(new Exception("课程资源丢失了，重新下载试一试"));
                playbackPresenter.refreshPPt(true, pptPath);
            }
            break;
            case PlaybackMessage.TYPE_DRAW_CLEAN:
                playbackPresenter.drawclean();
                break;

            case PlaybackMessage.TYPE_DRAW_LINE:
                // The list from getDrawPointList must really be an ArrayList; any other type
                // throws ClassCastException here.
                playbackPresenter.drawLine((ArrayList)msg.obj);
                break;
            case PlaybackMessage.TYPE_DRAW_TEXT:
                playbackPresenter.drawText((DrawTextBean) msg.obj);
                break;
            case PlaybackMessage.TYPE_DRAW:
                // Nothing in dispatchEvent produces TYPE_DRAW; these messages reach this case only
                // from elsewhere.
                playbackPresenter.draw((List) msg.obj);
                break;
            case PlaybackMessage.TYPE_SCROLL://alert页面滚动
                playbackPresenter.pptScroll((Integer) msg.obj);
                break;
            case PlaybackMessage.TYPE_PLAY_TIME: {
                // msg.obj must be a boxed Long, which this cast unboxes.
                long playTime = (long) msg.obj;
                String timeStr = CommonUtils.long2TimeString(playTime);
                int progress = 0;
                if (playInfoBean != null)
                    progress = (int) (playTime * 500L / playInfoBean.getDuration());
                // When arg2 is non-zero the presenter's bar is left alone, but cb still receives
                // the time.
                if (msg.arg2 == 0) {
                    playbackPresenter.currentTime(progress);
                }
                if (cb != null)
                    cb.currentTime(timeStr, progress);

            }
            break;

            case PlaybackMessage.PARSE_EVENT_OK://解析事件完成，设置事件文件路径
                String url = (String) msg.obj;
                try {
                    // Any failure while loading the parsed event file is reported to cb as a
                    // generic missing-resource error.
                    onParseEventOk(url);
                } catch (Exception e) {
                    if (cb != null)
                        cb.handleErrorMessage(new Exception("资源文件丢失了，重新下载试一试"));
                    e.printStackTrace();
                }
                break;
            case PlaybackMessage.TYPE_LOADING:
                playbackPresenter.drawclean();
                if (cb != null)
                    cb.loadStart();
                break;
            case PlaybackMessage.TYPE_LOAD_FINISH:
                // Clearing shouldSeek once loading ends stops a seek that is still pending from
                // repeating.
                shouldSeek = false;
                if (cb != null)
                    cb.loadFinish();
                break;
            case PlaybackMessage.TYPE_PLAY_FINISH://播放完成
                if (cb != null)
                    cb.playFinish();
                // When playback finishes, page 1 is shown again.
                String img = getPPTPath(1);
                playbackPresenter.refreshPPt(true, img);//结束显示第一页
                break;
            case PlaybackMessage.PARSE_EVENT_FAIL:
                // A failed parse only ends the loading state through loadFinish; no error is
                // passed to cb.
                if (cb != null)
                    cb.loadFinish();
                break;
            case PlaybackMessage.TYPE_EVENT_ERROR://回调错误信息
                if (cb != null)
                    cb.handleErrorMessage((Exception) msg.obj);
                break;
            case PlaybackMessage.STUDENT_VIDEO_SHOW:
                showStudentVideoVideo();
                break;

            case PlaybackMessage.STUDENT_VIDEO_HIDE:
                hideStudentVideoView();
                break;
            case PlaybackMessage.START_STUDENT_VIDEO:
                realRlayStudentVideo((VideoBean) msg.obj);
                break;
        }
    }


    public float getSpeed() {
        return speed;
    }

    public void setWeaterMarkText(String text, int difftime) {
        if (playbackPresenter != null)
            playbackPresenter.getDuobeiDrawView().setWatermarkContent(text, difftime);
    }
}
