/*
 * Plays chat voice clips one at a time, keeping track by URL of which clip is playing or
 * downloading and which row view shows its progress. playAudio acts as a toggle: the same URL
 * stops playback, and any other URL stops whatever is active and then either plays the cached
 * local file or downloads it first and plays it once the download succeeds. Three fields hold the
 * shared state: tagCurrentPlaying, tagCurrentDownloading and currentItemView. stopPlayAudio, the
 * player's onComplete and a download's onFailure clear it. After list data is refreshed,
 * setChatState must be called again so the new row views are rebound.
 */
package com.norvetra.chat;

import android.text.TextUtils;

import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.SongPlayCallBack;
import com.norvetra.util.audiopaly.SongPlayer;
import com.norvetra.util.download.INorvetraDownload;
import com.norvetra.util.download.INorvetraDownloadListener;

public class ChatPlayManager {

    /**
     * Holds the URL of the active clip, and is already set while that clip downloads, so isPlaying
     * is true during a download; tagCurrentDownloading is non-empty only while a download is
     * pending.
     */
    private String tagCurrentPlaying;
    private String tagCurrentDownloading;

    private SongPlayer songPlayer;
    private IPlayCallBack mIPlayCallBack;
    /**
     * Row view that receives animation and download updates; null when idle or when playAudio was
     * given no view.
     */
    private IPlayListener currentItemView;

    public ChatPlayManager(IPlayCallBack mIPlayCallBack) {
        Helper.log("ChatPlayManager");
        this.mIPlayCallBack = mIPlayCallBack;
        this.songPlayer = SongPlayer.getInstance();

    }

    //播放  动画
    public void playAudio(IPlayListener mItemView, String mAudioUrl) {
        Helper.log("playAudio audio:" + mAudioUrl);
        // Registered on every call because the player comes from SongPlayer.getInstance(), so this
        // manager's callback is attached before any play starts.
        songPlayer.setPlayCallBack(mSongPlayCallBack);

        // A repeat tap on the active URL stops it and reports completion instead of restarting the
        // clip.
        if (equalsPlaying(mAudioUrl)) {
            stopPlayAudio();
            mIPlayCallBack.onPlayComplete();
        } else {
            stopPlayAudio();

            // The cache path is derived from the URL, so a clip downloaded once plays later
            // straight from disk.
            String localPath = Helper.formatAudioUrl(mAudioUrl);

            if (FileManager.getInstance().isFileExist(localPath)) {

                if (mItemView != null) {
                    mItemView.playAnimation();
                }
                this.currentItemView = mItemView;
                tagCurrentPlaying = mAudioUrl;
                songPlayer.setAudioPath(localPath);
                songPlayer.play();

            } else if (FileManager.getInstance().isHttpFile(mAudioUrl)) {

                if (mItemView != null) {
                    currentItemView = mItemView;
                    currentItemView.startDownload();
                }

                // Both tags are set to the URL, so a second tap on it during the download goes
                // through equalsPlaying and stopPlayAudio, which cancels the download.
                tagCurrentPlaying = mAudioUrl;
                tagCurrentDownloading = mAudioUrl;
                startDownloadAudio(mAudioUrl, localPath);

            } else {
                Helper.log("download 语音地址不对: " + mAudioUrl);
                mIPlayCallBack.onPlayError("语音地址错误");
            }
        }
    }

    public void stopPlayAudio() {
        // The player is stopped only when nothing is downloading; during a download the player has
        // not started, so only the download is cancelled.
        if (isPlaying() && TextUtils.isEmpty(tagCurrentDownloading)) {
            if (equalsPlaying(tagCurrentPlaying) && currentItemView != null) {
                currentItemView.stopAnimation();
            }
            songPlayer.stop();
        } else {
            if (!TextUtils.isEmpty(tagCurrentDownloading)) {
                if (equalsPlaying(tagCurrentDownloading) && currentItemView != null) {
                    currentItemView.stopDownload();
                }
                INorvetraDownload.getInstance().cancel(tagCurrentDownloading);
            }
        }
        // State is cleared on every call, even when nothing was active.
        tagCurrentPlaying = null;
        tagCurrentDownloading = null;
        currentItemView = null;
    }

    private SongPlayCallBack mSongPlayCallBack = new SongPlayCallBack() {
        @Override
        public void onPlay() {
            super.onPlay();
            Helper.log("playAudio  onPlay:");
        }

        @Override
        public void onPause() {
            Helper.log("playAudio  onPause:");
            super.onPause();
        }

        @Override
        public void onStop() {
            Helper.log("playAudio  onStop:");
            mIPlayCallBack.onStopPlay();
        }

        @Override
        public void onComplete() {
            Helper.log("playAudio  onComplete:");
            if (currentItemView != null) {
                currentItemView.stopAnimation();
            }
            Helper.log("=========== end play===============");
            tagCurrentPlaying = null;
            tagCurrentDownloading = null;
            currentItemView = null;

            mIPlayCallBack.onPlayComplete();
        }
    };

    /**
     * False for a null or empty argument and whenever nothing is active.
     */
    private boolean equalsPlaying(String audioURL) {
        return !TextUtils.isEmpty(audioURL) && tagCurrentPlaying != null && tagCurrentPlaying.equals(audioURL);
    }

    private void startDownloadAudio(final String mAudioUrl, final String localPath) {

        INorvetraDownload.getInstance().download(mAudioUrl, localPath, new INorvetraDownloadListener() {
            @Override
            public void onProgress(float progress) {
                super.onProgress(progress);
                Helper.log("down_audio  progress:" + progress);
            }

            @Override
            public void onSuccess(String mFilePath) {
                super.onSuccess(mFilePath);
                // Drops a result that is no longer current: if the user stopped or picked another
                // clip, the tag no longer matches, so the file stays on disk but is not played.
                if (!mAudioUrl.equals(tagCurrentDownloading)) {
                    return;
                }

                if (equalsPlaying(tagCurrentDownloading) && currentItemView != null) {
                    currentItemView.stopDownload();
                    currentItemView.playAnimation();
                }

                // Promotes the finished download to the playing clip before playback starts.
                tagCurrentPlaying = tagCurrentDownloading;
                tagCurrentDownloading = null;

                songPlayer.setAudioPath(localPath);
                songPlayer.play();
            }

            @Override
            public void onFailure() {
                super.onFailure();
                if (equalsPlaying(tagCurrentDownloading) && currentItemView != null) {
                    currentItemView.stopDownload();
                }
                // The playing tag is cleared only when this download is still the current one; the
                // download tag and the view are cleared either way.
                if (mAudioUrl.equals(tagCurrentDownloading)) {
                    tagCurrentPlaying = null;
                }
                tagCurrentDownloading = null;
                currentItemView = null;
                mIPlayCallBack.onPlayError("语音播放失败,请稍后再试");
            }
        });

    }


    //执行刷新数据之后，需要调用此方法
    public void setChatState(IPlayListener itemView, String chatID) {
        // Rebinds recycled row views after a refresh. The row whose chatID equals an active tag
        // becomes currentItemView and resumes its animation or download indicator, and the other
        // rows are reset. For this to match, chatID must be the same value that was passed to
        // playAudio as the URL.
        Helper.log("playAudio  setChatState:" + chatID);
        if (itemView != null) {
            if (isPlaying()) {
                // isPlaying guarantees the tag is non-empty, so calling equals on it is safe from
                // null.
                if (tagCurrentPlaying.equals(chatID)) {
                    currentItemView = itemView;
                    itemView.playAnimation();
                } else {
                    itemView.stopAnimation();
                }

            }

            if (!TextUtils.isEmpty(tagCurrentDownloading)) {
                if (tagCurrentDownloading.equals(chatID)) {
                    currentItemView = itemView;
                    itemView.startDownload();
                } else {
                    itemView.stopDownload();
                }
            }
        }
    }


    public boolean isPlaying() {
        return !TextUtils.isEmpty(tagCurrentPlaying);
    }

    /**
     * Implemented by a chat row view to show playback animation and download state.
     */
    public interface IPlayListener {
        void playAnimation();

        void stopAnimation();

        void startDownload();

        void stopDownload();
    }

    /**
     * Screen-level callbacks. onPlayComplete also fires when the user stops a clip by tapping it
     * again.
     */
    public interface IPlayCallBack {
        void onPlayError(String error);

        void onPlayComplete();

        void onStopPlay();
    }
}
