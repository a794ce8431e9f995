/*
 * Base listener for MusicPlayer whose hooks do nothing; MusicPlayer invokes all of them except
 * onLoading, so a subclass overrides only what it uses.
 */
package com.norvetra.util.audiopaly;

import com.ihimee.chs.MusicItem;

public class MusicPlayerCallBack {

    public void onPlay(MusicItem mediaItem) {

    }

    public void onPause(MusicItem mediaItem) {

    }

    public void onStop() {

    }

    public void onCompletion() {

    }
    
    public void onPlayFailed(){
        
    }

    public void onLoading() {

    }
}
