/*
 * Picks a player for a URL by whether it contains the substring ".mp4", then initializes it
 * through one of the MediaPlayerListener create methods.
 */
package com.lanberio.widget.offplayer_base.MediaPlayerFactory;

import android.content.Context;

import com.lanberio.callback.MediaPlayerListener;
import com.lanberio.widget.offplayer_base.OfflinePlayerBase;
import com.lanberio.widget.offplayer_base.mediaplayer.AmrMediaPlayer;
import com.lanberio.widget.offplayer_base.mediaplayer.Mp4MediaPlayer;

public class MediaPlayerFactory {

    public MediaPlayerFactory() {

    }

    /**
     * A URL without ".mp4" gets an AmrMediaPlayer and any other gets an Mp4MediaPlayer; both are
     * set up through createMediaPlayerByType.
     */
    public MediaPlayerListener createMediaPlayer(Context context, String playUrl, OfflinePlayerBase offlinePlayerBase) {
        MediaPlayerListener player;
        if (!playUrl.contains(".mp4")) {
            player = new AmrMediaPlayer();
        } else {
            player = new Mp4MediaPlayer();
        }
        player.createMediaPlayerByType(context, playUrl, offlinePlayerBase);
        return player;
    }

    /**
     * Only ".mp4" URLs are accepted here; anything else throws before a player is built, and the
     * type is passed on to Mp4MediaPlayer.createMediaPlayer.
     */
    public MediaPlayerListener createMediaPlayer(Context context, String playUrl, OfflinePlayerBase offlinePlayerBase, int type) throws Exception {
        MediaPlayerListener player;
        if (!playUrl.contains(".mp4")) {
            throw new Exception("create videoplay error");
        } else {
            player = new Mp4MediaPlayer();
        }
        player.createMediaPlayer(context, playUrl, offlinePlayerBase,type);
        return player;
    }
}
