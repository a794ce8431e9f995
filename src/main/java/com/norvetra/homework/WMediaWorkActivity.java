/*
 * Shows one media homework assignment fetched from the server and, depending on the reply, runs in
 * one of two modes: answering or class review. In answering mode the student writes text and adds
 * recorded audio, photos and videos through the function layout and picker screens, then uploads
 * everything as one multipart post. In review mode the students are grouped by scoring state, and
 * tapping one opens that student's own work screen. mediaWorkHttpSuccess stores the scene,
 * assignment, answer and class info, and resetLayout reads those four fields to decide which views
 * appear. The screen is kept bright while the activity is resumed.
 */
package com.norvetra.homework;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.homework.model.AudioItem;
import com.norvetra.homework.model.MediaWorkItem;
import com.norvetra.homework.model.MediaWorkListModel;
import com.norvetra.homework.model.MediaWorkScene;
import com.norvetra.homework.model.ScoreItem;
import com.norvetra.homework.model.WStudent;
import com.norvetra.homework.model.WStudentClassInfo;
import com.norvetra.homework.model.WStudentList;
import com.norvetra.homework.model.WStudentListAdapter;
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
import com.norvetra.util.view.NonScrollableExpandableListView;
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
 * Receives callbacks from the function layout (record, image, video buttons) and from the three
 * item views (item clicks and deletions), so all attachment changes for the answer pass through
 * this activity.
 */
public class  WMediaWorkActivity
        extends BaseActivity
        implements MediaWorkFunLayout.IWFunctionLayoutListener ,MediaWorkItemView.IMediaWorkViewListener {
    /**
     * Request codes that onActivityResult uses to route each returned result; a cancelled result
     * for SELETE_PHOTO_FRIST closes the whole screen, while a cancelled SELETE_PHOTO result is
     * ignored.
     */
    private static final int SELETE_PHOTO_FRIST = 10;
    private static final int SELETE_PHOTO = 11;
    private static final int EDIT_PHOTO = 12;
    private static final int SELETE_VIDEO = 13;
    private static final int PLAY_VIDEO = 14;

    private TopBar mTopBar;
    private CustomRefreshLayout refreshLayout;
    private LinearLayout mScrollLayout;
    private MediaWorkItemView mediaWorkView;
    private MediaWorkItemView answerWorkView;
    private MediaWorkItemView homeWorkScoreView;
    private MediaWorkFunLayout funLayout;
    /**
     * Attachments added to the answer during this visit, counted against the scene limits to work
     * out the free slots; the upload itself reads its lists from answerWorkView instead.
     */
    private ArrayList<BaseImage> imageList;
    private List<DynamicVideo> videoList;
    private List<AudioItem> audioList;
    private String title;
    private NonScrollableExpandableListView studentListView;
    private WStudentListAdapter studentAdapter;
    /**
     * Limits for the answer: text length, audio count and duration, image count, video count and
     * duration.
     */
    private MediaWorkScene mediaWorkScene;
    private MediaWorkItem mediaWorkItem;
    /**
     * Stays null until an answer has been submitted, and resetLayout treats null as "still
     * editable".
     */
    private MediaWorkItem answerWorkItem;
    private String mediaWorkID;
    private String mediaParams;
    /**
     * A non-null value switches resetLayout into the class review mode.
     */
    private WStudentClassInfo classInfo;
    /**
     * Created in onResume and released and cleared in onPause.
     */
    private PowerManager.WakeLock mWakeLock = null;
    private String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w_mediawork);
        // work_id is always sent to the server; a non-empty media_param switches both the load and
        // upload endpoints and adds extra request fields.
        mediaWorkID = getIntent().getStringExtra("work_id");
        title = getIntent().getStringExtra("work_title");
        mediaParams = getIntent().getStringExtra("media_param");

        initTopBar();
        refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        mScrollLayout = (LinearLayout) findViewById(R.id.content_layout);
        mediaWorkView = (MediaWorkItemView) findViewById(R.id.media_work_view);
        answerWorkView = (MediaWorkItemView) findViewById(R.id.answer_work_view);
        homeWorkScoreView = (MediaWorkItemView) findViewById(R.id.homework_score_view);
        studentListView = (NonScrollableExpandableListView) findViewById(R.id.student_listview);
        // Removes the default expand arrow from the group rows.
        studentListView.setGroupIndicator(null);

        funLayout = (MediaWorkFunLayout) findViewById(R.id.work_fun_layout);
        funLayout.setFunLayoutListener(this);

        mediaWorkView.setOnClickMediaListener(this);
        answerWorkView.setOnClickMediaListener(this);
        homeWorkScoreView.setOnClickMediaListener(this);

        imageList = new ArrayList<>();
        videoList = new ArrayList<>();
        audioList = new ArrayList<>();
        // All four data fields are still null here, so this hides the content and function layout
        // and leaves pull-to-refresh enabled for the first load.
        resetLayout();
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestMediaWork();
            }
        });
        // Listens for score updates from other screens; onDestroy removes the listener.
        registerReceiver();
    }

    @Override
    protected void main() {

    }

    /**
     * Picks one of three layouts: nothing loaded yet, student answering, or class review, which is
     * chosen whenever classInfo is non-null.
     */
    private void resetLayout() {
        homeWorkScoreView.setVisibility(View.GONE);
        if(mediaWorkScene == null && classInfo == null) {
            refreshLayout.setEnabled(true);
            funLayout.setVisibility(View.GONE);
            mScrollLayout.setVisibility(View.GONE);
        } else {
            // Pull-to-refresh is turned off once any data has arrived, so a loaded screen is not
            // reloaded by pulling.
            refreshLayout.setEnabled(false);
            mScrollLayout.setVisibility(View.VISIBLE);
            if(classInfo == null) {
                studentListView.setVisibility(View.GONE);
                answerWorkView.setVisibility(View.VISIBLE);
                // The first flag is true only for answerWorkView while no answer exists; the
                // assignment view always gets false here.
                mediaWorkView.configLayout(false,false,mediaWorkScene.getTextMaxLength());
                mediaWorkView.setAudioStyle(MediaWorkItemView.AudioStyle.WHITE);
                mediaWorkView.setInfo(mediaWorkItem);
                if(mediaWorkItem == null) {
                    mediaWorkView.setVisibility(View.GONE);
                }
                //给老师作业-学生只能回答。
                funLayout.configLayout(mediaWorkScene.getAudioDuration(),
                        mediaWorkScene.getAudioMaxNum() > 0,
                        mediaWorkScene.getImageMaxNum() > 0,
                        mediaWorkScene.getVideoMaxNum() > 0);
                // Each toggle turns on only when its limit is above zero; for example, an image
                // maximum of 0 hides the image button. The whole layout is hidden once an answer
                // exists.
                funLayout.setVisibility(answerWorkItem == null ? View.VISIBLE :View.GONE);
                answerWorkView.configLayout(answerWorkItem == null ,
                        false ,
                        mediaWorkScene.getTextMaxLength());
                answerWorkView.setInfo(answerWorkItem);
                // Unanswered: the right top bar button becomes the send button, and the answer
                // view shows the current user's avatar.
                if(answerWorkItem == null) {
                    mTopBar.setRightBtnText(getString(R.string.jx_chat_send));
                    answerWorkView.setAvatar(getPerson().getAvatar());
                } else {
                    // Answered: the score view is shown and filled from the answer's score.
                    homeWorkScoreView.setVisibility(View.VISIBLE);
                    ScoreItem scoreItem = answerWorkItem.getScore();
                    resetStar(scoreItem);
                }
            } else {
                // Review mode shows the assignment read-only, with a text limit of 0, above the
                // student list.
                funLayout.setVisibility(View.GONE);
                answerWorkView.setVisibility(View.GONE);
                studentListView.setVisibility(View.VISIBLE);
                mediaWorkView.setVisibility(View.VISIBLE);
                mediaWorkView.configLayout(false,
                        false,
                        0);
                mediaWorkView.setAudioStyle(MediaWorkItemView.AudioStyle.WHITE);
                mediaWorkView.setInfo(mediaWorkItem);
                //给班级-老师可批改，查看各项数据
                initTeacherValue(classInfo);
            }
        }
    }

    /**
     * 初始化老师批改作功能界面
     */
    private void initTeacherValue(WStudentClassInfo mClassInfo) {
        // Students who submitted are split by score: a score of 0 goes to the unscored group and
        // any other value to the scored group. For example, scores 0, 85, 0 give two unscored
        // students and one scored student. Students who did not submit come from a separate list.
        ArrayList<WStudentList> stuList = new ArrayList<>();
        ArrayList<WStudent> tempStuList = mClassInfo.getStudentList();
        ArrayList<WStudent> scoreStuList1 = new ArrayList<>();
        ArrayList<WStudent> scoreStuList2 = new ArrayList<>();

        for(WStudent itemStu : tempStuList) {
            if(itemStu.getScoreValue() == 0 ) {
                scoreStuList1.add(itemStu);
            } else {
                scoreStuList2.add(itemStu);
            }
        }

        WStudentList state1 = new WStudentList();
        state1.setStateName(getString(R.string.w_done_score));
        state1.setState(WStudentListAdapter.StudentState.STATE_DONE);
        state1.setStudentList(scoreStuList2);

        WStudentList state2 = new WStudentList();
        state2.setStateName(getString(R.string.w_undone_score));
        state2.setState(WStudentListAdapter.StudentState.STATE_UN_SCORE);
        state2.setStudentList(scoreStuList1);

        WStudentList state3 = new WStudentList();
        state3.setStateName(getString(R.string.w_undone));
        state3.setState(WStudentListAdapter.StudentState.STATE_UN_SUMBIT);
        state3.setStudentList(mClassInfo.getUndoneList());

        // Display order is unscored, not submitted, then scored.
        stuList.add(state2);
        stuList.add(state3);
        stuList.add(state1);
        studentAdapter = new WStudentListAdapter(this, stuList, mClassInfo.getScore());
        studentListView.setAdapter(studentAdapter);
        studentAdapter.setOnStuItemClickListener(new WStudentListAdapter.IOnStudentClickListener() {
            @Override
            public void onClickStu(WStudent mStudent) {
                //跳转到单个学生的作业页面
                if(mStudent.getWorkId() > 0) {
                    Intent intent = new Intent(WMediaWorkActivity.this, WSingleMediaWorkActivity.class);
                    intent.putExtra("work_id", mStudent.getWorkId());
                    startActivity(intent);
                }
            }
        });

        // All groups start expanded, and the group click listener below returns true to consume
        // the click, so a group can never be collapsed.
        for (int i = 0; i < stuList.size(); i++) {
            studentListView.expandGroup(i);
        }
        studentListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                return true;  // 便不可以点击分组
            }
        });
    }

    /**
     * 重新设置星级
     */
    private void resetStar(ScoreItem scoreItem) {
        // With a null score the score view is still visible but is left unfilled.
        if(scoreItem != null) {
            homeWorkScoreView.configLayout(false, false, 0);
            homeWorkScoreView.setScoreValue(scoreItem);
        }
    }

    private void initTopBar() {
        mTopBar = (TopBar) findViewById(R.id.top_bar);
        // A missing title shows as an empty string instead of null.
        mTopBar.setTitle(TextUtils.isEmpty(title) ? "" : title);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                onBackPressed();
            }
            @Override
            public void rightBtnClick() {
                //提交
                requestAddMediaWork();
            }
        });
    }

    @Override
    protected void startLoadAnimation() {
        // Starts the first load only while nothing is loaded and no refresh is running, so
        // repeated calls do not stack requests.
        if (classInfo == null && mediaWorkScene == null && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
            requestMediaWork();
        }
    }

    // 带有 mediaParams 时使用媒体数据接口
    private String getMediaWorkURL() {
        return  TextUtils.isEmpty(mediaParams) ? "https://mapi.homework.example/api/viewMediaWork.ashx" : "https://mapi.homework.example/api/viewMediaData.ashx";
    }

    /**
     * WorkID is put by the caller; ID and params are added only in media data mode.
     */
    private void initMediaDataParams(IhimeeHttpParams params) {
        if(!TextUtils.isEmpty(mediaParams)) {
            params.put("ID", mediaWorkID);
            params.put("params", mediaParams);
        }
    }

    /**
     * 解析服务器Json 获取数据
     */
    private void requestMediaWork() {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        params.put("WorkID", mediaWorkID);
        initMediaDataParams(params);
        // onFinish stops the refresh spinner after both success and failure.
        IhimeeClient.get(this, getMediaWorkURL(), params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                mediaWorkHttpSuccess(jsonObject);
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                Helper.toast(WMediaWorkActivity.this, errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void mediaWorkHttpSuccess(JSONObject jsonObject) {
        MediaWorkListModel model = MediaWorkParse.parseMediaWorkList(jsonObject);
        // When the base check fails, the stored fields and layout stay as they were.
        if (ParseJSON.baseModel(this, model)) {
            mediaWorkScene = model.getMediaWorkScene();
            mediaWorkItem = model.getMediaWorkItem();
            answerWorkItem = model.getAnswerItem();
            classInfo = model.getClassInfo();
            resetLayout();
        }
    }

    private String getUploadMediaWorkURL(){
        // 带有 mediaParams 时使用媒体数据上传接口
        return TextUtils.isEmpty(mediaParams) ? "https://mapi.homework.example/api/doMediaWork.ashx" : "https://mapi.homework.example/api/uploadMediaData.ashx";
    }

    /**
     * 添加媒体作业
     */
    private void requestAddMediaWork() {
        if(!checkEditContent()) {
            return;
        }
        // The answer view holds what the user actually entered, including the text and creation
        // time.
        MediaWorkItem mMediaWorkItem = answerWorkView.getItemValue();
        String desc = mMediaWorkItem.getDesc();
        String createTime = mMediaWorkItem.getCreateTime();
        List<AudioItem> audioList = mMediaWorkItem.getAudioList();
        List<BaseImage> imageList = mMediaWorkItem.getImageList();
        List<DynamicVideo> videoList = mMediaWorkItem.getVideoList();
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        params.put("WorkID", String.valueOf(mediaWorkID));
        params.put("Desc", desc);
        params.put("Date", createTime);
        initMediaDataParams(params);
        // Numbering starts at 1 and advances only when the file is attached, so field names stay
        // contiguous. For example, with three recordings where the second file is missing, the
        // first and third are sent as AudioFile1 and AudioFile2 and AudioNum is 2.
        int tempAudioNum = 1;
        for(int i = 0 ; i<audioList.size() ; i ++ ) {
            AudioItem mAudioItem = audioList.get(i);
            try {
                params.put("AudioFile" + tempAudioNum, new File(mAudioItem.getPlayPath()));
                params.put("AudioDuration" + tempAudioNum, mAudioItem.getDuration());
                tempAudioNum ++ ;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        params.put("AudioNum", tempAudioNum - 1);

        int tempImageNum = 1;
        for(int i=0 ; i< imageList.size() ; i++) {
            BaseImage baseImage = imageList.get(i);
            try {
                // Each image is scaled into the path from Helper.getImagePath and that scaled file
                // is uploaded; a failure shows a toast and skips the image without breaking the
                // numbering.
                String imagePath = Helper.getImagePath(baseImage.getBigImage());
                ScalePhoto.scalePhoto(baseImage.getBigImage(), imagePath);
                params.put("ImageFile" + tempImageNum ,new File(imagePath));
                tempImageNum ++ ;
            } catch (Exception e) {
                e.printStackTrace();
                Helper.toast(this, e.toString());
            }
        }
        params.put("ImageNum" , tempImageNum - 1);
        int tempVideoNum = 1;
        for(int i = 0; i< videoList.size() ; i++) {
            DynamicVideo mDynamicVideo = videoList.get(i);
            try {
                // Video, thumbnail and duration share one number; a missing file can leave earlier
                // fields of that index put but not counted, since the number only advances after
                // all three succeed.
                params.put("VideoFile" + tempVideoNum, new File(mDynamicVideo.getPath()));
                params.put("VideoThum" + tempVideoNum ,new File(mDynamicVideo.getThumbPath()));
                params.put("VideoDuration" + tempVideoNum , mDynamicVideo.getDuration());
                tempVideoNum++;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        params.put("VideoNum" , tempVideoNum - 1);

        // The dialog text is rebuilt on every progress callback and removed in onFinish, whatever
        // the outcome.
        showCustomDialog(getString(R.string.upload_image_now) + " 0%");
        IhimeeClient.post(this, getUploadMediaWorkURL(), params, new RequestInterface() {
            @Override
            public void onProgress(int percent) {
                super.onProgress(percent);
                showCustomDialog(WMediaWorkActivity.this.getString(R.string.upload_image_now) + percent + "%");
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                addMediaWorkHttpSuccess(jsonObject);
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                Helper.toast(WMediaWorkActivity.this, errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                removeCustomDialog();
            }
        });
    }

    private void addMediaWorkHttpSuccess(JSONObject jsonObject) {
        // On a valid reply the caller gets RESULT_OK with the same work id and media params it
        // sent, and the screen closes.
        BaseModel mBaseModel = ParseJSON.baseValidate(jsonObject);
        if (ParseJSON.baseModel(this, mBaseModel)) {
            Intent intent = new Intent();
            intent.putExtra("work_id", mediaWorkID);
            intent.putExtra("media_param", mediaParams);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClickImage() {
        selectPhoto(SELETE_PHOTO);
    }

    /**
     * 点击录音权限
     */
    @Override
    public boolean onClickRecord() {
        // Returns false right away; recording starts later in the accept callback, and only if the
        // permission is granted.
        PermissionHelper.with().setAcceptListener(new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionAccept() {
                startRecord();
            }
        }).request(this, getString(R.string.permission_record), Manifest.permission.RECORD_AUDIO);
        return false;
    }

    /**
     * 开始录音判断大小
     */
    private void startRecord() {
        // Free slots are the scene's audio maximum minus recordings added here; for example, a
        // maximum of 3 with 3 recorded shows the limit toast.
        if (mediaWorkScene.getAudioMaxNum() - audioList.size() > 0) {
            funLayout.startRecord();
        } else {
            Helper.toast(this, "已经到最大限制");
        }
    }

    /**
     * 录音成功
     */
    @Override
    public void onRecordSuccess(String filePath, int time) {
        // The size is only logged; the recording is added both to the local count list and to the
        // answer view.
        File file = new File(filePath);
        Helper.log("onRecordSuccess:" + file.length() + " " + FileManager.getInstance().formatFileSize(file.length()));
        AudioItem audioItem = new AudioItem();
        audioItem.setDuration(time);
        audioItem.setPlayPath(filePath);
        audioList.add(audioItem);
        answerWorkView.addAudioItem(audioItem);
    }

    @Override
    public void onClickVideo() {
        // Same free-slot rule as audio, using the video maximum.
        if (mediaWorkScene.getVideoMaxNum() - videoList.size() > 0) {
            selectVideo(SELETE_VIDEO);
        } else {
            Helper.toast(this, "已经到最大限制");
        }
    }

    /**
     * 音频删除
     */
    @Override
    public void onAudioItemDelete(AudioItem mAudioItem) {
        // The recording file is also deleted from storage.
        audioList.remove(mAudioItem);
        FileManager.getInstance().deleteFile(mAudioItem.getPlayPath());
    }

    /**
     * 点击图片
     */
    @Override
    public void onClickImageItem(boolean mEditerEnable, int position, ArrayList<BaseImage> mImageList) {
        // Editable views open the editor, which can change imageList; read-only views just open a
        // viewer over the list they pass.
        if(mEditerEnable) {
            editPhoto(position);
        }else {
            browsePhoto(position,mImageList);
        }
    }

    @Override
    public void onClickVideoItem(DynamicVideo videoItem) {
        // Audio playback is stopped first; the PLAY_VIDEO result later sends the matching finish
        // broadcast.
        stopAutioPlay();
        VideoPlayActivity.startPlayVideo(this,PLAY_VIDEO,"",videoItem.getPath());
    }

    @Override
    public void onVideoItemDelete(DynamicVideo videoItem) {
        // Only the list entry is removed; the video file stays on disk.
        videoList.remove(videoItem);
    }

    private void selectPhoto(int requestCode) {
        // Remaining image slots are passed to the picker as its limit; for example, a maximum of 9
        // with 3 already chosen allows 6 more.
        int defaultSize = mediaWorkScene.getImageMaxNum() - imageList.size();
        if (defaultSize == 0) {
            Helper.toast(this, "已经到最大限制");
        } else {
            Intent intent = new Intent();
            intent.putExtra("MaxNumber", defaultSize);
            intent.setClass(this, SelectPhotoActivity.class);
            startActivityForResult(intent, requestCode);
        }
    }

    private void selectPhotoFinish(int requestCode, int resultCode, Intent data) {
        // A cancel closes the screen only for SELETE_PHOTO_FRIST; a cancel for SELETE_PHOTO leaves
        // the answer as it was.
        if (resultCode == RESULT_CANCELED&&requestCode == SELETE_PHOTO_FRIST) {
            clearResult();
        } else if (resultCode == RESULT_OK) {
            // Each picked path is used as both the small and the big image, and new picks are
            // appended before the whole list is pushed to the view.
            List<FileItem> mFileList = data.getParcelableArrayListExtra("select_images");
            for (FileItem fileItem : mFileList) {
                BaseImage imageItem = new BaseImage();
                imageItem.setSmallImage(fileItem.getPath());
                imageItem.setBigImage(fileItem.getPath());
                imageList.add(imageItem);
            }
            answerWorkView.setImageValues(imageList);
        }
    }

    private void selectVideo(int requestCode) {
        // The scene's maximum video duration is passed to the picker as its limit.
        int maxDuration = mediaWorkScene.getVideoDuration();
        Intent intent = new Intent();
        intent.putExtra("select_type", SelectType.VIDEO.value);
        intent.putExtra("video_max_duration", maxDuration);
        intent.setClass(this, SelectPhotoActivity.class);
        startActivityForResult(intent, requestCode);
    }

    private void selectVideoResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The picker returns one video per selection, added to both lists.
            FileItem fileItem = (FileItem) data.getParcelableExtra("select_video");
            DynamicVideo videoItem = new DynamicVideo();
            videoItem.setThumbPath(fileItem.getThumbnailPath());
            videoItem.setPath(fileItem.getPath());
            videoList.add(videoItem);
            answerWorkView.addVideoItem(videoItem);
        }
    }

    private void clearResult() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void browsePhoto(int position,ArrayList<BaseImage> mImageList) {
        Intent intent = new Intent(this, ChatBrowseActivity.class);
        intent.putParcelableArrayListExtra("PhotoList", mImageList);
        intent.putExtra("position",position);
        startActivity(intent);
    }

    private void editPhoto(int position) {
        // The editor receives this activity's own imageList, and its result replaces that list.
        Intent intent = new Intent(this,ImageBrowseActivity.class);
        intent.putParcelableArrayListExtra("PhotoList", imageList);
        intent.putExtra("position",position);
        startActivityForResult(intent,EDIT_PHOTO);
    }

    private void editPhotoFinish( int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            //重置数据源
            imageList.clear();
            ArrayList<BaseImage>  tempList = data.getParcelableArrayListExtra("PhotoList");
            imageList.addAll(tempList);
            answerWorkView.setImageValues(imageList);
        }
    }

    /**
     * 检测编辑内容
     */
    private boolean checkEditContent() {
        // Counts as content only while no answer exists and the scene is loaded; any of text,
        // audio, images or video is enough. Both submit and back navigation use this check.
        boolean hasContent = false;
        if (answerWorkItem == null && mediaWorkScene != null) {
            MediaWorkItem mMediaWorkItem = answerWorkView.getItemValue();
            if(!TextUtils.isEmpty(mMediaWorkItem.getDesc()) || mMediaWorkItem.getAudioList().size() > 0
                    || mMediaWorkItem.getImageList().size() > 0 || mMediaWorkItem.getVideoList().size() > 0) {
                hasContent = true;
            }
        }
        return hasContent;
    }

    @Override
    public void onBackPressed() {
        // Unsent content triggers a confirmation; choosing the other dialog button keeps the user
        // on the screen.
        if(checkEditContent()) {
            DialogUtil.showSureDialog(this, getString(R.string.w_lose_mediawork), new DialogUtil.AlertDialogListener(){
                @Override
                public void onSureClick() {
                    finish();
                }
                @Override
                public void onClearClick() {}
            });
        }else {
            super.onBackPressed();
        }
    }

    /**
     * 停止音频文件实时播放也停止缓存时音频播放
     */
    private void stopAutioPlay(){
        // Sends the pause broadcast and also stops the shared voice player, so sound that is
        // playing stops before video plays.
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        VoicePlayerManager songPlayer = VoicePlayerManager.getInstance();
        songPlayer.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELETE_PHOTO_FRIST:
            case SELETE_PHOTO:
                selectPhotoFinish(requestCode , resultCode , data);
                break;
            case EDIT_PHOTO:
                editPhotoFinish(resultCode , data);
                break;
            case SELETE_VIDEO:
                selectVideoResult(resultCode, data);
                break;
            case PLAY_VIDEO:
                // Signals that the temporary audio pause for video playback is over.
                sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
                break;
            default:
                break;
        }

    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("norvetra.action.score");
        NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver, filter);
    }

    private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {
        @Override
        public void onReceive(Intent intent) {
            String action = intent.getAction();
            // Ignores other actions; a missing extra defaults to -1 and is skipped, and so is any
            // update before the review adapter exists.
            if (action.equals("norvetra.action.score")) {
                int workID = intent.getIntExtra("work_id",-1);
                int scoreValue = intent.getIntExtra("score_value",-1);
                if(studentAdapter != null && workID != -1 && scoreValue != -1) {
                    studentAdapter.setScoreValue(workID, scoreValue);
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放
        VoicePlayerManager.getInstance().stop();
        NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        acquireWakeLock();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseWakeLock();
    }

    private void acquireWakeLock() {
        // A new screen-bright lock tagged with the class name is made when none exists, which is
        // every resume since onPause clears it, and is held with no timeout until releaseWakeLock
        // runs.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        }
        if (null != mWakeLock) {
            mWakeLock.acquire();
        }
    }
    private void releaseWakeLock() {
        if (mWakeLock != null){
            mWakeLock.release();
            mWakeLock = null;
        }
    }

}
