/*
 * Plays one entry from a list of VideoItems passed in the launching Intent, using a PLVideoView
 * with a MediaController, and offers a side list for picking another entry when the list has more
 * than one item. The static startPlayVideo helpers put the list, the start index and the loop flag
 * into extras; onCreate reads them, wires the views and listeners, and calls playVideo.
 * currentVideoPos and videoList are shared by playVideo, the adapter and the save/restore methods.
 * Player callbacks drive the loading/error overlay, and the controller's show/hide events toggle
 * the top bar and menu icons. A broadcast is sent when the activity is created and another when it
 * is destroyed.
 */
package com.norvetra.activity.study;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotra.R;
import com.norvetra.activity.study.model.VideoItem;
import com.norvetra.base.BaseActivity;
import com.norvetra.util.Helper;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.widget.PLVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayActivity2 extends BaseActivity implements PLOnErrorListener, PLOnPreparedListener, PLOnCompletionListener, PLOnInfoListener {

    /**
     * Log tag for this activity; the adapter's ViewHolder also uses it.
     */
    private String TAG = "VideoPlayActivity";

    /**
     * -1 means no pending seek. It is set in onSaveInstanceState and onRestoreInstanceState and
     * consumed once in onResume.
     */
    private long mPositionWhenPaused = -1;
    private final String PAUSE_POSITION = "pause_position";
    private PLVideoView videoView;
    private RelativeLayout mTopBarLayout; //操作栏
    private LinearLayout loadLayout;
    private TextView loadStateView, videoTitleText;
    /**
     * Index into videoList; playVideo calls videoList.get with it, so it must stay in 0..size-1.
     */
    private int currentVideoPos; //当前播放视频下标
    private ArrayList<VideoItem> videoList;
    RecyclerGridViewAdapter adapter;
    /**
     * Only the four-argument single-video starter sets this; every other path leaves it false.
     */
    private boolean mLoopPlay;
    private RecyclerView recyclerView;
    private ImageView orientationVideo; //全屏
    private MediaController mMediaController;

    private LinearLayout videoPartLayout;
    private ImageView selectPart;

    //默认无循环播放
    public static void startPlayVideo(Context context, String title, String playURL) {
        startPlayVideo(context, title, playURL, false);
    }

    /**
     * Wraps one title/URL pair in a one-element list. No "position" extra is written, so onCreate
     * starts at index 0. With loopPlay true, onCompletion replays this video instead of finishing.
     */
    public static void startPlayVideo(Context context, String title, String playURL, boolean loopPlay) {
        Intent intent = new Intent(context, VideoPlayActivity2.class);
        ArrayList<VideoItem> mVideoList = new ArrayList<>();
        mVideoList.add(new VideoItem(title, playURL));
        intent.putParcelableArrayListExtra("VideoList", mVideoList);
        intent.putExtra("LoopPlay", loopPlay);
        context.startActivity(intent);
    }

    /**
     * Starts at the given index in the list. No "LoopPlay" extra is written, so the activity
     * finishes after the first video completes. position must be a valid index into mVideoList.
     */
    public static void startPlayVideo(Context context, int position, ArrayList<VideoItem> mVideoList) {
        Intent intent = new Intent(context, VideoPlayActivity2.class);
        intent.putExtra("position", position);
        intent.putParcelableArrayListExtra("VideoList", mVideoList);
        context.startActivity(intent);
    }

    /**
     * Same single-item list as above but without the loop flag, started with requestCode so the
     * caller gets onActivityResult when this activity finishes.
     */
    public static void startPlayVideo(Activity activity, int requestCode, String title, String playURL) {
        Intent intent = new Intent(activity, VideoPlayActivity2.class);
        ArrayList<VideoItem> mVideoList = new ArrayList<>();
        mVideoList.add(new VideoItem(title, playURL));
        intent.putParcelableArrayListExtra("VideoList", mVideoList);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from tinting the status bar is only printed, so setup continues either
        // way.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY");
        sendBroadcast(intent);//通知停止音频播放

        // The intent index is the default; after recreation the "position" saved by
        // onSaveInstanceState takes precedence.
        currentVideoPos = getIntent().getIntExtra("position", 0);
        if (savedInstanceState != null) {
            currentVideoPos = savedInstanceState.getInt("position", currentVideoPos);
        }
        // Read from the intent on every create; onRestoreInstanceState later replaces the field
        // with the copy saved in the bundle.
        videoList = getIntent().getParcelableArrayListExtra("VideoList");
        mLoopPlay = getIntent().getBooleanExtra("LoopPlay", false);
        // With no videos the activity finishes before setContentView, so no view fields are set;
        // onDestroy's null checks cover this path.
        if (videoList == null || videoList.size() == 0) {
            Helper.toast(this, getString(com.ihimee.chs.R.string.video_address_null));
            finish();
            return;
        }

        setContentView(com.ihimee.chs.R.layout.video_play);
        mTopBarLayout = (RelativeLayout) findViewById(com.ihimee.chs.R.id.video_play_topbar);
        videoTitleText = (TextView) findViewById(com.ihimee.chs.R.id.video_title);
        findViewById(com.ihimee.chs.R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadLayout = (LinearLayout) findViewById(com.ihimee.chs.R.id.loading_layout);
        loadStateView = (TextView) findViewById(com.ihimee.chs.R.id.loading_state);

        videoPartLayout = (LinearLayout) findViewById(com.ihimee.chs.R.id.part_panel);
        selectPart = (ImageView) findViewById(com.ihimee.chs.R.id.select_part);
        recyclerView = (RecyclerView) findViewById(com.ihimee.chs.R.id.recyclerview);

        //  全屏
        orientationVideo = (ImageView) findViewById(com.ihimee.chs.R.id.orientation_video);
        // Requests the opposite of the current orientation as reported by isLandscape, then
        // updates the system UI visibility through initStateBar.
        orientationVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int orientation = getResources().getConfiguration().orientation;
                Helper.log(TAG, "orientation:" + orientation);
                if (isLandscape()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                initStateBar();
            }
        });

        //  选集
        selectPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPartLayout.setVisibility(View.VISIBLE);
                mTopBarLayout.setVisibility(View.INVISIBLE);
                orientationVideo.setVisibility(View.INVISIBLE);
                selectPart.setVisibility(View.INVISIBLE);
                mMediaController.hide(); //隐藏下部
            }
        });

        // Taps on the panel outside the rows close it; each row has its own click listener in
        // ViewHolder.
        videoPartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPartLayout.setVisibility(View.GONE);
            }
        });
        // With a single video there is nothing to pick from; setVideoMenuVisiable keeps selectPart
        // gone for this case too.
        if (videoList.size() == 1) {
            selectPart.setVisibility(View.GONE);
            videoPartLayout.setVisibility(View.GONE);
        }

        videoView = (PLVideoView) findViewById(com.ihimee.chs.R.id.video_play_view);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);

        // Forwards to this activity's onInfo, so buffering events pause and resume playback.
        videoView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                VideoPlayActivity2.this.onInfo(what, extra);
            }
        });
        mMediaController = new MediaController(this);
        // The top bar and the menu icons follow the controller: shown together and hidden
        // together.
        mMediaController.setOnShownListener(new MediaController.OnShownListener() {
            @Override
            public void onShown() {
                mTopBarLayout.setVisibility(View.VISIBLE);
                setVideoMenuVisiable(true);
            }
        });
        mMediaController.setOnHiddenListener(new MediaController.OnHiddenListener() {
            @Override
            public void onHidden() {
                mTopBarLayout.setVisibility(View.INVISIBLE);
                setVideoMenuVisiable(false);
            }
        });

        videoView.setMediaController(mMediaController);
        // loadLayout doubles as the player's buffering indicator and as the overlay for loading
        // and error text set in this class.
        videoView.setBufferingIndicator(loadLayout);
        videoView.setDisplayAspectRatio(1);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // The divider drawable is taken from the white color resource.
        decoration.setDrawable(ContextCompat.getDrawable(this, com.ihimee.chs.R.color.white));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter holds the same list reference and the index to highlight; playVideo keeps
        // that index in sync.
        adapter = new RecyclerGridViewAdapter(videoList, currentVideoPos);
        recyclerView.setAdapter(adapter);
        playVideo();
    }

    //根据屏幕方向设置状态栏显示
    private void initStateBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int orientation = getResources().getConfiguration().orientation;
            Helper.log(TAG, "orientation:" + orientation);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Plays videoList[currentVideoPos]. A local playPath is used only if it is non-empty and the
     * file exists; otherwise the remote URL is used. For example, an empty playPath, or a playPath
     * whose file was deleted, falls back to getVideoUrl. Before starting, it shows the loading
     * overlay, highlights the row and sets the title.
     */
    private void playVideo() {
        VideoItem videoItem = videoList.get(currentVideoPos);
        String videoPath = videoItem.getVideoUrl();
        if (!TextUtils.isEmpty(videoItem.getPlayPath())) {
            File file = new File(videoItem.getPlayPath());
            if (file.exists()) {
                videoPath = videoItem.getPlayPath();
            }
        }
        Helper.log(TAG, "VideoUrl:" + videoPath);
        loadStateView.setText(com.ihimee.chs.R.string.video_loading);
        loadLayout.setVisibility(View.VISIBLE);
        adapter.updateCurrentPlayVideo(currentVideoPos);
        videoTitleText.setText(videoItem.getTitle());
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onStart and before onResume, so the restored pause position is applied by
        // onResume's seek.
        super.onRestoreInstanceState(savedInstanceState);
        mPositionWhenPaused = savedInstanceState.getLong(PAUSE_POSITION, -1);
        currentVideoPos = savedInstanceState.getInt("position", 0);
        videoList = savedInstanceState.getParcelableArrayList("videoList");
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // 保存下当前播放位置
        mPositionWhenPaused = videoView.getCurrentPosition();
        savedInstanceState.putLong(PAUSE_POSITION, mPositionWhenPaused);
        savedInstanceState.putParcelableArrayList("videoList", videoList);
        savedInstanceState.putInt("position", currentVideoPos);
    }

    /**
     * Left empty; all setup happens in onCreate.
     */
    @Override
    protected void main() {
    }

    /**
     * Handles a row tap: pauses the current video, closes the panel and plays the chosen index.
     * playVideo moves the highlight in the adapter.
     */
    private void onClickVideoItem(int position) {
        currentVideoPos = position;
        videoView.pause();
        videoPartLayout.setVisibility(View.GONE);
        mTopBarLayout.setVisibility(View.VISIBLE);
        playVideo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Playback is started here and again in onResume after any pending seek.
        videoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Helper.log("onResume mPositionWhenPaused:" + mPositionWhenPaused);
        // One-shot seek: resetting to -1 stops later resumes from jumping back to the same point.
        if (mPositionWhenPaused >= 0) {
            videoView.seekTo(mPositionWhenPaused);
            mPositionWhenPaused = -1;
        }
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the controller's popup window before pausing the player.
        mMediaController.getPopupWindow().dismiss();
        videoView.pause();
    }

    @Override
    public void onPrepared(int value) {
        Helper.log(TAG, "onPrepared:" + value);
        mTopBarLayout.setVisibility(View.VISIBLE);
        loadStateView.setText("");
        loadLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCompletion() {
        loadStateView.setText("");
        Helper.log(TAG, "onCompletion:");
        loadLayout.setVisibility(View.GONE);
        if (mLoopPlay) {
            playVideo();
        } else {
            finish();
        }
    }

    @Override
    public boolean onError(int what) {
        Helper.log(TAG, "onError:" + what);
        loadStateView.setText(getString(com.ihimee.chs.R.string.video_error));
        loadLayout.setVisibility(View.VISIBLE);
        mTopBarLayout.setVisibility(View.VISIBLE);
        setVideoMenuVisiable(true);
        return true;
    }

    /**
     * Example: with 3 videos and visible true, both icons show; with 1 video, selectPart stays
     * gone even when visible is true.
     */
    private void setVideoMenuVisiable(boolean visible) {
        orientationVideo.setVisibility(visible ? View.VISIBLE : View.GONE);
        selectPart.setVisibility((videoList.size() <= 1 || !visible) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back closes the episode panel first, then leaves landscape, and only then finishes. The
        // back_iv button uses the same order.
        if (videoPartLayout.getVisibility() == View.VISIBLE) {
            videoPartLayout.setVisibility(View.GONE);
        } else if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finish();
        }
    }

    private boolean isLandscape() {
        int orientation = getResources().getConfiguration().orientation;
        Helper.log(TAG, "orientation:" + orientation);
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onDestroy() {
        // The views can be null when onCreate finished early because the list was empty.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        // Pairs with the broadcast sent in onCreate and is sent even when the activity closed
        // early.
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
        super.onDestroy();
    }

    @Override
    public void onInfo(int what, int extra) {
        switch (what) {
            // When buffering starts, playback is paused if it is running and the overlay shows the
            // buffering text.
            case PLOnInfoListener.MEDIA_INFO_BUFFERING_START:
                if (videoView.isPlaying() && videoView != null) {
                    videoView.pause();
                }

                loadStateView.setText(getString(com.ihimee.chs.R.string.video_buffering_start));
                break;
            // Both the end of buffering and the first rendered frame restart playback.
            case PLOnInfoListener.MEDIA_INFO_BUFFERING_END:
            case PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START:
                // 视频开始播放、重新开始播放
                videoView.start();
                break;
            default:
                break;
        }

    }

    /**
     * Lists video titles for the episode panel. The row at currentPosition uses the video_selected
     * color and every other row is white.
     */
    class RecyclerGridViewAdapter extends RecyclerView.Adapter {

        List<VideoItem> videoItemList;
        int currentPosition;

        public RecyclerGridViewAdapter(List<VideoItem> videoItemList, int currentPosition) {
            this.videoItemList = videoItemList;
            this.currentPosition = currentPosition;
        }

        /**
         * Rebinds every row so the old highlight is cleared and the new one drawn.
         */
        public void updateCurrentPlayVideo(int currentPosition) {
            this.currentPosition = currentPosition;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(com.ihimee.chs.R.layout.video_part_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            if (currentPosition == position) {
                viewHolder.textView.setTextColor(getResources().getColor(com.ihimee.chs.R.color.video_selected));
            } else {
                viewHolder.textView.setTextColor(getResources().getColor(com.ihimee.chs.R.color.white));
            }
            viewHolder.textView.setText(videoItemList.get(position).getTitle());
        }

        @Override
        public int getItemCount() {
            return videoItemList.size();
        }

        /**
         * A whole-row tap selects that video through onClickVideoItem.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView textView;

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                textView = (TextView) itemView.findViewById(R.id.title);
            }

            @Override
            public void onClick(View v) {
                // The log pairs the clicked index with the title of the row that was highlighted
                // before the switch.
                Helper.log(TAG, "onClickVideoItem:" + getAdapterPosition() + " " + videoItemList.get(currentPosition).getTitle());
                onClickVideoItem(getAdapterPosition());
            }
        }
    }
}
