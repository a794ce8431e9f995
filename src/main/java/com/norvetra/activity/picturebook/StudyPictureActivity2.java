/*
 * Shows a picture book as a swipeable pager of page images kept in step with one audio track, with
 * modes to listen, listen and repeat, read silently, and record the user's own narration, which
 * can then be saved, previewed or uploaded for sharing. Each page item carries its start position
 * in the audio. startTimer turns the gap to the next page into a countdown, and three things
 * together turn pages, seek and pause audio: the countdown's finish, the player's progress
 * callback and onPageSelected. The active mode lives in currentState, which resetMenu toggles,
 * while tempState remembers the last mode so a paused session can resume at the current page.
 * onCreate must read the launch bundle before building views, and playback begins only after
 * LoadAudioTask has measured the audio length that the last page's countdown depends on.
 */
package com.norvetra.activity.picturebook;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvetra.MyPagerAdapter;
import com.norvetra.activity.study.Chronometer;
import com.norvetra.activity.study.database.StudyPictureCache;
import com.norvetra.activity.study.model.StudyItemType;
import com.norvetra.activity.study.model.StudyPictureItem;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.chat.ChatLinkGroupActivity;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.sharesdk.PlatformModel;
import com.norvetra.sharesdk.ShareDialog;
import com.norvetra.sharesdk.ShareUtil;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.PermissionHelper;
import com.norvetra.util.audiopaly.AudioRecord;
import com.norvetra.util.audiopaly.SongPlayCallBack;
import com.norvetra.util.audiopaly.SongPlayer;
import com.norvetra.util.view.FlowIndicator;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StudyPictureActivity2 extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private String TAG = "StudyPictureActivity";

    private ViewPager mPager;
    private TopBar mTopBar;
    private TableLayout menuLayout;

    private FlowIndicator pointView;
    private TextView descView;

    /**
     * Extra key used for the launch bundle, for the bundle returned to the caller, and for the
     * bundle coming back from the preview screen.
     */
    private static final String PICTURE_TAG = "PictureItem";
    /**
     * Request code for previewing a recording; onActivityResult acts only on results that carry
     * it.
     */
    private static final int PREVIEW_UPLOAD = 101;

    /**
     * Audio path or URL of the book being studied; it is played, measured by LoadAudioTask, and
     * uploaded when no recording exists.
     */
    private String filepath;
    private PictureBundle pictureBundle;

    private TextView textViewHear, textViewReadafter, textViewRecord, textViewRead, textViewAuto, textViewTime;

    private ImageView btnHear, btnReadafter, btnRecord, btnRead, btnAuto;

    /**
     * currentState is the active mode and is NORMAL when idle; tempState is the last mode the user
     * started, compared on the next start to choose between resuming at the current page and
     * restarting from page 0.
     */
    private PlayType currentState = PlayType.NORMAL, tempState = PlayType.NORMAL;

    /**
     * Its tick refreshes the remaining-time label and its finish turns or ends the page, through
     * mOnChronometerListener.
     */
    private Chronometer mChronometer = new Chronometer(); //倒计时类

    /**
     * Obtained only when the bundle allows recording, so it stays null on screens that hide the
     * record buttons.
     */
    private AudioRecord audioRecord;
    private SongPlayer songPlayer;
    /**
     * Pages of the book, each with an image, optional text and an audio start position; it must
     * hold at least one item, because several methods index page 0 and the next page directly.
     */
    private List<PictureItem> imageContent;
    /**
     * Labels built while recording, one per page in pager order; index i matches pager position i,
     * so a page gets a new entry only when its position equals the list size.
     */
    private ArrayList<PictureItem> recordContentList;
    /**
     * Audio length in milliseconds as MediaPlayer reports it; zero until LoadAudioTask finishes,
     * and replaced by the recording's length after a recording succeeds. It serves only as the end
     * of the last page's window.
     */
    private int audioDuration = 0;
    /**
     * When true the countdown's finish turns the page; when false it pauses audio and waits for
     * the user to swipe.
     */
    private boolean autoPlay = true;
    PowerManager.WakeLock wakeLock = null;

    @Override
    public void onLowMemory() {
        // Drops playback, and any recording in progress, when the system reports low memory.
        super.onLowMemory();
        stopPlay();
        if (audioRecord != null) {
            audioRecord.cancel();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The preview screen started with PREVIEW_UPLOAD may return a bundle with a share URL; it
        // is copied onto the recorded book so a later save stores it in the cache.
        if (requestCode == PREVIEW_UPLOAD && resultCode == Activity.RESULT_OK && data != null) {
            PictureBundle tempBundler = data.getParcelableExtra(PICTURE_TAG);
            if (mRecordPictureBook != null) {
                mRecordPictureBook.setShareUrl(tempBundler.getShareUrl());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is refused while recording. When the bundle has a share URL, for example one set
        // by pictureBookCheckAndUpload, the bundle is returned as the result so the caller
        // receives it.
        if (currentState == PlayType.RECORD) {
            Helper.toast(this, "请停止录音后，再试一次");
        } else if (!TextUtils.isEmpty(pictureBundle.getShareUrl())) {
            Intent intent = new Intent();
            intent.putExtra(PICTURE_TAG, pictureBundle);
            setResult(RESULT_OK, intent);
            stopPlay();
            finish();
        } else {
            stopPlay();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the recorder only when this screen obtained one, then sends the finish broadcast
        // that pairs with the one sent in onCreate.
        super.onDestroy();
        stopPlay();
        if (audioRecord != null && pictureBundle.isShowRecord()) {
            audioRecord.cancel();
        }
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
    }

    /**
     * Builds the launch bundle from a book model plus caller values and starts this screen without
     * waiting for a result. The book's own name wins; title is used only when that name is empty.
     */
    public static void startStudyPicture(Activity activity,
                                         PictureBook mPictureBook,
                                         String resID,
                                         String title,
                                         String coverUrl,
                                         boolean showRecord,
                                         boolean autoPlay) {
        PictureBundle mPictureBundle = new PictureBundle();
        mPictureBundle.setAudioUrl(mPictureBook.getAudioUrl());
        mPictureBundle.setResID(resID);
        mPictureBundle.setName(mPictureBook.getName());
        mPictureBundle.setEnterAutoPlay(autoPlay);
        mPictureBundle.setVer(mPictureBook.getVer());
        mPictureBundle.setContent(mPictureBook.getContent());
        mPictureBundle.setShareUrl(mPictureBook.getShareUrl());
        mPictureBundle.setCoverURL(coverUrl);
        mPictureBundle.setShowRecord(showRecord);
        if (TextUtils.isEmpty(mPictureBundle.getName())) {
            mPictureBundle.setName(title);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(PICTURE_TAG, mPictureBundle);
        IntentUtil.start_activity(activity, StudyPictureActivity2.class, bundle);
    }

    private void startPreviewPicture(Activity activity, String resID, String title, String coverUrl, String audioPath, List<PictureItem> imageList){
        // Reuses startCachePicture for a fresh recording, passing "-1" as the id.
        startCachePicture(activity, resID,"-1",title,coverUrl,audioPath,imageList);
    }
    /**
     * Starts this screen for result with PREVIEW_UPLOAD, with autoplay forced on and recording
     * hidden, so it can only play. The share URL is left unset; because showRecord is false,
     * initTopbar still shows the share button.
     */
    public static void startCachePicture(Activity activity, String resId, String id, String title, String coverUrl, String audioPath, List<PictureItem> imageList){
        PictureBundle mPictureBundle = new PictureBundle();
        mPictureBundle.setId(id);
        mPictureBundle.setResID(resId);
        mPictureBundle.setName(title);
        mPictureBundle.setEnterAutoPlay(true);
        mPictureBundle.setAudioUrl(audioPath);
        mPictureBundle.setContent(imageList);
        mPictureBundle.setCoverURL(coverUrl);
        mPictureBundle.setShowRecord(false);

        Bundle bundle = new Bundle();
        bundle.putParcelable(PICTURE_TAG, mPictureBundle);
        IntentUtil.start_activity(activity, StudyPictureActivity2.class, PREVIEW_UPLOAD, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bundle and page list must be set before the init calls, which read them. The audio
        // length is not known yet; main starts loading it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_picture_layout);
        // onDestroy sends the matching finish action.
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));

        pictureBundle = getIntent().getParcelableExtra(PICTURE_TAG);

        filepath = pictureBundle.getAudioUrl();

        songPlayer = SongPlayer.getInstance();

        recordContentList = new ArrayList<>();

        imageContent = pictureBundle.getContent();

        initTopbar();

        initViewPager();

        initButtonView();

        initListener();


    }

    @Override
    protected void main() {
        // Measures the audio off the main thread. An empty path is turned into an exception so it
        // reaches the same toast as other failures. Since execute returns at once, the time logged
        // covers only the launch, and audioDuration still holds its earlier value.
        try {
            Helper.log("StudyPicture filePath:" + filepath);
            long time1 = System.currentTimeMillis();
            if (TextUtils.isEmpty(filepath)) {
                throw new java.io.FileNotFoundException("File Not Found");
            }
            new LoadAudioTask(this, filepath).execute();
            long time2 = System.currentTimeMillis();
            Helper.log("StudyPicture time " + (time2 - time1) + ", audioDuration:" + audioDuration);
        } catch (Exception e) {
            Helper.toast(this, "语音文件不存在");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers this screen's callback on the shared player again, so the player reports here
        // after the screen returns to the foreground; the callback object is created only once.
        initListener();

    }

    private void initTopbar() {
        mTopBar = (TopBar) findViewById(R.id.study_draw_topbar);
        mTopBar.setTitle(pictureBundle.getName());
        Helper.log(TAG, "===>Topbar:" + pictureBundle.isShowRecord() + ", " + pictureBundle.getShareUrl());
        // The share button is hidden only for a recordable book with no share URL. For example,
        // showRecord true with an empty URL hides it, while a preview opened with showRecord false
        // always shows it.
        if (TextUtils.isEmpty(pictureBundle.getShareUrl()) && pictureBundle.isShowRecord()) {
            mTopBar.setRightVisible(false);
        } else {
            mTopBar.setRightVisible(true);
        }
        mTopBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {
                startShareAction();
            }

            @Override
            public void leftBtnClick() {
                onBackPressed();
            }
        });
    }

    /**
     * Builds one full-size image per page, loaded asynchronously with Glide; tapping any page
     * toggles the menu and top bar through hideMenu.
     */
    private void initViewPager() {
        menuLayout = (TableLayout) findViewById(R.id.study_draw_menu);
        descView = (TextView) findViewById(R.id.desc_view);
        mPager = (ViewPager) findViewById(R.id.picture_pager);
        pointView = (FlowIndicator) findViewById(R.id.picture_point);

        // The indicator gets one dot per page; initPoint(0) below selects page 0 directly so its
        // dot and text show from the start.
        pointView.setCount(imageContent.size());

        ArrayList<View> mViews = new ArrayList<View>();
        for (int i = 0; i < imageContent.size(); i++) {
            PictureItem item = imageContent.get(i);
            ImageView icon = new ImageView(this);
            ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            icon.setLayoutParams(mParams);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Helper.log("photo:" + item.getPhoto());
            Glide.with(this).load(item.getPhoto()).into(icon);

            mViews.add(icon);

        }
        mPager.addOnPageChangeListener(this);
        mPager.setAdapter(new MyPagerAdapter(mViews, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideMenu();
            }
        }));
        mPager.setCurrentItem(0);
        initPoint(0);


    }

    /**
     * Wires the five mode buttons and the countdown listener. INVISIBLE rather than GONE keeps the
     * layout space of the three record-related buttons when recording is off.
     */
    private void initButtonView() {

        textViewTime = (TextView) findViewById(R.id.picture_time_text);
        textViewHear = (TextView) findViewById(R.id.study_hear_text);
        textViewReadafter = (TextView) findViewById(R.id.study_read_after_text);
        textViewRecord = (TextView) findViewById(R.id.study_record_text);
        textViewRead = (TextView) findViewById(R.id.study_read_text);
        textViewAuto = (TextView) findViewById(R.id.study_auto_text);

        btnHear = (ImageView) findViewById(R.id.study_hear_btn);
        btnReadafter = (ImageView) findViewById(R.id.study_read_after_btn);
        btnRecord = (ImageView) findViewById(R.id.study_record_btn);
        btnRead = (ImageView) findViewById(R.id.study_read_btn);
        btnAuto = (ImageView) findViewById(R.id.study_auto_btn);

        btnHear.setOnClickListener(this);
        btnReadafter.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btnRead.setOnClickListener(this);
        btnAuto.setOnClickListener(this);
        mChronometer.onChronometerListener(mOnChronometerListener);
        if (pictureBundle.isShowRecord()) {
            audioRecord = AudioRecord.getInstance();
            initButtonState(View.VISIBLE);
        } else {
            initButtonState(View.INVISIBLE);
        }

    }

    private void initButtonState(int visibility) {
        btnReadafter.setVisibility(visibility);
        btnRecord.setVisibility(visibility);
        btnRead.setVisibility(visibility);
        textViewReadafter.setVisibility(visibility);
        textViewRecord.setVisibility(visibility);
        textViewRead.setVisibility(visibility);
    }

    private void initListener() {
        // Creates the player callback once; the registration below runs on every call.
        if (mSongPlayCallBack==null){

            mSongPlayCallBack = new SongPlayCallBack() {
                @Override
                public void setProgress(int currentSecond, int duration) {
                    Helper.log(TAG, "autoPlayCheck:" + songPlayer.getPosition() + ", " + currentSecond);
                    int currentPos = mPager.getCurrentItem();
                    // On the last page there is no next start, so nothing pauses here and playback
                    // runs to onComplete.
                    if (currentPos != imageContent.size() - 1) {

                        PictureItem nextItem = imageContent.get(currentPos + 1);

                        Helper.log(TAG, "PlayPause--- " + currentSecond + ", " + nextItem.getDuration());
                        // In listen-and-repeat mode the audio pauses once playback reaches the
                        // next page's start, leaving the second half of the doubled countdown for
                        // the user to repeat. For example, with page 1 starting at 9000 and page 0
                        // showing, progress 9000 pauses the player.
                        if (currentSecond >= nextItem.getDuration() && currentState == PlayType.READ_AFTER) {
                            // 当当前时间大于下一个item的停留时间(读后录)
                            Helper.log(TAG, "PlayPause---");
                            songPlayer.pause();

                        }

                    }

                }

                @Override
                public void onError() {
                    super.onError();
                    // A playback error ends the session like a normal finish, with an extra toast.
                    playEnd("PlayError");
                    Helper.toast(StudyPictureActivity2.this, "PlayError");
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    Helper.log(TAG, "PlayPausenComplete---");
                    // Reaching the end of the audio ends the session with the success message.
                    playEnd(getString(R.string.study_play_sccess));
                }
            };
        }
        songPlayer.setPlayCallBack(mSongPlayCallBack);

    }
    private SongPlayCallBack mSongPlayCallBack;


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // resetMenu runs first and toggles currentState. If the state is NORMAL afterwards, the
        // user pressed the active mode's pause button; any other state means a mode has just
        // started. For example, tapping listen while idle gives HEAR and plays, and tapping it
        // again gives NORMAL and pauses.
        switch (id) {
            case R.id.study_hear_btn:
                resetMenu(PlayType.HEAR);
                if (currentState == PlayType.NORMAL) {

                    pause();

                } else {
                    // Resumes at the current page only when the player is paused and the last mode
                    // was also listen. Otherwise, for example after switching from silent reading,
                    // playback restarts from page 0.
                    if (songPlayer.isPause() && tempState == PlayType.HEAR) {

                        initPlayRest();
                    } else {
                        initPlay();
                    }
                }
                tempState = PlayType.HEAR;

                break;
            case R.id.study_read_after_btn:
                resetMenu(PlayType.READ_AFTER);
                if (currentState == PlayType.NORMAL) {

                    pause();


                } else {
                    if (songPlayer.isPause() && tempState == PlayType.READ_AFTER) {

                        initPlayRest();
                    } else {
                        initPlay();
                    }
                }

                tempState = PlayType.READ_AFTER;
                break;
            case R.id.study_record_btn:
                checkRecordPermission();
                break;
            case R.id.study_read_btn:
                resetMenu(PlayType.READ);
                if (currentState == PlayType.NORMAL) {
                    // Silent reading plays no audio, so stopping it only halts the countdown.
                    mChronometer.stop();

                } else {
                    // Silent reading resumes whenever it was the last mode, without checking the
                    // player, because this mode never starts audio.
                    if (tempState == PlayType.READ ) {

                        initPlayRest();
                    }else {
                        initPlay();
                    }
                }
                tempState = PlayType.READ;
                break;
            case R.id.study_auto_btn:
                // Switching to manual only changes the flag and label; the next countdown finish
                // then pauses and waits. Switching back to auto calls resumePlay first, so a page
                // left waiting moves on.
                if (autoPlay) {
                    autoPlay = false;
                    Helper.toast(this, R.string.hand_page_up);
                    textViewAuto.setText(R.string.hand_page_up);
                    btnAuto.setImageResource(R.drawable.study_draw_hand_normal);
                } else {
                    resumePlay();
                    autoPlay = true;

                    Helper.toast(this, R.string.auto_page_up);
                    textViewAuto.setText(R.string.auto_page_up);
                    btnAuto.setImageResource(R.drawable.study_draw_auto_normal);
                }
                break;

            default:
                break;
        }
    }

    private void checkRecordPermission() {
        // onClickRecord runs only from the accept listener, after the microphone permission is
        // granted.
        PermissionHelper.with()
                .setAcceptListener(new PermissionHelper.PermissionListener() {
                    @Override
                    public void onPermissionAccept() {
                        onClickRecord();
                    }
                })
                .request(this, getString(R.string.permission_record), Manifest.permission.RECORD_AUDIO);
    }

    private void onClickRecord() {
        // tempState is set first, so a later listen or read press restarts from page 0 instead of
        // resuming. From idle the button enters RECORD and starts the recorder; during recording
        // it goes to cancelRecord.
        tempState = PlayType.RECORD;

        if (currentState == PlayType.NORMAL) {
            resetMenu(PlayType.RECORD);
            record();

        } else {
            // 录音中
            cancelRecord();
        }
    }

    private void initPlay() {

        // The page listener is detached while the pager is reset to page 0, so onPageSelected
        // neither seeks nor restarts the countdown, and it is then reattached.
        mPager.removeOnPageChangeListener(this);
        initPoint(0);
        mPager.setCurrentItem(0);
        mPager.addOnPageChangeListener(this);


        startTimer();

        // Silent reading only runs the countdown; every other mode restarts the audio from the
        // beginning.
        if (currentState != PlayType.READ) {

            songPlayer.stop();
            songPlayer.setAudioPath(filepath);
            songPlayer.play();
        }

    }

    /**
     * Resumes at the current page: the countdown restarts for this page and the audio is seeked
     * back to the page's start, so the page is heard in full again.
     */
    private void initPlayRest() {
        mPager.removeOnPageChangeListener(this);
        mPager.addOnPageChangeListener(this);

        startTimer();


        if (currentState != PlayType.READ) {
            int currentPos = mPager.getCurrentItem();
            int currentSumTime = imageContent.get(currentPos).getDuration();
            songPlayer.setAudioPath(filepath);
            songPlayer.seekTo(currentSumTime);
            songPlayer.play();
        }

    }


    private void startTimer() {
        int currentPos = mPager.getCurrentItem();
        int timeDuration;
        int currentSumTime;
        // The window runs from the current page's start to the next page's start, or to the end of
        // the audio on the last page. For example, starts of 4000 and 9000 give 5000.
        if (currentPos == imageContent.size() - 1) {
            currentSumTime = imageContent.get(currentPos).getDuration();
            timeDuration = audioDuration - currentSumTime;

        } else {
            currentSumTime = imageContent.get(currentPos).getDuration();
            int time2 = imageContent.get(currentPos + 1).getDuration();
            timeDuration = time2 - currentSumTime;

        }

        Helper.log(TAG, "倒计时 Start ：" + timeDuration + ", autoPlay:" + autoPlay + " , fun: " + currentState.toString());
        // In listen-and-repeat mode the window doubles, for example from 5000 to 10000, so the
        // user has time to repeat after setProgress pauses the audio. The page start is passed
        // too, and onPageSelected reads it back as the picture time.
        if (currentState == PlayType.READ_AFTER){
            mChronometer.start(timeDuration * 2, currentSumTime);

        }else{
            mChronometer.start(timeDuration, currentSumTime);

        }


    }

    // 恢复播放(自动)
    private void resumePlay() {
        // Acts only inside a playback mode. When getPlayerState reports false and a next page
        // exists, it turns the page. autoPlay is still false during this call, so onPageSelected
        // skips its nearly-finished shortcut and seeks and restarts the countdown.
        if (currentState == PlayType.HEAR || currentState == PlayType.READ || currentState == PlayType.READ_AFTER) {

            int hasNext = mPager.getCurrentItem() < imageContent.size() - 1 ? 1 : 0;
            if (!songPlayer.getPlayerState() && hasNext != 0) {
                // 播放完成后
                // page+1
                int currentItem = mPager.getCurrentItem();
                Helper.log(TAG, "currentItemPos:" + currentItem);
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        }
    }

    // 录音
    private void record() {

        // The labels and previous book are cleared before starting; the recorder's start callback
        // adds page 0's label.
        recordContentList.clear();
        mRecordPictureBook = null;
        audioRecord.start(audioRecordCallBack, -1);

    }

    private void recordSuccess() {
        // Reached from the recorder's success callback once mRecordPictureBook is built; it then
        // asks whether to save, preview or delete.
        stopRecord();
        showSaveRecordDialog();
    }

    private void savePictureItem(){
        // The id from getMinDynamicId serves as both the cache row id and the key of the saved
        // book, which keeps the two linked. The row and share URL are written only when the book
        // file saved. resID must be numeric text, because Integer.valueOf throws
        // NumberFormatException otherwise.
        StudyPictureCache mStudyPictureCache = new StudyPictureCache(this, getPerson().getId());
        // 查询当前的最小id
        int id = mStudyPictureCache.getMinDynamicId();
        StudyPictureItem cachePictureItem = new StudyPictureItem();
        cachePictureItem.setResId(Integer.valueOf(mRecordPictureBook.getResID()));
        cachePictureItem.setId(String.valueOf(id));
        cachePictureItem.setFileType(StudyItemType.PICTURE_BOOK);
        cachePictureItem.setImageUrl(pictureBundle.getCoverURL());
        cachePictureItem.setTitle(mRecordPictureBook.getName());

        String time = Helper.getCurrentTime("yy-MM-dd HH:mm");
        cachePictureItem.setTime(time);
        // 保存录制绘本到缓存
        boolean saveSuccess = CachePictureBookManager.getInstance().savePictureBook(String.valueOf(id), mRecordPictureBook);

        if (saveSuccess) {
            mStudyPictureCache.insert(cachePictureItem);
            mStudyPictureCache.updateCacheBookId(id, Integer.valueOf(mRecordPictureBook.getResID()), mRecordPictureBook.getShareUrl());
        }
        mStudyPictureCache.close();
        Helper.toast(this, saveSuccess ? getString(R.string.study_save_already) : getString(R.string.study_save_error));

    }

    // 停止录音
    private void stopRecord() {

        Helper.log("stopRecord:===");
        audioRecord.stop();
        mChronometer.stop();
        // The state is forced to RECORD before resetMenu, so the toggle always lands on NORMAL,
        // whichever path calls this and even when recordSuccess calls it again.
        currentState = PlayType.RECORD;
        resetMenu(PlayType.RECORD);

    }

    // 取消录音
    private void cancelRecord() {
        // On the last page the recording is kept through stopRecord. On earlier pages the user
        // must confirm discarding it, and the recorder is then cancelled rather than stopped;
        // declining leaves the recording running.
        if (mPager.getCurrentItem() == imageContent.size() - 1) {
            stopRecord();
        } else {

            DialogUtil.showSureDialog(this, getString(R.string.clear_record), new DialogUtil.AlertDialogListener() {

                @Override
                public void onSureClick() {
                    mChronometer.stop();
                    audioRecord.cancel();
                    resetMenu(PlayType.RECORD);
                }

                @Override
                public void onClearClick() {

                }
            });
        }
    }

    private void playEnd(String message) {
        // Returns to idle and stops the audio, then shows the message in a dialog with a single
        // confirm button.
        resetMenu(PlayType.NORMAL);
        stopPlay();
        DialogUtil.showSimpleSureDialog(this, message, getString(R.string.sure_str), null);
    }

    private void pause(){
        // Halts the countdown and pauses the player, so isPause lets the next onClick choose
        // initPlayRest.
        Helper.log(TAG, "PlayPause---pause");
        mChronometer.stop();
        songPlayer.pause();
    }

    private void stopPlay() {
        Helper.log(TAG, "PlayPause---stopPlay");
        mChronometer.stop();
        songPlayer.stop();
    }


    Chronometer.OnChronometerListener mOnChronometerListener = new Chronometer.OnChronometerListener() {

        @Override
        public void onChronometerTick(int currentSecond, int countSecond) {
            showTimeView(currentSecond, countSecond);

        }

        @Override
        public void onChronometerFinish(int currentSecond, int countSecond) {
            int currentPos = mPager.getCurrentItem();
            if (currentPos == imageContent.size() - 1) {
                if (currentState == PlayType.RECORD) {
                    stopRecord();
                } else {
                    Helper.log(TAG, "PlayPlaystopRecord---" + currentPos);
                    playEnd(getString(R.string.study_play_sccess));
                }
            } else {

                // Manual mode shows the page-turn hint and pauses the audio. Auto mode turns the
                // page and restarts audio in listen-and-repeat, since setProgress paused it at
                // this page's end. It starts the next countdown itself, because onPageSelected
                // skips that when little time was left.
                if (!autoPlay) {

                    textViewTime.setText(R.string.hand_page_up);
                    songPlayer.pause();
                } else {
                    mPager.setCurrentItem(currentPos + 1);
                    // 跟读时需继续播放
                    if (currentState == PlayType.READ_AFTER) {
                        Helper.log(TAG, "PlayPlay---");
                        songPlayer.play();
                    }
                    startTimer();
                }
            }

        }
    };

    private void showTimeView(int currentSecond, int countSecond) {

        // Remaining time is count minus elapsed, cut to whole seconds by integer division. For
        // example, 9500 and 2300 give 7200, shown as 7.
        int t = countSecond - currentSecond;
        int newTime = Math.round(t / 1000);
        upldateTimeView(newTime);

    }



    private void upldateTimeView(int second) {
        // Formats the remaining seconds into the label resource string.
        String secondStr = String.format(getResources()
                .getString(R.string.picture_surplus_time), second);
        textViewTime.setText(secondStr);
    }


    private final int RECORD_WAIT_TIME = 3;

    private void printLog(int currentSecond) {
        int tempItem = mPager.getCurrentItem();
        Helper.log(TAG, "pageCurrentPOS :---------tempItem  " + tempItem + ", getCurrentPos: " + pointView.getCurrentPos());
        if (tempItem == imageContent.size() - 1) {

            int countSecond = songPlayer.getDuration();
            int t = countSecond - currentSecond;
            int newTime = Math.round(t / 1000);
            Helper.log(TAG, "倒计时B ：" + newTime + " S  current:"
                    + currentSecond + " songTime:" + songPlayer.getPosition() + ", count:" + countSecond);


        } else {
            int time2 = imageContent.get(tempItem + 1).getDuration();
            int t = time2 - currentSecond;
            int newTime = Math.round(t / 1000);
            Helper.log(TAG, "倒计时A ：" + newTime + " S  current:"
                    + currentSecond + " songTime:" + songPlayer.getPosition() + ", nextTime:" + time2);
        }

    }

    private final int READ_AFTER_WAIT_TIME = 2;
    @Override
    public void onPageSelected(int currentPos) {
        Helper.log("pageCurrentSize " + currentPos);
        // Refreshes the dot and text first; the rest runs only inside a mode.
        initPoint(currentPos);
        PictureItem item = imageContent.get(currentPos);


        Helper.log(TAG, "onPageSelectPlay-ItemTime:" + item.getTime() + " ItemSecond:" + mChronometer.getSurplusTime());
        if (currentState != PlayType.NORMAL) {
            int currentSecond = item.getDuration();
            int mPictureTimeTime = mChronometer.getPictureTime();
            int chronometerSecond = mChronometer.getSurplusTime();
            boolean canSeekTo = false;
            // canSeekTo is true when the new page starts before the countdown's picture time, as
            // when swiping back, or when 200 or more was still left, as in an early swipe. It is
            // false in auto mode once the countdown has nearly run out, because that page turn
            // comes from onChronometerFinish, which restarts the timer itself.
            if (currentSecond < mPictureTimeTime) {
                canSeekTo = true;
            } else if (chronometerSecond < 200 && autoPlay) {
                canSeekTo = false;
            } else {
                canSeekTo = true;
            }

            if (canSeekTo) {
                startTimer();
            }
            // Only the two listening modes seek. The player is started if it is not playing, so a
            // swipe during the listen-and-repeat pause resumes audio from the new page's start.
            if ((canSeekTo && currentState == PlayType.HEAR) || (canSeekTo && currentState == PlayType.READ_AFTER)) {

                songPlayer.seekTo(currentSecond);
                if (!songPlayer.getPlayerState()) {
                    songPlayer.play();
                }
            }

            if (currentState == PlayType.RECORD) {
                // The label's time is the recorder's current time in seconds. For example, with
                // labels for pages 0 and 1, swiping to page 2 appends a label, while swiping back
                // to page 1 overwrites its time.
                if (currentPos == recordContentList.size()) {
                    PictureItem recordItem = getRecordLabel(item.getPhoto(), item.getText(), audioRecord.getCurrentTime() / 1000);
                    recordContentList.add(recordItem);
                } else {

                    PictureItem recordItem = recordContentList.get(currentPos);
                    recordItem.setTime(audioRecord.getCurrentTime() / 1000);
                }


            }
        }


    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void initPoint(int currentPos) {

        pointView.setSeletion(currentPos);
        PictureItem item = imageContent.get(currentPos);

        // Pages without text hide the description with GONE, so the view takes no space.
        if (!TextUtils.isEmpty(item.getText())) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(item.getText());
        } else {
            descView.setVisibility(View.GONE);
        }

    }

    private void resetMenu(PlayType mPlayType) {
        // From idle, this enters mPlayType, shows the timer, enables only that mode's button with
        // a pause icon and disables the others. From any mode, it returns to idle, re-enables all
        // four buttons, restores their icons and hides the timer, whatever mPlayType is. Label
        // colours follow each button's enabled state.
        boolean isNormal = currentState == PlayType.NORMAL;
        currentState = isNormal ? mPlayType : PlayType.NORMAL;
        textViewTime.setText("");
        textViewTime.setVisibility(isNormal ? View.VISIBLE : View.INVISIBLE);

        if (mPlayType == PlayType.HEAR && isNormal) {

            Helper.toast(this, R.string.start_play);

            btnHear.setEnabled(true);
            btnHear.setImageResource(R.drawable.study_draw_pause);
        } else {
            btnHear.setEnabled(!isNormal);
            btnHear.setImageResource(R.drawable.study_draw_hear_bg);
        }
        textViewHear.setTextColor(btnHear.isEnabled() ? getResources()
                .getColor(com.zalnotra.R.color.black) : getResources().getColor(
                R.color.black_transparent));

        if (mPlayType == PlayType.READ_AFTER && isNormal) {

            Helper.toast(this, R.string.start_after_read);

            btnReadafter.setEnabled(true);
            btnReadafter.setImageResource(R.drawable.study_draw_pause);
        } else {
            btnReadafter.setEnabled(!isNormal);
            btnReadafter.setImageResource(R.drawable.study_draw_read_after_bg);
        }
        textViewReadafter.setTextColor(btnReadafter.isEnabled() ? getResources()
                .getColor(com.zalnotra.R.color.black) : getResources().getColor(
                R.color.black_transparent));


        if (mPlayType == PlayType.RECORD && isNormal) {

            Helper.toast(this, R.string.start_record);
            btnRecord.setEnabled(true);
            btnRecord.setImageResource(R.drawable.study_draw_pause);
        } else {
            btnRecord.setEnabled(!isNormal);
            btnRecord.setImageResource(R.drawable.study_draw_record_bg);
        }
        textViewRecord.setTextColor(btnRecord.isEnabled() ? getResources()
                .getColor(com.zalnotra.R.color.black) : getResources().getColor(
                R.color.black_transparent));


        if (mPlayType == PlayType.READ && isNormal) {
            Helper.toast(this, R.string.start_read);
            btnRead.setEnabled(true);
            btnRead.setImageResource(R.drawable.study_draw_pause);
        } else {
            btnRead.setEnabled(isNormal ? false : true);
            btnRead.setImageResource(R.drawable.study_draw_read_bg);
        }
        textViewRead.setTextColor(btnRead.isEnabled() ? getResources()
                .getColor(com.zalnotra.R.color.black) : getResources().getColor(
                R.color.black_transparent));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the bundle so onRestoreInstanceState can put it back after the activity is
        // recreated.
        outState.putParcelable(PICTURE_TAG, pictureBundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces the bundle that onCreate read from the intent.
        pictureBundle = savedInstanceState.getParcelable(PICTURE_TAG);
    }


    // 录制的绘本
    private CPictureBook mRecordPictureBook;

    // 录音回调
    private AudioRecord.AudioRecordCallBack audioRecordCallBack = new AudioRecord.AudioRecordCallBack() {

        @Override
        public void success(String filePath, int time) {
            // Builds the recorded book from the new file, the bundle's name and resID, an empty
            // share URL and the page labels. Its length is measured with MediaPlayer and stored in
            // audioDuration, replacing the original audio's length.
            mRecordPictureBook = new CPictureBook();
            mRecordPictureBook.setName(pictureBundle.getName());
            mRecordPictureBook.setAudioUrl(filePath);
            mRecordPictureBook.setResID(pictureBundle.getResID());
            mRecordPictureBook.setShareUrl("");
            mRecordPictureBook.setContent(recordContentList);
            MediaPlayer mp = MediaPlayer.create(StudyPictureActivity2.this, Uri.parse(filePath));
            audioDuration = mp.getDuration();
            mp.release();
            Helper.log("Record success time stopRecord:" + time + ", audioDuration: " + audioDuration + ", " + filePath);

            recordSuccess();

        }

        @Override
        public void start() {
            // When already on page 0, starts the countdown and adds page 0's label at time 0.
            // Otherwise it jumps to page 0, and onPageSelected adds the first label, since the
            // list was just cleared and position 0 equals its size.
            if (mPager.getCurrentItem() == 0) {
                // 录音开始执行计时器
                startTimer();
                PictureItem item = imageContent.get(mPager.getCurrentItem());
                PictureItem recordItem = getRecordLabel(item.getPhoto(), item.getText(), 0);
                recordContentList.add(recordItem);

            } else {
                mPager.setCurrentItem(0);
            }
        }

        @Override
        public void progress(int time) {
            Helper.log("Record progress:" + time);
        }

        @Override
        public void error(String errorStr) {
            Helper.toast(StudyPictureActivity2.this, errorStr);

            // Dropping the book means the save and upload steps see no recording.
            mRecordPictureBook = null;

        }

        @Override
        public void permissionError() {
            // The message is built from the app name and the record permission's name; the
            // dialog's button adds no action of its own.
            String alert = String.format(
                    getString(R.string.permission_tips),
                    getString(skin.support.R.string.app_name),
                    getString(R.string.permission_record));
            DialogUtil.showSimpleDialog(StudyPictureActivity2.this, alert, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        @Override
        public void onFinish() {
            Helper.log("Record onFinish");

        }

        @Override
        public void micSize(int size) {

        }
    };

    /**
     * NORMAL means idle; each other value is a mode the buttons can start.
     */
    private enum PlayType {
        HEAR, READ_AFTER, RECORD, READ, NORMAL
    }

    private void hideMenu() {
        // The menu's current visibility decides both views: the top bar is hidden with GONE and
        // the menu with INVISIBLE, which keeps its space.
        boolean visible = menuLayout.isShown();
        mTopBar.setVisibility(visible ? View.GONE : View.VISIBLE);
        menuLayout.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    private void showSaveRecordDialog() {
        // The dialog cannot be cancelled, so the user must choose. Play leaves it open and starts
        // the preview for result, delete removes the recorded audio file, and save closes it and
        // stores the book. It is centred, with a width of the display width less 50 dp.
        final Dialog mDialog = new Dialog(this, R.style.myDialog);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.study_picture_save, null);
        view.findViewById(R.id.pic_play_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startPreviewPicture(StudyPictureActivity2.this, mRecordPictureBook.getResID(), mRecordPictureBook.getName(), pictureBundle.getCoverURL(), mRecordPictureBook.getAudioUrl(), mRecordPictureBook.getContent());

            }
        });


        view.findViewById(R.id.pic_delete_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mRecordPictureBook == null) {
                    Helper.toast(StudyPictureActivity2.this, "PictureBook NULL");
                } else {
                    FileManager.getInstance().deleteSingleFile(mRecordPictureBook.getAudioUrl());
                    mRecordPictureBook = null;
                }

            }
        });

        view.findViewById(R.id.pic_save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                savePictureItem();
            }
        });
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(view);

        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams param = dialogWindow.getAttributes();
        int pad = DeviceUtil.getDisplayWidth(StudyPictureActivity2.this) - Helper.dip2px(StudyPictureActivity2.this, 50);

        param.width = pad;
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(param);
        mDialog.show();
    }

    /**
     * The time argument is the page's start in the recording, in seconds.
     */
    private PictureItem getRecordLabel(String imagePath, String descText, int secondTime) {
        Helper.log(TAG, "getRecordLabel:" + secondTime);
        PictureItem mPictureItem = new PictureItem();
        mPictureItem.setPhoto(imagePath);
        mPictureItem.setText(descText);
        mPictureItem.setTime(secondTime);
        return mPictureItem;
    }


    private void startShareAction() {
        if (currentState == PlayType.RECORD) {
            Helper.toast(this, "请停止录音后，再试一次");
        } else {

            // Shares directly when the bundle already has a URL and is recordable. Otherwise the
            // cache entry is looked up by the bundle id, which must be numeric text for
            // Integer.valueOf. Both the cached URL and the cached row are required; without them
            // the user is asked to upload.
            if (!TextUtils.isEmpty(pictureBundle.getShareUrl()) && pictureBundle.isShowRecord()) {
                showShareDialog(pictureBundle.getShareUrl());
            } else {
                // 通过bookId,查询旧缓存的地址
                StudyPictureCache mStudyPictureCache = new StudyPictureCache(this, getPerson().getId());
                String shareUrl = mStudyPictureCache.queryShareUrlById(Integer.valueOf(pictureBundle.getId()));
                StudyPictureItem bookItem = mStudyPictureCache.getStudyItem(pictureBundle.getId());
                mStudyPictureCache.close();
                if (TextUtils.isEmpty(shareUrl) || bookItem == null) {
                    showShareAlertDialog();
                } else {
                    showShareDialog(shareUrl);
                }

            }
        }

    }

    private void stopSharePlay(){
        // The guard stops resetMenu from running while idle, where it would disable every mode
        // button.
        if (currentState != PlayType.NORMAL) {
            resetMenu(PlayType.NORMAL);
        }
        stopPlay();
    }
    private void showShareAlertDialog(){

        String title = getResources().getString(R.string.picturebook_share_alert_str);
        // Confirming stops playback and starts the upload; cancelling does nothing.
        DialogUtil.showSureDialog(this, title, new DialogUtil.AlertDialogListener() {
            @Override
            public void onSureClick() {
                stopSharePlay();
                checkPictureBook();
            }

            @Override
            public void onClearClick() {

            }
        });
    }

    private void showShareDialog(String shareUrl){

        ShareUtil mShareUtil = new ShareUtil(this);

        //分享图片需为Web地址
        String imageUrl = "";
        // The image is taken from the configured logo, or from the app logo path when isImageUrl
        // rejects the logo.
        if (!mShareUtil.isImageUrl(imageUrl)) {
            imageUrl = AppConfigUtil.getLogoImage(StudyPictureActivity2.this);
            if (!mShareUtil.isImageUrl(imageUrl)) {
                imageUrl = AppConfigUtil.getAppLogoPath(StudyPictureActivity2.this);
            }
        }

        // 分享的绘本名
        String shareTitle = pictureBundle.getName();
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = AppConfigUtil.getAppName(this);
        }

        // 分享描述
        String shareMsg = String.format(getString(R.string.pop_share_picture), getPerson().getNickName());
        // Passed in the order image, title, message, URL. Picking a platform stops playback and
        // opens the chat-link share screen with the current bundle.
        String[] shareContent = new String[]{imageUrl, shareTitle, shareMsg, shareUrl};

        mShareUtil.sharePictureBook(getString(R.string.share_str), shareContent, new ShareDialog.OnShareClickListener() {
            @Override
            public void onItemClick(PlatformModel platform) {
                stopSharePlay();
                ChatLinkGroupActivity.startSharePicture(StudyPictureActivity2.this, pictureBundle);
            }
        });
    }

    private void checkPictureBook() {
        // The progress dialog shown here stays open through the upload; it closes on the failures
        // below or in the upload's onFinish. The request asks for the book by resID, with zh or en
        // chosen from the device language.
        showCustomDialog();
        IhimeeHttpParams params = new IhimeeHttpParams();
        boolean isChinese = Helper.isChinese(this);
        String url = String.format("https://mapi.picturebook.example/api/GetDrawBook.ashx?key=%1$s&id=%2$s&Lang=%3$s",
                getKey(),
                pictureBundle.getResID(),
                isChinese ? "zh" : "en");
        IhimeeClient.get(StudyPictureActivity2.this, url, params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                Helper.log("jsonObject 1 :" + jsonObject.toString());
                IhimeeHttpParams mParams = new IhimeeHttpParams();
                mParams.put("key", getKey());
                // Uploads the recording when one exists, otherwise the book's own audio, copied to
                // a temp path first. A missing file aborts with a toast and closes the dialog.
                String tempAudioPath = filepath;
                if (mRecordPictureBook != null) {
                    tempAudioPath = mRecordPictureBook.getAudioUrl();
                }
                PictureBook mPictureBook = new PictureBook();
                mPictureBook.setName(pictureBundle.getName());
                mPictureBook.setContent(pictureBundle.getContent());
                PictureJSON mPictureJSON = new PictureJSON();
                String bookDesc = mPictureJSON.parseToString(mPictureBook);
                Helper.log("BookDesc:" + bookDesc);
                mParams.put("BookDesc", bookDesc);
                try {
                    File mTempFile = new File(tempAudioPath);
                    String tempPath = Helper.getTempVoicePath();
                    File tFile = new File(tempPath);
                    FileManager.getInstance().fileChannelCopy(mTempFile, tFile);
                    mParams.put("BookAudioFile", tFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Helper.toast(StudyPictureActivity2.this, "本地资源已删除，无法分享");
                    removeCustomDialog();
                    return;
                }

                // When the server knows the book (ResultCode 1) and its Ver equals the bundle's,
                // only BookId is sent and the images are skipped. Otherwise every page image is
                // attached and no BookId is sent.
                if (jsonObject.optInt("ResultCode") == 1) {
                    String ver = jsonObject.optJSONObject("Result").optString("Ver");
                    if (pictureBundle.getVer().equals(ver)) {
                        // 版本一致，不需要重新上传图片
                        mParams.put("BookId", pictureBundle.getResID());
                        pictureBookCheckAndUpload(mParams);
                    } else {
                        try {
                            loadBookImageParams(mParams, pictureBundle.getContent());
                            pictureBookCheckAndUpload(mParams);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Helper.toast(StudyPictureActivity2.this, "本地资源已删除，无法分享");
                            removeCustomDialog();
                        }
                    }
                } else {
                    try {
                        loadBookImageParams(mParams, pictureBundle.getContent());
                        pictureBookCheckAndUpload(mParams);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Helper.toast(StudyPictureActivity2.this, "本地资源已删除，无法分享");
                        removeCustomDialog();
                    }
                }
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                removeCustomDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void loadBookImageParams(IhimeeHttpParams mParams, List<PictureItem> photoList) throws FileNotFoundException {


        // Adds PicNum and numbers the files from 1; three pages give PicFile1, PicFile2 and
        // PicFile3. Each image is copied to a temp path first, and any missing image throws
        // FileNotFoundException, so the caller stops before uploading.
        int picNum = photoList.size();
        mParams.put("PicNum", picNum);
        for (int i = 0; i < picNum; i++) {
            String filePath = photoList.get(i).getPhoto();
            File mTempFile = new File(filePath);
            String tempPath = Helper.getTempImagePath();
            File tFile = new File(tempPath);
            FileManager.getInstance().fileChannelCopy(mTempFile, tFile);
            mParams.put("PicFile" + (i + 1), tFile);
        }
    }

    private void pictureBookCheckAndUpload(IhimeeHttpParams params) {
        IhimeeClient.post(StudyPictureActivity2.this, "https://mapi.picturebook.example/api/UploadPictureBook.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                Helper.log("jsonObject 2 :" + jsonObject.toString());
                BaseModel model = ParseJSON.baseValidate(jsonObject);
                if (ParseJSON.baseModel(StudyPictureActivity2.this, model)) {
                    JSONObject obj = jsonObject.optJSONObject("Result");
                    // optInt returns -1 when BookId is absent, and nothing is saved then.
                    // Otherwise the cache row keyed by the bundle id gets the new id and URL, and
                    // the bundle is updated so that onBackPressed returns the URL before the share
                    // dialog opens.
                    int bookId = obj.optInt("BookId", -1);
                    String bookURL = obj.optString("BookURL");
                    if (bookId != -1) {
                        StudyPictureCache mStudyPictureCache = new StudyPictureCache(StudyPictureActivity2.this, getPerson().getId());
                        mStudyPictureCache.updateCacheBookId(Integer.valueOf(pictureBundle.getId()), bookId, bookURL);
                        mStudyPictureCache.close();
                        pictureBundle.setResID(String.valueOf(bookId));
                        pictureBundle.setShareUrl(bookURL);
                        showShareDialog(bookURL);
                    }
                }
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
            }

            @Override
            public void onFinish() {
                // Closes the progress dialog opened in checkPictureBook, on success or failure
                // alike.
                removeCustomDialog();
                super.onFinish();
            }
        });
    }

    /**
     * Measures the audio length on a background thread, showing the progress dialog before and
     * removing it afterwards or on cancel.
     */
    class LoadAudioTask extends AsyncTask<String, String, Integer> {
        private Context context;
        private String mFilePath;

        LoadAudioTask(Context context, String mFilePath) {
            this.context = context;
            this.mFilePath = mFilePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showCustomDialog();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // MediaPlayer.create returns null when the audio cannot be prepared; 0 then reports
            // failure to onPostExecute.
            MediaPlayer mp = MediaPlayer.create(context, Uri.parse(mFilePath));
            if (mp == null) {
                return 0;
            }
            int duration = mp.getDuration();
            mp.release();
            return duration;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Results that arrive while the screen is closing are ignored. A zero length closes
            // the screen with a toast. Otherwise autoplay simulates a tap on listen, and because
            // tempState is still NORMAL, that runs initPlay from page 0.
            if (isFinishing()) {
                return;
            }
            removeCustomDialog();
            audioDuration = result;
            if (result == 0) {
                Helper.toast(StudyPictureActivity2.this, "FileNotFind, Pls Re-Download！");
                finish();
            } else {
                if (pictureBundle.isEnterAutoPlay()) {
                    onClick(btnHear);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            removeCustomDialog();
        }
    }
}
