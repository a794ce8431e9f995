/*
 * A screen for composing a media homework item (text, audio recordings, photos and a video) and
 * submitting it for the item ID and type it was opened with. On load it fetches a scene that sets
 * the limits: audio count and duration, image count, video count and duration, and text length.
 * Until the scene arrives, the editing area stays hidden. The function layout and the item view
 * report taps through listener interfaces. The activity keeps its own audio, image and video lists
 * to enforce those limits, while submission reads what the item view holds. Sending builds a
 * multipart upload with a progress dialog, then broadcasts a success notice and finishes. A screen
 * wake lock is held while the screen is in the foreground.
 */
package com.norvetra.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.homework.model.AudioItem;
import com.norvetra.homework.model.MediaWorkItem;
import com.norvetra.homework.model.MediaWorkScene;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.MediaWorkParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.priview.ChatBrowseActivity;
import com.norvetra.priview.ImageBrowseActivity;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.PermissionHelper;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.audiopaly.VoicePlayerManager;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.imageselect.SelectType;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WAssignMediaWorkActivity extends BaseActivity implements MediaWorkFunLayout.IWFunctionLayoutListener, MediaWorkItemView.IMediaWorkViewListener {

    public static final String ITEM_ID = "item_id";
    public static final String ITEM_TYPE = "item_type";
    /**
     * Launcher that passes itemID and itemType as extras, which onCreate reads back.
     */
    public static void openAssignHomework(Context context, String itemID, int itemType) {
        Intent intent = new Intent(context, WAssignMediaWorkActivity.class);
        intent.putExtra(ITEM_ID, itemID);
        intent.putExtra(ITEM_TYPE, itemType);
        context.startActivity(intent);
    }

    private TopBar mTopBar; // 顶部栏
    private MediaWorkItemView mediaWorkView;
    private MediaWorkFunLayout funLayout;
    private MediaWorkScene mediaWorkScene;
    private String itemID;
    private int itemType;

    /**
     * Local mirrors of the added media, used to count against the scene's maximums.
     */
    private ArrayList<BaseImage> imageList;
    private List<DynamicVideo> videoList;
    private List<AudioItem> audioList;

    private boolean editerEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w_assign_mediawork);

        itemID = getIntent().getStringExtra(ITEM_ID);
        itemType = getIntent().getIntExtra(ITEM_TYPE, 0);

        initTopBar();

        mediaWorkView = findViewById(R.id.media_work_view);
        funLayout = findViewById(R.id.work_fun_layout);
        funLayout.setFunLayoutListener(this);
        mediaWorkView.setOnClickMediaListener(this);

        imageList = new ArrayList<BaseImage>();
        videoList = new ArrayList<DynamicVideo>();
        audioList = new ArrayList<AudioItem>();

        // mediaWorkScene is still null here, so this call hides the function and content layouts
        // until the scene loads.
        resetLayout();
    }

    @Override
    protected void startLoadAnimation() {
        // The scene is requested only when not yet loaded, so running the load animation again
        // does not refetch it.
        if (mediaWorkScene == null) {
            requestMediaScene();
        }
    }

    @Override
    protected void main() {

    }

    private void initTopBar() {
        mTopBar = findViewById(R.id.top_bar);
        mTopBar.setTitle(getString(R.string.w_assign_homework));
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                onBackPressed();
            }

            @Override
            public void rightBtnClick() {
                requestAddMediaWork();
            }
        });

    }

    /**
     * Two states. With no scene, the editing UI is hidden. With a scene, the send button is
     * labelled and each media button is enabled only when the scene allows at least one item of
     * that kind.
     */
    private void resetLayout() {
        View contentLayout = findViewById(R.id.content_layout);
        if (mediaWorkScene == null) {
            funLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else {
            mTopBar.setRightBtnText(getString(R.string.jx_chat_send));
            funLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            funLayout.configLayout(mediaWorkScene.getAudioDuration(), mediaWorkScene.getAudioMaxNum() > 0,
                    mediaWorkScene.getImageMaxNum() > 0, mediaWorkScene.getVideoMaxNum() > 0);
            // editerEnable and the scene's text length limit set how the item view edits content.
            mediaWorkView.configLayout(editerEnable, true, mediaWorkScene.getTextMaxLength());
            mediaWorkView.setAvatar(getPerson().getAvatar());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the launch extras across activity recreation; onRestoreInstanceState reads them
        // back.
        outState.putString(ITEM_ID, itemID);
        outState.putInt(ITEM_TYPE, itemType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);

        itemID = inState.getString(ITEM_ID);
        itemType = inState.getInt(ITEM_TYPE, 0);
    }

    private String TAG = getClass().getSimpleName();

    private void requestMediaScene() {
        String url = "http://mapi.example/api/getMediaWorkScene.ashx";
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        // GET with the account key. Success parses the scene; failure only shows the error text.
        IhimeeClient.get(this, url, params, new RequestInterface() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                mediaSceneHttpSuccess(response);
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                Helper.toast(WAssignMediaWorkActivity.this, error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void mediaSceneHttpSuccess(JSONObject jsonObject) {
        mediaWorkScene = MediaWorkParse.parseWorkScene(jsonObject);
        // The layout is rebuilt only when ParseJSON.baseModel accepts the parsed scene.
        if (ParseJSON.baseModel(this, mediaWorkScene)) {
            resetLayout();
        }
    }

    private void requestAddMediaWork() {
        // With nothing entered, the send button does nothing.
        if (!checkEditContent()) {
            return;
        }
        MediaWorkItem mMediaWorkItem = mediaWorkView.getItemValue();
        String desc = mMediaWorkItem.getDesc();
        String createTime = mMediaWorkItem.getCreateTime();
        List<AudioItem> audioList = mMediaWorkItem.getAudioList();
        List<BaseImage> imageList = mMediaWorkItem.getImageList();
        List<DynamicVideo> videoList = mMediaWorkItem.getVideoList();

        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        params.put("ItemId", itemID);
        params.put("Type", itemType);
        params.put("Desc", desc);
        params.put("Date", createTime);

        // Fields are numbered from 1. Two recordings produce AudioNum 2 with
        // AudioFile1/AudioDuration1 and AudioFile2/AudioDuration2.
        int tempAudioNum = 1;
        params.put("AudioNum", audioList.size());
        for (int i = 0; i < audioList.size(); i++) {
            AudioItem mAudioItem = audioList.get(i);
            // A missing file shows a toast and abandons the whole submission before any request is
            // sent.
            try {
                params.put("AudioFile" + tempAudioNum, new File(mAudioItem.getPlayPath()));
                params.put("AudioDuration" + tempAudioNum, mAudioItem.getDuration());
                tempAudioNum++;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Helper.toast(this, e.toString());
                return;
            }
        }

        int tempImageNum = 1;
        params.put("ImageNum", imageList.size());
        for (int i = 0; i < imageList.size(); i++) {
            BaseImage baseImage = imageList.get(i);
            try {
                // Each image is scaled into the path from Helper.getImagePath, and that scaled
                // file is uploaded. Any exception aborts the send.
                String imagePath = Helper.getImagePath(baseImage.getBigImage());
                ScalePhoto.scalePhoto(baseImage.getBigImage(), imagePath);
                params.put("ImageFile" + tempImageNum, new File(imagePath));
                tempImageNum++;
            } catch (Exception e) {
                e.printStackTrace();
                Helper.toast(this, e.toString());
                return;
            }
        }

        int tempVideoNum = 1;
        params.put("VideoNum", videoList.size());
        for (int i = 0; i < videoList.size(); i++) {
            DynamicVideo mDynamicVideo = videoList.get(i);
            try {
                // Each video contributes its file, thumbnail and duration under the same index.
                params.put("VideoFile" + tempVideoNum, new File(mDynamicVideo.getPath()));
                params.put("VideoThum" + tempVideoNum, new File(mDynamicVideo.getThumbPath()));
                params.put("VideoDuration" + tempVideoNum, mDynamicVideo.getDuration());
                tempVideoNum++;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Helper.toast(this, e.toString());
                return;
            }
        }

        String url = "http://mapi.example/api/AssignMediaWork.ashx";
        // The dialog appears at 0% before posting. onProgress rewrites it and onFinish removes it,
        // whatever the outcome.
        showCustomDialog(getString(R.string.upload_image_now) + " 0%");
        IhimeeClient.post(this, url, params, new RequestInterface() {

            @Override
            public void onProgress(int progress) {
                super.onProgress(progress);
                showCustomDialog(getString(R.string.upload_image_now) + progress + "%");
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                addMediaWorkHttpSuccess(response);
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                Helper.toast(WAssignMediaWorkActivity.this, error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                removeCustomDialog();
            }
        });

    }

    private void addMediaWorkHttpSuccess(JSONObject jsonObject) {
        BaseModel mBaseModel = ParseJSON.baseValidate(jsonObject);
        // Only a validated response broadcasts the success notice with the item type and ID, then
        // closes the screen. Otherwise this screen stays open.
        if (ParseJSON.baseModel(this, mBaseModel)) {

            Intent intent = new Intent("norvetra.action.create_homework_success");
            intent.putExtra("homework_item_type", itemType);
            intent.putExtra("homework_item_id", itemID);
            NoticeManageCenter.getInstance().sendNotice(intent);

            finish();
        }
    }

    @Override
    public void onClickImage() {
        selectPhoto(SELETE_PHOTO);
    }

    @Override
    public boolean onClickRecord() {
        // Recording starts asynchronously, only after the record-audio permission is accepted. The
        // return value is false either way.
        PermissionHelper.with().setAcceptListener(new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionAccept() {
                startRecord();
            }
        }).request(this, getString(R.string.permission_record), "android.permission.RECORD_AUDIO");
        return false;
    }

    private void startRecord() {
        // Example: a scene allowing 3 recordings with 3 already made gives 0, so a limit toast is
        // shown instead of recording.
        int recordEnableNum = mediaWorkScene.getAudioMaxNum() - audioList.size();
        if (recordEnableNum > 0) {
            funLayout.startRecord();
        } else {
            Helper.toast(this, getString(R.string.album_select_limit));
        }
    }

    @Override
    public void onRecordSuccess(String path, int duration) {
        // Wraps the finished recording, adds it to both the count list and the item view.
        AudioItem audioItem = new AudioItem();
        audioItem.setDuration(duration);
        audioItem.setPlayPath(path);

        audioList.add(audioItem);
        mediaWorkView.addAudioItem(audioItem);
    }

    @Override
    public void onClickVideo() {
        int videoEnableNum = mediaWorkScene.getVideoMaxNum() - videoList.size();
        if (videoEnableNum > 0) {
            selectVideo(SELETE_VIDEO);
        } else {
            Helper.toast(this, getString(R.string.album_select_limit));
        }
    }

    @Override
    public void onAudioItemDelete(AudioItem mAudioItem) {
        audioList.remove(mAudioItem);
        // Removing a recording also deletes its file through FileManager.
        FileManager.getInstance().deleteFile(mAudioItem.getPlayPath());
    }

    @Override
    public void onClickImageItem(boolean mEditerEnable, int position, ArrayList<BaseImage> mImageList) {
        // In editable mode, the photo editor opens for a result. Otherwise a read-only browser
        // opens with the list passed in.
        if (editerEnable) {
            editPhoto(position);
        } else {
            browsePhoto(position, mImageList);
        }
    }

    @Override
    public void onClickVideoItem(DynamicVideo videoItem) {
        // Other audio is stopped before the video plays. The PLAY_VIDEO result later broadcasts
        // that playback finished.
        stopAutioPlay();
        VideoPlayActivity.startPlayVideo(this, PLAY_VIDEO, "", videoItem.getPath());
    }

    @Override
    public void onVideoItemDelete(DynamicVideo videoItem) {
        videoList.remove(videoItem);
    }

    // ---------------- 选择图片相关 ----------------------------------------------
    private void selectPhoto(int requestCode) {
        // Remaining image slots are passed to the picker as its maximum. Example: a limit of 9
        // with 9 chosen gives 0 and shows a toast.
        int defaultSize = mediaWorkScene.getImageMaxNum() - imageList.size();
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
        // A cancelled SELETE_PHOTO_FRIST pick closes the screen with RESULT_CANCELED. A cancelled
        // SELETE_PHOTO pick changes nothing.
        if (resultCode == RESULT_CANCELED && requestCode == SELETE_PHOTO_FRIST) {
            clearResult();
        } else if (resultCode == RESULT_OK) {
            ArrayList<FileItem> mFileList = data.getParcelableArrayListExtra("select_images");
            // Each picked path is used as both the small and big image. The whole list is then
            // pushed to the view.
            for (FileItem fileItem : mFileList) {
                BaseImage imageItem = new BaseImage();
                imageItem.setSmallImage(fileItem.getPath());
                imageItem.setBigImage(fileItem.getPath());
                imageList.add(imageItem);
            }
            mediaWorkView.setImageValues(imageList);
        }
    }

    // ---------------- 选择视频相关 ----------------------------------------------
    private void selectVideo(int requestCode) {
        // The scene's video duration is the picker's maximum clip length.
        int maxDuration = mediaWorkScene.getVideoDuration();
        Intent intent = new Intent();
        intent.putExtra("select_type", SelectType.VIDEO.value);
        intent.putExtra("video_max_duration", maxDuration);
        intent.setClass(this, SelectPhotoActivity.class);
        startActivityForResult(intent, requestCode);
    }

    private void selectVideoResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Exactly one video comes back per pick. It is added to both the count list and the
            // item view.
            FileItem fileItem = data.getParcelableExtra("select_video");
            DynamicVideo videoItem = new DynamicVideo();
            videoItem.setThumbPath(fileItem.getThumbnailPath());
            videoItem.setPath(fileItem.getPath());
            videoList.add(videoItem);
            mediaWorkView.addVideoItem(videoItem);
        }
    }

    private void clearResult() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void browsePhoto(int position, ArrayList<BaseImage> mImageList) {
        Intent intent = new Intent(this, ChatBrowseActivity.class);
        intent.putParcelableArrayListExtra("PhotoList", mImageList);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    private void editPhoto(int position) {
        Intent intent = new Intent(this, ImageBrowseActivity.class);
        intent.putParcelableArrayListExtra("PhotoList", imageList);
        intent.putExtra("position", position);
        startActivityForResult(intent, EDIT_PHOTO);
    }

    private void editPhotoFinish(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The editor returns the full list, which replaces imageList, so photos removed in the
            // editor disappear here too.
            imageList.clear();
            ArrayList<BaseImage> tempList = data.getParcelableArrayListExtra("PhotoList");
            imageList.addAll(tempList);
            mediaWorkView.setImageValues(imageList);
        }
    }

    @Override
    protected boolean onDialogBackPressed() {
        // Pressing back on the progress dialog cancels this activity's in-flight requests.
        IhimeeClient.cancel(this);
        return super.onDialogBackPressed();
    }

    private boolean checkEditContent() {
        boolean hasContent = false;
        // This returns false while the scene is not loaded, so back exits directly and send does
        // nothing.
        if (mediaWorkScene != null) {
            MediaWorkItem mMediaWorkItem = mediaWorkView.getItemValue();
            if (!TextUtils.isEmpty(mMediaWorkItem.getDesc()) || mMediaWorkItem.getAudioList().size() > 0
                    || mMediaWorkItem.getImageList().size() > 0 || mMediaWorkItem.getVideoList().size() > 0) {
                hasContent = true;
            }
        }
        return hasContent;
    }

    @Override
    public void onBackPressed() {
        if (checkEditContent()) {
            // Confirmation before discarding entered content. Confirming finishes the screen; the
            // other button leaves it open.
            DialogUtil.showSureDialog(this, getString(R.string.w_lose_mediawork), new DialogUtil.AlertDialogListener() {
                @Override
                public void onSureClick() {
                    finish();
                }

                @Override
                public void onClearClick() {

                }
            });
        } else {
            super.onBackPressed();
        }
    }

    private void stopAutioPlay() {
        /** 暂停其他所有的播放 **/
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        VoicePlayerManager songPlayer = VoicePlayerManager.getInstance();
        songPlayer.stop();
    }

    /**
     * Request codes used to start child activities; onActivityResult dispatches on them.
     */
    private static final int SELETE_PHOTO_FRIST = 10;
    private static final int SELETE_PHOTO = 11;
    private static final int EDIT_PHOTO = 12;
    private static final int SELETE_VIDEO = 13;
    private static final int PLAY_VIDEO = 14;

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
                sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending uploads are cancelled and voice playback stops when the screen is destroyed.
        IhimeeClient.cancel(this);
        VoicePlayerManager.getInstance().stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wake lock is taken on every resume and released on every pause, so it is only held
        // in the foreground.
        acquireWakeLock();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseWakeLock();
    }

    private PowerManager.WakeLock mWakeLock;

    /**
     * 申請设备电源锁
     */
    private void acquireWakeLock() {

        // Created lazily, tagged with the class name. SCREEN_BRIGHT_WAKE_LOCK keeps the screen on
        // at full brightness.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        }
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
    }

    /**
     * 释放设备电源锁
     */
    private void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            // Cleared so the next onResume builds a new lock.
            mWakeLock = null;
        }
    }

}
