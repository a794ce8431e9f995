/*
 * Action strings for music playback control: stop, a temporary play and its end, and a stop that
 * also clears the playlist.
 */
package com.norvetra.notice;

public class SystemAction {

	public static final String MUSIC_STOP_PLAY = "norvetra.intent.action.MUSIC_STOP_PLAY";
    public static final String MUSIC_TEMP_PLAY = "norvetra.intent.action.MUSIC_TEMP_PLAY";
    public static final String MUSIC_TEMP_PLAY_FINISH = "norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH";

    public static final String MUSIC_STOP_AND_CLEAR_PLAYLIST = "norvetra.intent.action.MUSIC_STOP_AND_CLEAR_PLAYLIST";
	
}
