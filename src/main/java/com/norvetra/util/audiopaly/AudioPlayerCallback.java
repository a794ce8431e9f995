/*
 * Base callback whose hooks do nothing, so a subclass overrides only the ones it needs.
 * AudioPlayer invokes onPrepare, onPlay, onPause, onStop, onComplete and onError, but not the
 * progress or download hooks.
 */
package com.norvetra.util.audiopaly;

public class AudioPlayerCallback {

    public void onPrepare() {

    }

    public void onPlay() {

    }

    public void onProgress(int progress, int duration) {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onComplete() {

    }

    public void onError() {

    }

    public void onDownloadStart() {

    }

    public void onDownloadSuccess() {

    }

    public void onDownloadError() {

    }
}
