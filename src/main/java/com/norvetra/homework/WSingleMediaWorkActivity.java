/*
 * Loads one media homework submission by its work ID, shows it, and lets the reviewer attach a
 * comment with text, recordings, images and videos before submitting a score. The first load
 * starts from startLoadAnimation or a pull-to-refresh. The response fills mediaWorkItem and
 * mMediaWorkScene, and resetLayout then switches the screen from loading to content. The scene
 * gives the per-type limits that the record, image and video handlers check before opening a
 * picker. Picker and editor results come back through onActivityResult by request code. Submitting
 * uploads numbered multipart fields, publishes a score notice and closes the screen.
 */
package com.norvetra.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.base.BaseActivity;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.homework.model.AudioItem;
import com.norvetra.homework.model.MediaWorkItem;
import com.norvetra.homework.model.MediaWorkScene;
import com.norvetra.homework.model.MediaWorkSingleModel;
import com.norvetra.homework.model.ScoreItem;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.MediaWorkParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.priview.ChatBrowseActivity;
import com.norvetra.priview.ImageBrowseActivity;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.audiopaly.VoicePlayerManager;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.imageselect.SelectType;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.ihimee.chs.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 评阅点评界面
 */
public class WSingleMediaWorkActivity extends BaseActivity implements
        MediaWorkItemView.IMediaWorkViewListener, MediaWorkFunLayout.IWFunctionLayoutListener {

    /**
     * Defaults to -1 when the launching intent has no work_id extra; it is sent unchanged in both
     * requests.
     */
    private int workID; // 作业ID

    private TopBar mTopBar;
    private CustomRefreshLayout refreshLayout;
    private LinearLayout mScrollLayout;
    private MediaWorkItemView mediaWorkView;
    private MediaWorkItemView mediaWorkScoreView;
    private MediaWorkFunLayout funLayout; // 作业功能模块

    /**
     * Null until a load succeeds; the record, image and video handlers read it without a null
     * check.
     */
    private MediaWorkScene mMediaWorkScene; // 场景模式

    /**
     * Copied from the loaded score in resetLayout; a value of 0 is what canScore treats as "not
     * scored yet".
     */
    private int currentScore; // 当前评分

    private MediaWorkItem mediaWorkItem;

    /**
     * Videos picked on this screen; it is used only to enforce the video limit and is kept in step
     * by onVideoItemDelete.
     */
    private List<DynamicVideo> videoList; // 已选择的视频

    /**
     * Request codes that onActivityResult uses to route results; the first two share one handler.
     */
    private static final int SELETE_PHOTO_FRIST = 10;
    private static final int SELETE_PHOTO = 11;
    private static final int EDIT_PHOTO = 12;
    private static final int SELETE_VIDEO = 13;
    private static final int PLAY_VIDEO = 14;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w_single_mediawork);
        workID = getIntent().getIntExtra("work_id", -1);
        initTopBar();
        refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        mScrollLayout = (LinearLayout) findViewById(R.id.content_layout);
        mediaWorkView = (MediaWorkItemView) findViewById(R.id.media_work_view);
        mediaWorkScoreView = (MediaWorkItemView) findViewById(R.id.media_work_score_view);
        funLayout = (MediaWorkFunLayout) findViewById(R.id.work_fun_layout);
        mediaWorkView.setOnClickMediaListener(this);
        mediaWorkScoreView.setOnClickMediaListener(this);
        videoList = new ArrayList<DynamicVideo>();
        // With no item loaded yet, this enables pull-to-refresh and hides the content area.
        resetLayout();
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestMediaWork();
            }
        });
    }

    @Override
    protected void main() {

    }

    /**
     * Has two states: before data arrives only refresh is possible; after data arrives refresh is
     * turned off and the views are filled from mediaWorkItem and mMediaWorkScene.
     */
    private void resetLayout() {
        if (mediaWorkItem == null) {
            refreshLayout.setEnabled(true);
            mScrollLayout.setVisibility(View.GONE);
        } else {
            refreshLayout.setEnabled(false);
            mScrollLayout.setVisibility(View.VISIBLE);

            mTopBar.setTitle(getString(R.string.w_see_homework));
            mTopBar.setRightBtnText(getString(R.string.w_score));

            // The submission view is configured with every flag off and a length of 0, unlike the
            // score view below, which uses canScore and the scene text limit.
            mediaWorkView.configLayout(false, false, 0);
            mediaWorkView.setInfo(mediaWorkItem);

            ScoreItem scoreItem = mediaWorkItem.getScore();
            // currentScore must be set before the canScore calls below, because they read it.
            currentScore = scoreItem.getScoreValue();
            if (mMediaWorkScene != null) {
                mediaWorkScoreView.configLayout(canScore(), false,
                        mMediaWorkScene.getTextMaxLength());
            }
            mediaWorkScoreView.setScoreValue(scoreItem);

            funLayout.setFunLayoutListener(this);
            if (mMediaWorkScene != null) {
                // Each media type is enabled only when the scene allows more than zero items of
                // it, and the audio duration limit is passed along.
                funLayout.configLayout(mMediaWorkScene.getAudioDuration(),
                        mMediaWorkScene.getAudioMaxNum() > 0,
                        mMediaWorkScene.getImageMaxNum() > 0,
                        mMediaWorkScene.getVideoMaxNum() > 0);
            }
            /** 能否评分 */
            if (canScore()) {
                // The function panel and the submit button are shown only when canScore is true.
                funLayout.setVisibility(View.VISIBLE);
                mTopBar.setRightVisible(true);
            } else {
                mTopBar.setRightVisible(false);
                funLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when no score value has been set, that is, when it is still 0.
     */
    private boolean canScore() {
        return currentScore == 0;
    }

    private void initTopBar() {
        mTopBar = (TopBar) findViewById(R.id.top_bar);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void leftBtnClick() {
                onBackPressed();
            }

            @Override
            public void rightBtnClick() {
                // A score value of 0 only leaves the screen; any other value submits it with the
                // comment content.
                ScoreItem scoreItem = mediaWorkItem.getScore();
                if (scoreItem.getScoreValue() == 0) {
                    onBackPressed();
                } else { // 按综合评分
                    requestScore(scoreItem.getScoreValue());
                }

            }
        });
    }

    @Override
    protected void startLoadAnimation() {
        // Runs only for the first load; the isRefreshing check stops a second request while one is
        // in progress.
        if (mediaWorkItem == null) // 初始加载
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
                requestMediaWork();
            }
    }

    /************************************* 图片、视频、录音回调接口 **********************************/

    @Override
    public void onClickImage() { // 选择图片
        selectPhoto(SELETE_PHOTO);
    }

    @Override
    public boolean onClickRecord() {
        microphonePermission();
        return false;
    }

    @Override
    public void onRecordSuccess(String srcPath, int recordTime) {
        AudioItem audioItem = new AudioItem();
        audioItem.setDuration(recordTime);
        audioItem.setPlayPath(srcPath);
        mediaWorkScoreView.addAudioItem(audioItem);
    }

    @Override
    public void onClickVideo() { // 选择视频
        // For example, with a limit of 2 and two videos already picked, the toast is shown instead
        // of the picker.
        if (mMediaWorkScene.getVideoMaxNum() - videoList.size() > 0) {
            selectVideo(SELETE_VIDEO);
        } else {
            Helper.toast(this, getString(R.string.album_select_limit));
        }
    }

    /************************************* end **********************************/

    /** ******************** 点击录音按钮 ****************************************** */
    private void startRecord() {
        // A null audio list counts as zero recordings.
        int audioNum = mediaWorkScoreView.getAudioItemList() == null ? 0
                : mediaWorkScoreView.getAudioItemList().size();
        // The recorder starts only while fewer recordings exist than the scene allows; at the
        // limit a toast is shown.
        if (mMediaWorkScene.getAudioMaxNum() - audioNum > 0) {
            funLayout.startRecord();
        } else {
            Helper.toast(this, "已经到最大限制");
        }
    }

    /*********************************** 作业评分 ************************************/
    private void requestScore(final int scoreValue) {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        params.put("WorkID", workID);
        params.put("ScoreValue", scoreValue);

        // The uploaded comment comes from the score view's current values, not from mediaWorkItem;
        // the local videoList here hides the field of the same name.
        MediaWorkItem mMediaWorkItem = mediaWorkScoreView.getItemValue();
        String desc = mMediaWorkItem.getDesc();
        List<AudioItem> audioList = mMediaWorkItem.getAudioList();
        List<BaseImage> imageList = mMediaWorkItem.getImageList();
        List<DynamicVideo> videoList = mMediaWorkItem.getVideoList();

        // 点评内容
        params.put("Desc", desc);

        // 录音
        int tempAudioNum = 1;
        // Numbering starts at 1 and advances only when a file was added, so a missing file leaves
        // no gap. For example, with three recordings and the second missing, AudioFile1 and
        // AudioFile2 are sent and AudioNum is 2.
        for (int i = 0; i < audioList.size(); i++) {
            AudioItem mAudioItem = audioList.get(i);
            try {
                params.put("AudioFile" + tempAudioNum, new File(mAudioItem
                        .getPlayPath()));
                params.put("AudioDuration" + tempAudioNum,
                        mAudioItem.getDuration());
                tempAudioNum++;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        params.put("AudioNum", tempAudioNum - 1);

        // 图片
        int tempImageNum = 1;

        for (int i = 0; i < imageList.size(); i++) {
            BaseImage baseImage = imageList.get(i);
            try {
                // Each image is scaled into a separate path and that copy is uploaded; any
                // exception skips the image without changing the count.
                String imagePath = Helper.getImagePath(baseImage.getBigImage());
                ScalePhoto.scalePhoto(baseImage.getBigImage(), imagePath);
                params.put("ImageFile" + tempImageNum, new File(imagePath));
                tempImageNum++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // tempImageNum is one past the last added index, so subtracting 1 gives the number of
        // images actually attached.
        params.put("ImageNum", tempImageNum - 1);

        // 视频
        int tempVideoNum = 1;
        // Each video sends its file, thumbnail and duration under the same number, and VideoNum is
        // computed the same way as for audio.
        for (int i = 0; i < videoList.size(); i++) {
            DynamicVideo mDynamicVideo = videoList.get(i);
            try {
                params.put("VideoFile" + tempVideoNum, new File(mDynamicVideo
                        .getPath()));
                params.put("VideoThum" + tempVideoNum, new File(mDynamicVideo
                        .getThumbPath()));
                params.put("VideoDuration" + tempVideoNum,
                        mDynamicVideo.getDuration());
                tempVideoNum++;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        params.put("VideoNum", tempVideoNum - 1);
        // The progress dialog is removed in onFinish, whatever the request outcome.
        showCustomDialog(getString(R.string.w_scoreing));
        IhimeeClient.post(this, "http://mapi.homework.example/api/addMediaWorkScore.ashx", params, new RequestInterface() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject jsonObject) {
                        super.onSuccess(statusCode, jsonObject);
                        // Only a response that passes base validation publishes the score notice
                        // with the work ID and value and then closes the screen; otherwise the
                        // screen stays open.
                        if (ParseJSON.baseModel(WSingleMediaWorkActivity.this, ParseJSON.baseValidate(jsonObject))) {
                        Intent intent = new Intent("norvetra.action.score");
                        intent.putExtra("work_id", workID);
                        intent.putExtra("score_value", scoreValue);
                        NoticeManageCenter.getInstance().sendNotice(
                                intent);
                        finish();
                        }
                    }

                    @Override
                    public void onFailure(String errorResponse) {
                        super.onFailure(errorResponse);
                        Helper.toast(WSingleMediaWorkActivity.this,
                                errorResponse);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        removeCustomDialog();
                    }
                });
    }

    /** ************************** 请求作业内容 ****************************************** */
    private void requestMediaWork() {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        params.put("WorkID", String.valueOf(workID));
        IhimeeClient.get(this, "http://mapi.homework.example/api/viewStuMediaWork.ashx", params,
                new RequestInterface() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject jsonObject) {
                        super.onSuccess(statusCode, jsonObject);
                        // Parsing and the layout update happen in mediaWorkHttpSuccess.
                        mediaWorkHttpSuccess(jsonObject);
                    }

                    @Override
                    public void onFailure(String errorResponse) {
                        super.onFailure(errorResponse);
                        Helper.toast(WSingleMediaWorkActivity.this,
                                errorResponse);

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the refresh spinner after both success and failure, so
                        // startLoadAnimation and pull-to-refresh can start again.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    private void mediaWorkHttpSuccess(JSONObject jsonObject) {
        MediaWorkSingleModel model = MediaWorkParse
                .parseSingleMediaWorkList(jsonObject);
        // The item, the scene and the layout are updated only when the parsed model passes
        // ParseJSON.baseModel; otherwise the previous state is kept.
        if (ParseJSON.baseModel(this, model)) {
            mediaWorkItem = model.getMediaWorkItem();
            mMediaWorkScene = model.getMediaWorkScene();
            resetLayout();
        }
    }

    /******************************* 浏览通用回调接口 ****************************************/
    @Override
    public void onAudioItemDelete(AudioItem mAudioItem) {
        // Removing a recording from the score view also deletes its file from storage.
        FileManager.getInstance().deleteFile(mAudioItem.getPlayPath());
    }

    @Override
    public void onClickImageItem(boolean mEditerEnable, int position,
                                 ArrayList<BaseImage> mImageList) {
        // When editing is enabled, the editor opens with a result (EDIT_PHOTO); otherwise a
        // browse-only viewer opens.
        if (mEditerEnable) {
            editPhoto(position);
        } else {
            browsePhoto(position, mImageList);
        }
    }

    @Override
    public void onClickVideoItem(DynamicVideo videoItem) {
        // Stops voice playback and sends the temporary-play broadcast before the video starts; the
        // matching finish broadcast is sent when PLAY_VIDEO returns.
        stopAutioPlay();
        VideoPlayActivity.startPlayVideo(this, PLAY_VIDEO, "", videoItem
                .getPath());
    }

    @Override
    public void onVideoItemDelete(DynamicVideo videoItem) {
        // Keeps the picked-video count in step with the score view, so the limit in onClickVideo
        // frees up a slot.
        videoList.remove(videoItem);
    }

    /** ******************* 图片预览 ***************************** */
    private void browsePhoto(int position, ArrayList<BaseImage> mImageList) {

        Intent intent = new Intent(this, ChatBrowseActivity.class);
        intent.putParcelableArrayListExtra("PhotoList", mImageList);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /** **************************** 点击系统返回按钮 ******************************* */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any voice playback that is still running when the screen goes away.
        VoicePlayerManager.getInstance().stop();
    }

    /*********************************** 播放声音 ****************************************/
    private void stopAutioPlay() { // 停止语音
        sendBroadcast(new Intent(
                "norvetra.intent.action.MUSIC_TEMP_PLAY"));
        VoicePlayerManager songPlayer = VoicePlayerManager.getInstance();
        songPlayer.stop();
    }

    /**
     * 录音
     */
    void microphonePermission() {
        startRecord();
    }

    /********************************** 选择图片 ***************************************/
    private void selectPhoto(int requestCode) {
        // The picker is limited to the remaining slots; for example, a limit of 9 with 4 images
        // attached lets 5 more be chosen. Only exactly 0 shows the toast.
        int defaultSize = mMediaWorkScene.getImageMaxNum()
                - mediaWorkScoreView.getImageList().size();
        if (defaultSize == 0) {
            Helper.toast(this, getString(R.string.album_select_limit));
        } else {
            Intent intent = new Intent();
            intent.putExtra("MaxNumber", defaultSize);
            intent.setClass(this, SelectPhotoActivity.class);
            startActivityForResult(intent, requestCode);
        }
    }

    private void selectPhotoFinish(int requestCode, int resultCode, Intent data) {
        // A cancelled first-time selection does nothing, and any other result except RESULT_OK is
        // ignored as well.
        if (resultCode == RESULT_CANCELED && requestCode == SELETE_PHOTO_FRIST) {

        } else if (resultCode == android.app.Activity.RESULT_OK) {
            ArrayList<FileItem> mFileList = data
                    .getParcelableArrayListExtra("select_images");
            ArrayList<BaseImage> imageList = new ArrayList<BaseImage>();
            // The existing images are copied first and the new ones appended, so setImageValues
            // receives the combined list rather than only the new picks.
            imageList.addAll(mediaWorkScoreView.getImageList());
            for (FileItem fileItem : mFileList) {
                BaseImage imageItem = new BaseImage();
                imageItem.setSmallImage(fileItem.getPath());
                imageItem.setBigImage(fileItem.getPath());
                imageList.add(imageItem);
            }
            mediaWorkScoreView.setImageValues(imageList);
        }
    }

    /********************************** 选择视频 ***************************************/
    private void selectVideo(int requestCode) {
        // The scene's video duration limit is passed to the picker, which is opened in video mode.
        int maxDuration = mMediaWorkScene.getVideoDuration();
        Intent intent = new Intent();
        intent.putExtra("select_type", SelectType.VIDEO.value);
        intent.putExtra("video_max_duration", maxDuration);
        intent.setClass(this, SelectPhotoActivity.class);
        startActivityForResult(intent, requestCode);
    }

    private void selectVideoResult(int resultCode, Intent data) {
        if (resultCode == android.app.Activity.RESULT_OK) {
            FileItem fileItem = data
                    .getParcelableExtra("select_video");
            DynamicVideo videoItem = new DynamicVideo();
            videoItem.setThumbPath(fileItem.getThumbnailPath());
            videoItem.setPath(fileItem.getPath());
            // The video is added to both the field list, for the limit check, and the score view,
            // for display and upload.
            videoList.add(videoItem);
            mediaWorkScoreView.addVideoItem(videoItem);
        }
    }

    /** ***************************** 选择图片编辑 ************************************ */
    private void editPhoto(int position) {
        Intent intent = new Intent(this, ImageBrowseActivity.class);
        intent.putParcelableArrayListExtra("PhotoList",
                mediaWorkScoreView.getImageList()); // 传递集合
        intent.putExtra("position", position);
        startActivityForResult(intent, EDIT_PHOTO);
    }

    /**
     * 浏览大图的回调方法
     */
    private void editPhotoFinish(int resultCode, Intent data) {
        // The image list is replaced only on RESULT_OK, so backing out of the editor keeps the
        // images as they were.
        if (resultCode == RESULT_OK) {
            ArrayList<BaseImage> tempList = data
                    .getParcelableArrayListExtra("PhotoList");
            mediaWorkScoreView.setImageValues(tempList);
        }
    }

    /*************************** 回调结果处理 ****************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELETE_PHOTO_FRIST:
            case SELETE_PHOTO:
                selectPhotoFinish(requestCode, resultCode, data);

                break;
            case EDIT_PHOTO:
                editPhotoFinish(resultCode, data);
                break;
            case SELETE_VIDEO:
                selectVideoResult(resultCode, data);
                break;
            case PLAY_VIDEO:

                // Sends the finish broadcast that pairs with the temporary-play broadcast sent
                // before the video was opened.
                sendBroadcast(new Intent(
                        "norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
                break;
            default:
                break;
        }
    }

}
