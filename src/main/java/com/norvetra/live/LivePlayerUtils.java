package com.norvetra.live;

import android.app.Activity;
import android.content.Intent;

import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.util.Helper;

/**
 * Entry points for the live pages of the web bridge. Watching a live room plays its stream in the
 * video player; pushing one opens RecorderActivity. START_LIVE and STOP_LIVE are app-wide
 * broadcasts that carry the room id under ROOM_ID, so the web page that asked can be told.
 */
public class LivePlayerUtils {

    /** Intent extra holding the LiveInfo of the stream RecorderActivity pushes. */
    public static final String APP_INFO = "com.norvetra.live.app_info";

    public static final String START_LIVE = "com.norvetra.live.start_live";
    public static final String STOP_LIVE = "com.norvetra.live.stop_live";
    public static final String ROOM_ID = "com.norvetra.live.room_id";

    /**
     * Plays the room's stream. playType tells the stream format the page chose; the player finds
     * it from the URL itself, so it is only logged.
     */
    public static void livePlay(Activity activity, String title, String url, String roomID, int playType) {
        if (activity == null) {
            return;
        }
        Helper.log("livePlay room:" + roomID + " type:" + playType + " url:" + url);
        VideoPlayActivity.startPlayVideo(activity, title, url);
    }

    /**
     * Opens the push screen for the room and tells the app the live has started.
     */
    public static void livePush(Activity activity, String title, String pushUrl, int quality, String roomID) {
        if (activity == null) {
            return;
        }
        Helper.log("livePush room:" + roomID + " quality:" + quality + " url:" + pushUrl);
        Intent intent = new Intent(activity, RecorderActivity.class);
        intent.putExtra(APP_INFO, new LiveInfo(title, pushUrl, quality, roomID));
        activity.startActivity(intent);

        Intent start = new Intent(START_LIVE);
        start.putExtra(ROOM_ID, roomID);
        activity.sendBroadcast(start);
    }
}
