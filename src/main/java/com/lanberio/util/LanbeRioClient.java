/*
 * Builds playback information for lessons already downloaded to local storage, and manages where
 * lesson packages are stored and fetched from. getPlayInfo reads two playback JSON files,
 * decrypting the first with the caller's key. It then picks a local video when the named video
 * file exists, otherwise audio, and derives lesson times from config.json or from
 * underscore-separated fields of the media file name. Every path helper goes through getBasePath
 * and then changeRoomID, in that order, because the directory choice depends on the "_v" flag that
 * changeRoomID strips. The static BASE_URL, urlist and reReloadCount are shared by changeurl, the
 * download URL builders and the background video check.
 */
package com.lanberio.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lanberio.bean.PPTBean;
import com.lanberio.bean.PlayInfoBean;
import com.lanberio.callback.IOfflineSource;
import com.lanberio.callback.IOfflineVideoSource;
import com.lanberio.configure.URLBean;
import com.lanberio.util.log.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供视频、音频播放信息的类
 */
public class LanbeRioClient {
    private static final String TAG = LanbeRioClient.class.getSimpleName();
    /**
     * 下载资源保存的基础路径
     */
    public static String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "lanberio" + File.separator;
    /**
     * 视频资源的RoomId加_v
     */
    public static final String VIDEO_FLAG = "_v";
    /**
     * 资源域名
     */
    public static String BASE_URL = Constants.RESOURCEANDROIDURL;
    /**
     * 保存音频资源的目录
     */
    public static String NORMAL_DIR = "normal";
    /**
     * 保存视频资源的目录
     */
    public static String VIDEO_DIR = "video";
    /**
     * 备用ip的地址集合
     */
    private static List<String> urlist;
    /**
     * 重连次数
     */
    private static int reReloadCount = 0;

    /**
     * 设置保存音频和视频资源的路径
     *
     * @param savePath 传入的保存资源路径
     */
    public static void setSavePath(String savePath) {
        // Paths are built from savePath on every call, so only paths computed after this call use
        // the new directory.
        LanbeRioClient.savePath = savePath;
    }

    /**
     * 获取离线课件部分
     */
    public static PlayInfoBean getPlayInfo(String roomId, String key) throws Exception {
        PlayInfoBean playInfoBean = null;

        // Throws if either playback file is missing or decryption fails, so nothing below runs for
        // an incomplete download.
        String jsonInfo = getPlaybackInfo(roomId, key);
        JSONObject playInfo = new JSONObject(jsonInfo);
        String videoFileName = getVideoName(playInfo);
        String audioName = getAudioName(playInfo);
        // The audio path is built even when the video branch is taken later; getAudioName has
        // already turned an "mp3" name into the ".amr" name.
        String audioPath = getAudioUrl(roomId, audioName);
        String videoPathToCheck = getVideoUrl(roomId, playInfo);
        List<JSONObject> events = getEventList(playInfo);
        PPTBean pptBean = getPPtBean(events);
        // Video is used only when the "offlineVideo" entry is non-empty and that file is present
        // on disk; otherwise playback falls back to the audio file.
        if (!TextUtils.isEmpty(videoFileName) && checkVideoExists(videoPathToCheck)) {
            // May be null when "videos" is missing or unreadable; otherwise it holds only the
            // other video files that exist.
            ArrayList<String> allStudentVideoList = getAllStudentVideoUrl(roomId, playInfo, videoFileName);
            long lessonStartTime = getLessonStartTimeByVideo(roomId, videoFileName);
            long lessonEndTime = getLessonEndTimeByVideo(roomId, videoFileName);
            long durationTime = getDurationTime(lessonStartTime, lessonEndTime);
            // The offset into the video where the lesson begins: a lesson start of 1000500 and a
            // file-name start of 1000000 give 500.
            long videoStartTime = getVideoStartTime(lessonStartTime, videoFileName);
            getDiffAudioTime(lessonStartTime, videoStartTime);
            playInfoBean = new PlayInfoBean(videoPathToCheck, lessonStartTime, lessonEndTime, durationTime, videoStartTime, events, pptBean, allStudentVideoList);
        } else {
            long lessonStartTime = getLessonStartTime(roomId, audioName);
            long lessonEndTime = getLessonEndTime(roomId, audioName);
            long durationTime = getDurationTime(lessonStartTime, lessonEndTime);
            long audioStartTime = getAudioStartTime(lessonStartTime, audioName);
            getDiffAudioTime(lessonStartTime, audioStartTime);
            playInfoBean = new PlayInfoBean(audioPath, lessonStartTime, lessonEndTime, durationTime, audioStartTime, events, pptBean);
        }
        return playInfoBean;
    }

    /**
     * 检查视频文件是否存在
     *
     * @param videoPath 视频地址
     * @return 如果存在则返回true, 否则false
     */
    private static boolean checkVideoExists(String videoPath) {
        File videoFile = new File(videoPath);
        // Only existence is checked, so an empty or partly written file still selects the video
        // branch.
        return videoFile.exists();
    }


    private static String getPlaybackInfo(String roomId, String key) throws Exception {
        StringBuilder buffer = new StringBuilder();
        // getBasePath must see the original id, because a "_v" id maps to the video directory;
        // stripping the flag first would select the normal directory.
        String basePath = getBasePath(roomId);
        roomId = changeRoomID(roomId);
        File file1 = new File(basePath + roomId + File.separator + "playback_mb_1.json");
        Log.d(TAG, "file1--->" + basePath + roomId + File.separator + "playback_mb_1.json");
        File file2 = new File(basePath + roomId + File.separator + "playback_mb_2.json");
        Log.d(TAG, "file2--->" + basePath + roomId + File.separator + "playback_mb_2.json");
        // Both halves are required; a download missing either file is reported as an error rather
        // than played partially.
        if (file1.exists() && file2.exists()) {
            String json1 = FileUtil.readFile(file1).toString();
            try {
                //解密
                json1 = EncryptUtils.decryptDES(json1, key);
            } catch (Exception e) {
                // The decryption cause is dropped, so callers see only this message.
                throw new Exception("解密失败");
            }

            String json2 = FileUtil.readFile(file2).toString();

            buffer.append(json1);
            buffer.append(json2);

        } else {
            throw new Exception("playback_json1或2不存在");
        }
        return buffer.toString();
    }


    /**
     * 删除课程的资源文件和压缩包
     *
     * @param roomId 被删除的文件的roomid
     */
    public static boolean delete(String roomId) {
        String basePath = getBasePath(roomId);
        roomId = changeRoomID(roomId);
        String zipPath = basePath + roomId + ".zip";
        File zip = new File(zipPath);
        if (zip.exists()) {
            // The zip is removed when present, but the return value reflects only whether the
            // unpacked directory existed.
            FileUtil.deleteFile(zipPath);
        }
        String pathname = basePath + roomId;
        boolean isDel = false;
        File pathFile = new File(pathname);
        if (pathFile.exists()) {
            FileUtil.deleteFile(pathname);
            isDel = true;
        }
        return isDel;
    }

    /**
     * 判断资源文件是否存在。作用：判断资源是否下载
     *
     * @param roomId 课程房间号
     * @return true——资源存在
     */
    public static boolean isResourceExist(String roomId) {
        String basePath = getBasePath(roomId);
        roomId = changeRoomID(roomId);
        // An existing but empty directory counts as not downloaded, since the directory size must
        // be above zero.
        return new File(basePath + roomId).exists() && FileUtil.sizeOfDirectory(new File(basePath + roomId)) > 0;
    }

    /**
     * 检查 ok.txt 是否存在，判断是否解压成功
     *
     * @param roomId 课程房间号
     * @return true——解压成功
     */
    public static boolean isUnzipSuccess(String roomId) {
        String basePath = getBasePath(roomId);
        roomId = changeRoomID(roomId);
        // ok.txt is the marker written by createTxtFlag after a successful unzip; the directory
        // alone does not prove the unpack finished.
        boolean exists = new File(basePath + roomId + File.separator + "ok.txt").exists();
        return exists;
    }

    /**
     * 解压成功，手动生成ok.txt文件用来表示解压成功
     */
    public static boolean createTxtFlag(String roomId) {
        boolean hasCreate;
        String basePath = getBasePath(roomId);
        roomId = changeRoomID(roomId);
        File txtFlag = new File(basePath + roomId + File.separator + "ok.txt");
        //判断ok.txt文件是否存在
        if (!txtFlag.exists() || txtFlag.isDirectory()) {
            //不存在则重新创建 解压成功，创建 ok.txt 文件
            try {
                // The boolean from createNewFile is not checked, so hasCreate is true whenever no
                // IOException is thrown.
                txtFlag.createNewFile();
                hasCreate = true;
            } catch (IOException e) {
                hasCreate = false;
                Log.e(TAG, "创建ok.txt失败");
                e.printStackTrace();
            }
        } else {
            // An existing ok.txt file is treated as success without being rewritten.
            hasCreate = true;
        }
        return hasCreate;
    }


    /**
     * 删除本地的资源文件
     *
     * @param roomId 课程房间号
     */
    public static void deleteRes(String roomId) {
        String basePath = getBasePath(roomId);
        roomId = changeRoomID(roomId);
        String pathname = basePath + roomId;
        File pathFile = new File(pathname);
        if (pathFile.exists()) {
            // Unlike delete, the downloaded zip is left in place and no result is returned.
            FileUtil.deleteFile(pathname);
        }
    }


    private static String getAudioName(JSONObject playInfo) throws Exception {
        try {
            String audioName = "";
            JSONArray audios = playInfo.optJSONArray("audios");
            // Only the first entry of "audios" is used; a missing or empty array leaves the name
            // empty.
            if (audios != null && audios.length() > 0)
                audioName = audios.getString(0);
            // Any name ending in "mp3" has its last three characters replaced:
            // "a_b_1600_c_1900.mp3" becomes "a_b_1600_c_1900.amr".
            if (audioName.endsWith("mp3"))
                audioName = audioName.substring(0, audioName.length() - 3) + "amr";
            return audioName;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when getString throws a JSONException, which is replaced by an exception
        // with an empty message.
        throw new Exception("");
    }

    private static String getVideoName(JSONObject playInfo) throws Exception {
        // optString yields an empty string when the key is absent, which sends getPlayInfo to the
        // audio branch.
        return playInfo.optString("offlineVideo");
    }

    /**
     * 拼接离线视频文件的路径
     */
    private static String getVideoUrl(String roomId, JSONObject playInfo) {
        String basePath = getBasePath(roomId);
        roomId = changeRoomID(roomId);
        // With no "offlineVideo" entry this is just the lesson directory, which exists, so callers
        // also check the name itself.
        return basePath + roomId + File.separator + playInfo.optString("offlineVideo");
    }

    /**
     * 获取除主视频外所有学生视频的路径, 而且只有存在才返回
     */
    private static ArrayList<String> getAllStudentVideoUrl(String roomId, JSONObject playInfo, String offLineVideoName) {
        if (TextUtils.isEmpty(offLineVideoName)) {
            // Returning null here, and on JSON errors, differs from returning an empty list when
            // no other video file exists.
            return null;
        }
        ArrayList<String> videoLists = null;
        try {
            // getJSONArray throws when "videos" is missing; that is caught below and the method
            // returns null.
            JSONArray videoNameArray = playInfo.getJSONArray("videos");
            if (videoNameArray != null) {
                int videoNameLength = videoNameArray.length();
                if (videoNameLength > 0) {
                    String videoPath = getBasePath(roomId);
                    roomId = changeRoomID(roomId);
                    videoLists = new ArrayList<>();
                    for (int i = 0; i < videoNameLength; i++) {
                        String videoName = videoNameArray.getString(i);
                        // Empty names and the main offline video are skipped, so the list holds
                        // only the additional videos.
                        if (!TextUtils.isEmpty(videoName) && !offLineVideoName.equals(videoName)) {
                            String tempPath = videoPath + roomId + File.separator + videoName;
                            if (checkExistOnOldPath(tempPath)) {
                                videoLists.add(tempPath);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.e("offline roomId confiugre txt error : " + e.toString());
        } catch (Exception e) {
            LogUtils.e("offline other errors: " + e.toString());
        }
        return videoLists;
    }

    private static String getAudioUrl(String roomId, String audioName) {
        String basePath = getBasePath(roomId);
        roomId = changeRoomID(roomId);
        String audioUrl = basePath + roomId + File.separator + audioName;
        return audioUrl;
    }

    private static long getLessonStartTime(String roomId, String audioName) throws Exception {
        long playStartTime;
        long courseStartTime;
        String basePath = getBasePath(roomId);
        roomId = changeRoomID(roomId);
        File configFile = new File(basePath + roomId + File.separator + "config.json");

        try {
            // config.json is read from the same lesson directory as the media files.
            JSONObject config = new JSONObject(FileUtil.readFile(configFile).toString());
            // A non-zero "playStartTime" in config.json overrides the file name; zero or absent
            // falls back to the name.
            if (config.optLong("playStartTime", 0) != 0)
                playStartTime = config.optLong("playStartTime", 0);
            else {
                courseStartTime = config.optLong("courseStartTime", 0);
                // The third underscore field is used: "a_b_1600_c_1900.amr" gives 1600, and with a
                // courseStartTime of 1500 the later value, 1600, wins. Index and number format
                // errors are not JSONExceptions, so they escape without being wrapped.
                long audioStartTimeUfe = Long.parseLong(audioName.replace(".amr", "").split("_")[2]);
                playStartTime = Math.max(courseStartTime, audioStartTimeUfe);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new Exception("获取课程时间出错");
        }
        return playStartTime;
    }

    //兼容老版本的接口
    private static boolean needChangeDir() {
        // Always true, so the early return in getBasePath that skips the directory split is never
        // taken.
        return true;
    }

    public static String getBasePath(String roomId) {
        String basePath = "";

        // An empty or null id yields the root save path, without a media subdirectory.
        if (TextUtils.isEmpty(roomId)) {
            basePath = savePath;
            return basePath;
        }
        //兼容老版本的接口
        if (!needChangeDir()) {
            basePath = savePath;
            return basePath;
        }
        basePath = savePath;
        // Any occurrence of "_v" counts, not only a suffix: with savePath "/sd/lanberio/", "R1_v"
        // maps to "/sd/lanberio/video/".
        if (roomId.contains(VIDEO_FLAG)) {
            basePath += VIDEO_DIR + File.separator;
        } else {
            String oldVersionPath = basePath;
            basePath += NORMAL_DIR + File.separator;
            // Lessons stored directly under savePath are kept there: if "/sd/lanberio/R1" exists,
            // "R1" maps to "/sd/lanberio/" rather than "/sd/lanberio/normal/".
            if (checkExistOnOldPath(oldVersionPath + roomId)) {
                basePath = oldVersionPath;
            }
        }
        return basePath;
    }

    /**
     * 检查路径是否存在
     *
     * @param concertPath 提供的路径
     * @return true---存在, 否则不存在
     */
    private static boolean checkExistOnOldPath(String concertPath) {
        File oldFile = new File(concertPath);
        // A new File is never null, so this reduces to an existence check.
        if (oldFile != null && oldFile.exists()) {
            return true;
        }
        return false;
    }

    public static String changeRoomID(String roomId) {
        //去掉视频标识,例如AAaaaa_v变成AAaaaa
        if (roomId.contains(VIDEO_FLAG)) {
            // replace removes every occurrence of "_v", and a null id throws a
            // NullPointerException on the contains call.
            roomId = roomId.replace(VIDEO_FLAG, "");
        }
        return roomId;
    }

    private static long getLessonStartTimeByVideo(String roomId, String videoFileName) throws Exception {
        long playStartTime;
        long courseStartTime;
        String basePath = getBasePath(roomId);
        roomId = changeRoomID(roomId);
        File configFile = new File(basePath + roomId + File.separator + "config.json");

        try {
            JSONObject config = new JSONObject(FileUtil.readFile(configFile).toString());
            // Same rule as getLessonStartTime, but the fallback reads the third field of the video
            // name after removing ".mp4".
            if (config.optLong("playStartTime", 0) != 0)
                playStartTime = config.optLong("playStartTime", 0);
            else {
                courseStartTime = config.optLong("courseStartTime", 0);
                // use video start time
                long videoStartTimeUfe = Long.parseLong(videoFileName.replace(".mp4", "").split("_")[2]);
                playStartTime = Math.max(courseStartTime, videoStartTimeUfe);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            throw new Exception("获取课程时间出错");
        }
        return playStartTime;
    }

    private static long getLessonEndTime(String roomId, String audioName) throws Exception {
        long playEndTime;

        String basePath = getBasePath(roomId);
        roomId = changeRoomID(roomId);
        File configFile = new File(basePath + roomId + File.separator + "config.json");

        JSONObject config;
        try {
            config = new JSONObject(FileUtil.readFile(configFile).toString());
            // The check is on "playStartTime", so a config with a start but no "playEndTime"
            // yields an end of 0.
            if (config.optLong("playStartTime", 0) != 0)
                playEndTime = config.optLong("playEndTime", 0);
            else {
                // The fifth field is the end: "a_b_1600_c_1900.amr" gives 1900, a duration of 300
                // against a start of 1600.
                playEndTime = Long.parseLong(audioName.replace(".amr", "").split("_")[4]);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("获取课程时间出错");
        }

        return playEndTime;
    }

    private static long getLessonEndTimeByVideo(String roomId, String videoFileName) throws Exception {
        long playEndTime;

        String basePath = getBasePath(roomId);
        roomId = changeRoomID(roomId);
        File configFile = new File(basePath + roomId + File.separator + "config.json");

        JSONObject config;
        try {
            config = new JSONObject(FileUtil.readFile(configFile).toString());
            // Same rule as getLessonEndTime, but the fallback reads the fifth field of the video
            // name after removing ".mp4".
            if (config.optLong("playStartTime", 0) != 0)
                playEndTime = config.optLong("playEndTime", 0);
            else {
                playEndTime = Long.parseLong(videoFileName.replace(".mp4", "").split("_")[4]);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("获取课程时间出错");
        }

        return playEndTime;
    }

    private static long getAudioStartTime(long lessonStartTime, String audioName) throws Exception {

        long startTimeUfe;
        long audioStartTime;
        try {
            startTimeUfe = Long.parseLong(audioName.replace(".amr", "").split("_")[2]);
            // Clamped at zero: a lesson starting before the recording, 1500 against 1600, gives 0
            // rather than -100.
            audioStartTime = Math.max(lessonStartTime - startTimeUfe, 0);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            throw new Exception("获取音频开始时间错误");
        }
        return audioStartTime;
    }

    private static long getVideoStartTime(long lessonStartTime, String videoName) throws Exception {

        long startTimeUfe;
        long videoStartTime;
        try {
            // Unlike the audio variant, the name is split without removing the extension; only
            // number format errors are wrapped here.
            startTimeUfe = Long.parseLong(videoName.split("_")[2]);
            videoStartTime = Math.max(lessonStartTime - startTimeUfe, 0);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            throw new Exception("获取音频开始时间错误");
        }
        return videoStartTime;
    }

    private static long getDurationTime(long lessonStartTime, long lessonEndTime) {
        // Not clamped: an end time of 0 from config.json gives a negative duration.
        return lessonEndTime - lessonStartTime;
    }

    private static long getDiffAudioTime(long lessonStartTime, long audioStartTime) {

        // Returns the positive gap, or 0 when the audio start is at or after the lesson start.
        return lessonStartTime - audioStartTime > 0 ? lessonStartTime - audioStartTime : 0;
    }

    private static List<JSONObject> getEventList(JSONObject playInfo) throws Exception {
        List<JSONObject> events = new ArrayList<JSONObject>();
        try {
            // "events" is required; its absence throws and is reported as an event-list failure.
            // Order is kept as in the file.
            JSONArray jsonList = playInfo.getJSONArray("events");
            int length = 0;
            if (jsonList != null && (length = jsonList.length()) > 0) {
                for (int i = 0; i < length; i++) {
                    events.add(jsonList.getJSONObject(i));
                }
            }
            return events;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new Exception("获取事件列表失败");
        }
    }

    private static PPTBean getPPtBean(List<JSONObject> events) throws Exception {
        PPTBean pptBean = new PPTBean();
        if (events != null && events.size() > 0) {
            try {
                int length = events.size();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = events.get(i);
                    // Every "presentationChanged" event overwrites the bean, so the result
                    // reflects the last one in the list.
                    if (jsonObject.optString("type", "").equals("presentationChanged")) {
                        JSONArray arguments = jsonObject.getJSONArray("arguments");
                        // The first argument holds the slide data; missing fields default to ""
                        // and 0, while a missing "arguments" array throws below.
                        JSONObject argument = arguments.getJSONObject(0);
                        String uuid = argument.optString("uuid", "");
                        int slideCount = argument.optInt("slideCount", 0);
                        int currentSlidePageNumber = argument.optInt("currentSlidePageNumber", 0);
                        pptBean.setUuid(uuid);
                        pptBean.setTotalPage(slideCount);
                        pptBean.setCurrentPage(currentSlidePageNumber);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("获取ppt相关信息失败");
            }

        }
        // With no matching event, the bean keeps whatever defaults PPTBean's constructor sets.
        return pptBean;
    }

    /**
     * 根据当前的域名去自动切换主机下载URL
     */
    public static void changeurl() {
        if (urlist == null) {
            // The list is created on first use and rebuilt on every call, so configuration changes
            // since the last call are picked up.
            urlist = new ArrayList<String>();
        }
        //清除所有的URL地址
        urlist.clear();
        //默认添加基类的域名地址
        urlist.add(Constants.RESOURCEANDROIDURL);
        // Extra download hosts come only from the global Android configuration; without it the
        // default host is the only candidate.
        if (Constants.GlobalConfigure != null && Constants.GlobalConfigure.configureAndroid != null) {
            ArrayList<URLBean> urlBeans = Constants.GlobalConfigure.configureAndroid.ANDROID_1VNOFFLINE_DOWNLOAD_URL;
            if (urlBeans != null) {
                //有新ip
                for (URLBean urlBean : urlBeans) {
                    urlist.add(urlBean.url);
                }
            }
        }
        // CommonUtils.switchServer chooses the next BASE_URL from the current one, the candidate
        // list and the retry count.
        BASE_URL = CommonUtils.switchServer(BASE_URL, urlist, reReloadCount);
        // The counter only grows here and is not reset by any method of this class.
        reReloadCount++;
    }

    /**
     * 获取下载的资源地址
     *
     * @param roomId 获取的房间号
     * @return 返回的下载地址
     */
    public static String getDownloadUrl(String roomId) {
        StringBuffer sb = new StringBuffer();
        // Uses the current BASE_URL, so a call after changeurl points at the switched host: "R1"
        // becomes BASE_URL + "R1.zip".
        sb.append(BASE_URL).append(roomId);
        sb.append(".zip");
        return sb.toString();

    }

    /**
     * 判断传入的房间id是否包含视频, 结果通过回调返回
     *
     * @param originRoomId 房间号
     * @param callback     IOfflineVideoSource回调
     */
    public static void containsVideo(final String originRoomId, final IOfflineVideoSource callback) {
        // The network check runs on a pool thread, and the callback is invoked on that worker
        // thread rather than the caller's.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean containVideo = realCheckContainingVideo(originRoomId);
                // A null callback still costs a full HTTP request, since the check runs before
                // this test.
                if (callback != null) {
                    callback.containsVideo(containVideo);
                }
            }
        });
    }

    /**
     * 获取视频或音频的房间ID, 如果是音频就返回房间id, 如果是视频就返回roomid和 roomId +_v
     *
     * @param originRoomId 房间号
     * @param callback     IOfflineSource回调
     */
    public static void getVideoOrAudioRoomId(final String originRoomId, final IOfflineSource callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean containVideo = realCheckContainingVideo(originRoomId);
                if (callback != null) {
                    // A video lesson yields both ids, for example "R1" and "R1_v"; an audio lesson
                    // yields only "R1".
                    String[] ids = containVideo ? new String[]{originRoomId, originRoomId + VIDEO_FLAG} : new String[]{originRoomId};
                    callback.getVideoOrAudioRoomId(ids, containVideo);
                }
            }
        });

    }

    private static boolean realCheckContainingVideo(String originRoomId) {
        boolean ret;
        String videoURL = getVideoURL(originRoomId);
        // A blocking request for BASE_URL + id + "_v.zip"; a successful status means a video
        // package exists on the server.
        Response response = OkhttpUtils.getInstance().getSyn(videoURL);
        // The inner null test is redundant here, but each branch closes the response so the
        // connection is released.
        if (response != null && response.isSuccessful()) {
            if (response != null) {
                response.close();
            }
            ret = true;
        } else {
            if (response != null) {
                response.close();
            }
            // A null response or a failing status both count as no video.
            ret = false;
        }
        return ret;
    }

    private static String getVideoURL(String originRoomId) {
        StringBuffer sb = new StringBuffer();
        sb.append(BASE_URL).append(originRoomId);
        // Matches getDownloadUrl for the id with "_v" appended, so the probe targets the same file
        // a video download would fetch.
        sb.append(VIDEO_FLAG).append(".zip");
        return sb.toString();

    }


}
