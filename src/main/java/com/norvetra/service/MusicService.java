/*
 * Bound service that owns one MusicPlayer and hands it to clients as the binder. A player callback
 * shows a status-bar notification with the track title while a track plays and removes it on stop.
 * A broadcast receiver, registered in onCreate and unregistered in onDestroy, does four things: it
 * pauses playback for outgoing calls or a stop request, pauses around a temporary playback and
 * resumes after it, and can stop the player and empty the playlist. onDestroy stops and releases
 * the player and sets it to null, and the receiver checks for that null before each use.
 */
package com.norvetra.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.norvetra.activity.study.MusicPlayActivity;
import com.norvetra.activity.study.model.StudyItemType;
import com.norvetra.http.UMengHelper;
import com.norvetra.notice.NoticeBarManager;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.MusicPlayer;
import com.norvetra.util.audiopaly.MusicPlayerCallBack;
import com.ihimee.chs.MusicItem;
import com.ihimee.chs.R;

public class MusicService extends Service {

    /**
     * Shared by show and remove, so the stop callback clears the same notification the play
     * callback posted.
     */
    private static final int MUSIC_NOTIFICATION_ID = 100;
    private MusicPlayer mPlayer;
    /**
     * Static, so it outlives a single service instance; it is true only between a temp-play
     * request that actually paused playback and the matching finish broadcast.
     */
    private static boolean isTempPlay = false;

    @Override
    public IBinder onBind(Intent intent) {
        Helper.log("MusicService IBinder");
        // MusicPlayer is returned directly as the IBinder, so bound clients drive this same player
        // instance.
        return mPlayer;
    }

    public void onCreate() {
        super.onCreate();

        Helper.log("MusicService onCreate");

        mPlayer = new MusicPlayer();
        mPlayer.addMusicPlayCallBack(new MusicPlayerCallBack() {
            @Override
            public void onPlay(MusicItem musicItem) {
                super.onPlay(musicItem);
                NoticeBarManager.instance().showNotification(MusicService.this, getString(R.string.study_playing), musicItem.getTitle(), MUSIC_NOTIFICATION_ID, MusicPlayActivity.class);
                // Each play event also reports an audio study item to the analytics helper.
                UMengHelper.studyItem(MusicService.this, StudyItemType.AUDIO);
            }

            @Override
            public void onStop() {
                super.onStop();
                NoticeBarManager.instance().removeNotification(MusicService.this, MUSIC_NOTIFICATION_ID);
            }

            @Override
            public void onPause(MusicItem musicItem) {
                super.onPause(musicItem);
            }
        });
        registerNewCall();
    }


    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 监听拨打电话
     */
    private void registerNewCall() {
        IntentFilter mFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        mFilter.addAction("norvetra.intent.action.MUSIC_STOP_PLAY");
        mFilter.addAction("norvetra.intent.action.MUSIC_TEMP_PLAY");
        mFilter.addAction("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH");
        mFilter.addAction("norvetra.intent.action.MUSIC_STOP_AND_CLEAR_PLAYLIST");
        registerReceiver(mReceiver, mFilter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("norvetra.intent.action.MUSIC_STOP_PLAY") || action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                if (mPlayer != null && mPlayer.getPlayerState()) {
                    mPlayer.pause();
                }
            } else if (action.equals("norvetra.intent.action.MUSIC_TEMP_PLAY")) {
                // Only a pause caused here sets the flag, so a finish broadcast never starts music
                // the user had already stopped.
                if (mPlayer != null && mPlayer.getPlayerState()) {
                    mPlayer.pause();
                    isTempPlay = true;
                }
            } else if (action.equals("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH")) {
                if (mPlayer != null && isTempPlay) {
                    isTempPlay = false;
                    mPlayer.play();
                }
            }else if(action.equals("norvetra.intent.action.MUSIC_STOP_AND_CLEAR_PLAYLIST")){
                if (mPlayer != null) {
                    mPlayer.stop();
                    // The player is stopped before the list it plays from is cleared.
                    mPlayer.getMusicList().clear();
                }
            }
        }
    };


    public void onDestroy() {
        Helper.log("MusicService onDestroy");
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }
}
