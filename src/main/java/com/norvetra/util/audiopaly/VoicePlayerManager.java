/*
 * Plays a voice clip from a local path or an HTTP URL through one shared AudioPlayer. Local paths
 * go straight to the player. A URL maps to a cache file named by the URL's hash code; that file
 * plays at once if it exists and is non-empty, and otherwise it is downloaded first. Download
 * start, success and error are reported to the player's callback, and success then starts
 * playback. close() tears down both the player and the singleton.
 */
package com.norvetra.util.audiopaly;

import com.norvetra.base.BasePath;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.download.INorvetraDownload;
import com.norvetra.util.download.INorvetraDownloadListener;

public class VoicePlayerManager {
    private AudioPlayer player;
    private static VoicePlayerManager manager;

    private VoicePlayerManager() {
        player = new AudioPlayer();
    }

    /**
     * Synchronized lazy creation; close() clears the field, so a later call builds a fresh manager
     * and player.
     */
    public static synchronized VoicePlayerManager getInstance() {
        if (manager == null) {
            manager = new VoicePlayerManager();
        }
        return manager;
    }


    public void play(final String audioPath, AudioPlayerCallback callback) {
        // The callback is set first because the download branches read it back through
        // player.getCallback().
        player.setPlayCallBack(callback);
        Helper.log("play:" + audioPath);
        if (!FileManager.getInstance().isHttpFile(audioPath)) {
            player.setAudioPath(audioPath);
            player.play();
        } else {
            // Even when the download service already reports this URL as in progress, a download
            // to the same cache file is requested here, and its result is what gets played.
            if (INorvetraDownload.getInstance().isDownloading(audioPath)) {
                final String filePath = getLocalPath(audioPath);
                //下载完回调
                Helper.log("down_audio  start");
                player.getCallback().onDownloadStart();
                // The listener runs later, so playback starts only after the file is complete,
                // using the path the download reports.
                INorvetraDownload.getInstance().download(audioPath, filePath, new INorvetraDownloadListener() {
                    @Override
                    public void onSuccess(String mFilePath) {
                        super.onSuccess(mFilePath);
                        Helper.log("down_audio  success:" + mFilePath);
                        player.getCallback().onDownloadSuccess();
                        player.setAudioPath(mFilePath);
                        player.play();
                    }

                    @Override
                    public void onFailure() {
                        super.onFailure();
                        Helper.log("down_audio error:" + filePath);
                        player.getCallback().onDownloadError();

                    }

                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                        Helper.log("down_audio  error:" + filePath + ", " + error);
                        player.getCallback().onDownloadError();
                    }

                    @Override
                    public void onProgress(float progressPercent) {
                        super.onProgress(progressPercent);
                        Helper.log("down_audio  progress:" + progressPercent);
                    }
                });
            } else {
                //以hashcode作为文件名
                final String filePath = getLocalPath(audioPath);

                //已经下载了
                try {
                    // A zero-length file counts as absent, so a partial earlier download is
                    // fetched again.
                    if (FileManager.getInstance().isFileExist(filePath) && FileManager.getInstance().getFileSizes(filePath) > 0) {
                        player.setAudioPath(filePath);
                        player.play();
                    } else {
                        //下载完回调
                        Helper.log("down_audio  start");
                        player.getCallback().onDownloadStart();
                        INorvetraDownload.getInstance().download(audioPath, filePath, new INorvetraDownloadListener() {
                            @Override
                            public void onSuccess(String mFilePath) {
                                super.onSuccess(mFilePath);
                                Helper.log("down_audio  success:" + mFilePath);
                                player.getCallback().onDownloadSuccess();
                                player.setAudioPath(mFilePath);
                                player.play();
                            }

                            @Override
                            public void onFailure() {
                                super.onFailure();
                                Helper.log("down_audio  error:" + audioPath);
                                player.getCallback().onDownloadError();
                            }

                            @Override
                            public void onFailure(String error) {
                                super.onFailure(error);
                                Helper.log("down_audio  error:" + audioPath + ", " + error);
                                player.getCallback().onDownloadError();
                            }

                            @Override
                            public void onProgress(float progressPercent) {
                                super.onProgress(progressPercent);
                                Helper.log("down_audio  progress:" + progressPercent);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Exceptions from the file checks or from starting the download are printed
                    // and reported through the download error callback.
                    e.printStackTrace();
                    if (player.getCallback() != null) {
                        player.getCallback().onDownloadError();
                    }
                }
            }
        }
    }

    public boolean getPlayState() {
        return player.getPlayerState();
    }

    /**
     * URLs are compared through their cache path, which matches the path handed to the player
     * after download; local paths are compared as given.
     */
    public boolean isPlayPath(String voicePath) {
        String path = voicePath;
        if (FileManager.getInstance().isHttpFile(voicePath)) {
            path = getLocalPath(voicePath);
        }
        return path.equals(player.getAudioPath());
    }

    public void setPlayCallBack(AudioPlayerCallback callback) {
        player.setPlayCallBack(callback);
    }

    private String getLocalPath(String httpPath) {
        // For example, a URL whose hashCode is -12345 becomes CHAT_PATH + "-12345". The same URL
        // always maps to the same file, so the next request plays it from the cache.
        return BasePath.CHAT_PATH + String.valueOf(httpPath.hashCode());
    }

    public void stop() {
        player.stop();
    }

    /**
     * After close() this object can no longer play; getInstance() must be called again to get a
     * new manager.
     */
    public void close() {
        player.stop();
        player.release();
        player = null;
        manager = null;
    }


}
