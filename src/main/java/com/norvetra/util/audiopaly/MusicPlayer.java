/*
 * Backs a bound service interface with a playlist player made of a MediaPlayer, the current index
 * into a list of MusicItem, a play-order rule and a state code. play() either resumes a paused
 * track or resolves a local copy and prepares the current item asynchronously, and onPrepared
 * starts it. next(), last() and onCompletion() move the index according to the rule and replay
 * through setPosition(). Each transition is reported to every registered MusicPlayerCallBack. The
 * list starts empty, so resetMediaPlayer() must supply one before play() does anything.
 */
package com.norvetra.util.audiopaly;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;

import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.ihimee.chs.MusicItem;
import com.ihimee.chs.ServicePlayerInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 音频播放类
 * 
 */
public class MusicPlayer extends ServicePlayerInterface.Stub implements OnErrorListener, OnCompletionListener,
        OnPreparedListener {
    
    /**
     * PLAYING and PAUSED are 3 and 4 here, not the values AudioPlayer uses for the same states.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    
    /**
     * Play-order rules for next(), last() and onCompletion(): ORDER stops at the ends, LOOP wraps
     * around, RANDOM picks another index and REPEAT keeps the current one.
     */
    public static final int ORDER = 1;
    public static final int LOOP = 2;
    public static final int RANDOM = 3;
    public static final int REPEAT = 4;

    private int position = 0;
    private int rule = ORDER;
    /**
     * Starts at 0, which equals STATE_IDLE.
     */
    private int state;
    private MediaPlayer mPlayer;
    private List<MusicItem> list;
    private ArrayList<MusicPlayerCallBack> callBacks;

    public MusicPlayer(){
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnPreparedListener(this);

        list = new ArrayList<MusicItem>();
        callBacks = new ArrayList<MusicPlayerCallBack>();
    }

    @Override
    public void play() {
        if (list.size() == 0) {
            return;
        }

        // This read is outside the try, so position must be a valid index; an out-of-range value
        // from setPosition() throws to the caller.
        MusicItem mediaItem = list.get(position);
        
  
        try {
            // A paused track resumes in place. Every other state, PLAYING included, prepares the
            // current item again from the start.
            if(state == STATE_PAUSED){
                mPlayer.start();
                state = STATE_PLAYING;
            } else {
                String path = mediaItem.getUrlPath();

                //优先采用定制课程的本地音乐
                String defaultPath = FileManager.getInstance().getStudyFilePath(mediaItem.getUrlPath());
                File file = new File(defaultPath);
                if (file.exists()) {
                	path = defaultPath;
                }
                //优先采用定制课程的本地音乐
                String defaultPath2 = FileManager.getInstance().getStudyFilePath(mediaItem.getId());
                File file2 = new File(defaultPath2);
                if (file2.exists()) {
                	path = defaultPath2;
                }
                
                // State is set before prepareAsync so that onPrepared, which ignores IDLE, will
                // start this track.
                state = STATE_PREPARING;
                mPlayer.reset();
                mPlayer.setDataSource(path);
                mPlayer.prepareAsync();
            }
            // Listeners get onPlay as soon as the request is made, before preparation completes.
            for (MusicPlayerCallBack callBack : callBacks) {
                if (callBack != null)
                    callBack.onPlay(mediaItem);
            }
        } catch (Exception e) {
            Helper.log("----play error");
            failPlayback();
        }
    }

    /**
     * Shared failure path: resets the player to IDLE and tells every listener that playback
     * failed.
     */
    private void failPlayback() {
        mPlayer.reset();
        state = STATE_IDLE;
        for (MusicPlayerCallBack callBack : callBacks) {
            if (callBack != null) {
                callBack.onPlayFailed();
            }
        }
    }

    @Override
    public void pause() {
        if (list.size() == 0) {
            return;
        }
        MusicItem mediaItem = list.get(position);
        // Any state other than PLAYING, PAUSED included, is reset to IDLE, so a second pause
        // discards the paused position and play() starts the track over.
        if (state == STATE_PLAYING) {
            mPlayer.pause();
            state = STATE_PAUSED;
        } else {
            mPlayer.reset();
            state = STATE_IDLE;
        }
        for (MusicPlayerCallBack callBack : callBacks) {
            if (callBack != null)
                callBack.onPause(mediaItem);
        }
    }
    
    @Override
	public List<MusicItem> getMusicList() {
		return list;
	}

	@Override
	public int getPosition() {
		return position;
	}

    @Override
    public void stop() {
        mPlayer.reset();
        state = STATE_IDLE;
        // Stopping also rewinds the playlist to its first item.
        position = 0;
        for (MusicPlayerCallBack callBack : callBacks) {
            if (callBack != null)
                callBack.onStop();
        }
    }

    @Override
    public void release() {
        // mPlayer is null afterwards; seekTo checks for that, but play, pause and stop do not.
        mPlayer.reset();
        mPlayer.release();
        mPlayer = null;
    }
    
    @Override
    public void resetMediaPlayer(List<MusicItem> musics){
        mPlayer.reset();
        position = 0;
        // Keeps the given list object and rewinds to its first item; nothing plays until play() or
        // setPosition() is called.
        list = musics;
        state = STATE_IDLE;
    }
    
    @Override
    public void setPosition(int pos) {
        // Resetting to IDLE forces play() down the prepare branch, so the track at pos starts
        // fresh even if it was paused.
        mPlayer.reset();
        state = STATE_IDLE;
        position = pos;
        play();
    }

    @Override
    public void last() {
        // For example, with five items, last() from 0 goes to 4 under LOOP but stays at 0 under
        // ORDER; either way the track at the resulting index restarts.
        switch (rule) {
            case ORDER:
                if(position>0)
                position--;
                break;
            case LOOP:
                if(position>0){
                position--;
                }
                else if (position == 0){
                position = list.size()-1;
                }
                break;
            case RANDOM:
                int next;
                Random random = new Random();
                // nextInt needs a positive bound, so RANDOM requires a non-empty list.
                next = random.nextInt(list.size());
                // 只有一首时无法选出不同的曲目
                while (list.size() > 1 && position == next) {
                    next = random.nextInt(list.size());
                }
                position = next;
                break;
            case REPEAT:
                break;
        }
        setPosition(position);
    }

    @Override
    public void next() {
        // The same rules apply going forward: with five items, LOOP takes 4 to 0, while ORDER at
        // the last item stays there and replays it, as REPEAT always does.
        switch (rule) {
            case ORDER:
                if (position < list.size() - 1)
                    position++;
                break;
            case LOOP:
                if (position < list.size() - 1) {
                    position++;
                } else
                    position = 0;
                break;
            case RANDOM:
                int next;
                Random random = new Random();
                next = random.nextInt(list.size());
                // 只有一首时无法选出不同的曲目
                while (list.size() > 1 && position == next) {
                    next = random.nextInt(list.size());
                }
                position = next;
                break;
            case REPEAT:
                break;
        }
        setPosition(position);
    }

    @Override
    public int getRule() {
        return rule;
    }

    @Override
    public void setRule(int r) {
        rule = r;
    }

    @Override
    public int getProgress() {
        // Unlike AudioPlayer, progress and duration are reported only while PLAYING; a paused
        // track returns -1.
        if (state == STATE_PLAYING){
            return mPlayer.getCurrentPosition();
        }
        return -1;
    }

    @Override
    public int getDuration() {
        if (state == STATE_PLAYING){
            return mPlayer.getDuration();
        }
        return -1;
    }

    @Override
    public boolean getPlayerState() {
        // A preparing track counts as active, so a just-requested track reads as playing.
        if (state == STATE_PLAYING || state == STATE_PREPARING) {
            return true;
        }
        else
            return false;
    }
    
    @Override
    public void seekTo(int millis) {
        if(mPlayer != null){
        	try{
        		// A seek in a state that MediaPlayer rejects is dropped silently.
        		mPlayer.seekTo(millis);
        	}catch(IllegalStateException e){
        		
        	}
        }
    }
    
    public void addMusicPlayCallBack(MusicPlayerCallBack musicPlayerCallBack){
        // Duplicates are allowed and each copy is notified; removing a listener drops one
        // occurrence.
        callBacks.add(musicPlayerCallBack);
    }
    
    public void removeMusicPlayCallBack(MusicPlayerCallBack musicPlayerCallBack){
    	callBacks.remove(musicPlayerCallBack);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Helper.log("---onPrepared");
        // IDLE here means the request was reset before preparation finished, so the track is not
        // started. Listeners get no separate event when playback actually begins.
        if (state != STATE_IDLE) {
            mPlayer.start();
            state = STATE_PLAYING;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only ORDER at the last item ends the list, rewinding to 0 and firing onCompletion. Every
        // other case advances through next(), so REPEAT replays the same track and LOOP wraps; for
        // example, ORDER with three items moves from index 1 to 2.
        if (rule == ORDER && position == list.size() - 1) {
            position = 0;
            state = STATE_IDLE;
            mPlayer.reset();
            for (MusicPlayerCallBack callBack : callBacks) {
                if (callBack != null)
                    callBack.onCompletion();
            }
        } else {
            next();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // 当播放出现异常的时候回调函数
        switch (what) {
            // Unknown errors, a dead media server and code 200 all end in IDLE with onPlayFailed
            // sent to listeners; any other code changes nothing.
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Helper.log("media player error_unknown");
                mPlayer.reset();
                state = STATE_IDLE;
                for (MusicPlayerCallBack callBack : callBacks) {
                    if (callBack != null) {
                        callBack.onPlayFailed();
                    }
                }
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Helper.log("Media server died");
                failPlayback();
                break;
            case 200:
                Helper.log("URL is not valid");
                failPlayback();
                break;
            default:
                break;
        }
        // Returning true marks every error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }
}
