/*
 * Base callback whose hooks do nothing, covering song playback states, total duration and
 * progress, so a subclass overrides only the events it handles.
 */
package com.norvetra.util.audiopaly;

public class SongPlayCallBack {

	public SongPlayCallBack() {

	}

	public void onPrepare() {

	}

	public void onPlay() {

	}

	public void onPause() {

	}

	public void onStop() {

	}

	public void onComplete() {

	}

	public void onError() {

	}
	
	public void setTotalDuration(int duration) {

	}

	public void setProgress(int progress, int duration) {

	}
	
}
