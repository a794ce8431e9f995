/*
 * Shows a paged list of study items fetched from the server, 15 per page, and routes each tap by
 * item type to a video, audio, web, category, homework, picture-book or word screen; a long press
 * manages downloads instead. The shared fields studyPage, allowdownload and the adapter tie the
 * request, the success handler and the click handlers together, and each successful load
 * recomputes the next page to fetch. onCreate binds the music service and registers a notice
 * receiver and EventBus; onDestroy undoes all three. While the bound player reports that it is
 * playing, a draggable floating indicator spins, and its vertical position is kept across
 * fragments in MusicConstant.
 */
package com.norvetra.activity.study;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.norvetra.WebActivity;
import com.norvetra.activity.picturebook.PictureBook;
import com.norvetra.activity.picturebook.StudyPictureBookActivity;
import com.norvetra.activity.picturebook.StudyPictureBookManager;
import com.norvetra.activity.study.database.StudyCache;
import com.norvetra.activity.study.download.IItemDownload;
import com.norvetra.activity.study.download.IItemDownloadListener;
import com.norvetra.activity.study.download.ItemDownloadByMedia;
import com.norvetra.activity.study.download.ItemDownloadManager;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.activity.study.model.StudyItemModel;
import com.norvetra.activity.study.model.StudyItemType;
import com.norvetra.activity.study.model.StudyListAdapter2;
import com.norvetra.activity.word.WordActivity;
import com.norvetra.base.app.BaseListFragment;
import com.norvetra.database.MainActivityCache;
import com.norvetra.homework.WMediaWorkActivity;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.notice.FunctionType;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.notice.event.PushMessage;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.service.MusicService;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.audiopaly.MusicPlayer;
import com.norvetra.util.audiopaly.MusicPlayerCallBack;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.ihimee.chs.MusicItem;
import com.ihimee.chs.R;
import com.ihimee.chs.ServicePlayerInterface;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class StudyFragment2 extends BaseListFragment<StudyItem> {

    private Animation operatingAnim;// 旋转动画
    private ImageView imageView;
    private DragLayout playLayout;

    private MusicPlayer mPlayer;

    private RequestCall requestCall;

    private int studyPage = 1;

    private String itemId = "0";
    private String itemType = "0";

    private boolean allowdownload;

    /**
     * Factory that sets the list scope directly on the new instance. An itemId of "0" marks the
     * top-level list, which isFistPage and onPause rely on.
     */
    public static StudyFragment2 getInstance(String type, String id) {
        StudyFragment2 fragment = new StudyFragment2();
        fragment.itemType = type;
        fragment.itemId = id;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding here, before any view exists, gives the service time to connect. mPlayer stays
        // null until onServiceConnected runs, and playAudio and resetAudioAnim both check for
        // that.
        getActivity().bindService(new Intent(getActivity(), MusicService.class),
                connection, Context.BIND_AUTO_CREATE);
        registerReceiver();
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.base_recycler_fragment_study;
    }

    @Override
    protected void initViewWidget() {
        super.initViewWidget();
        playLayout = (DragLayout) findViewId(R.id.music_playing_layout);
        imageView = (ImageView) findViewId(R.id.music_playing_view);
    }

    @Override
    public void onRefresh() {
        // Cancels a request still in flight so a late response for an older page cannot land after
        // the list is reset to page 1.
        if(requestCall != null && adapter.isLoading()) {
            requestCall.cancel();
        }
        super.onRefresh();
        // Resets the page before requesting, so studyListHttpSuccess clears the adapter instead of
        // appending.
        studyPage = 1;
        requestStudyList();
    }

    @Override
    public void onLoadMore() {
        // Skips load-more while a refresh or another load is running, so two responses can never
        // both append the same page.
        if(!adapter.isLoading() && !adapter.isRefreshing()) {
            super.onLoadMore();
            requestStudyList();
        }
    }

    @Override
    public void onComplete() {
        super.onComplete();
        // Clearing requestCall here means onRefresh only cancels a request that is actually
        // outstanding.
        requestCall = null;
        // This checks studyPage as it stands when the request finishes. A successful load may
        // already have moved it past 1.
        if(studyPage == 1 && mRecyclerView!=null) { //滚动至头部
            mRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    protected BaseRecyclerAdapter<StudyItem> initAdapter(List<StudyItem> mItemList) {
        // The top-level list (itemId "0") uses the home selector background and every sub-list
        // uses the plain one.
        int background = isFistPage() ? R.drawable.list_home_selector : R.drawable.list_selector;
        return new StudyListAdapter2(getActivity(), mItemList, background);
    }

    @Override
    public List<StudyItem> getCacheList(){
        // Only the top-level list has a local cache, stored per user name. Sub-lists return null
        // and rely on the network.
        return isFistPage() ? MainActivityCache.getStudylList(getActivity(), getPerson().getUserName()) : null;
    }

    @Override
    protected void initMainData() {
        super.initMainData();
        // Load-more stays off until the first response shows whether a full page came back.
        refreshLayout.setLoadMoreEnable(false);
    }

    /** 请求学习列表数据 */
    @Override
    public void requestHttpData() {
        requestStudyList();
    }

    private IHTTPRefreshListener mIHTTPRefreshListener;

    public void setmIHTTPRefreshListener(IHTTPRefreshListener mIHTTPRefreshListener) {
        this.mIHTTPRefreshListener = mIHTTPRefreshListener;
    }

    private void showLauncherAlert() {
        // isFirstLauncher returns false only on its first visible call, so this alert appears at
        // most once per stored preference.
        if(!isFirstLauncher()) {
            DialogUtil.showSimpleSureDialog(getActivity(), getString(R.string.first_start_alert), getString(R.string.sure_str), null);
        }

    }

    private boolean isFistPage(){
        // An itemId of "0" identifies the root study list.
        return itemId.equals("0");
    }

	/* 成员函数 */

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the floating indicator, because playback may have started or stopped on another
        // screen while this one was paused.
        resetAudioAnim();
        // Download states can change while the fragment is hidden, so rows are redrawn on return.
        adapter.notifyDataSetChanged();
        refreshLayout.setLoadMoreEnable(adapter.isMoreEnable());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the root list so getCacheList can show it at once on the next launch. The
        // adapter's list is copied into a new ArrayList before saving.
        if(itemId.equals("0")) {
            ArrayList<StudyItem> studyItems = new ArrayList<>();
            studyItems.addAll(adapter.getDataList());
            MainActivityCache.saveStudyLocal(getActivity(), getPerson().getUserName(), studyItems);
        }

        if(playLayout.getVisibility() == View.VISIBLE) {
            // Stores the indicator's dragged Y in a shared static so resetAudioAnim in any study
            // fragment restores the same position.
            MusicConstant.floatingViewY = (int) playLayout.getY();
        }
    }

    private void requestStudyList() {
        if(mIHTTPRefreshListener != null) {
            // Lets the host show its own refreshing state before the request goes out.
            mIHTTPRefreshListener.onStartRefresh();
        }
        // Hides the empty view during loading; studyListHttpSuccess shows it again if the list is
        // still empty.
        emptyViewVisiable(false);
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("key", getKey());
        params.put("CurrentPage", String.valueOf(studyPage));
        // The page size of 15 must match the 15 used for the more-enabled check and the page
        // computation in studyListHttpSuccess.
        params.put("PageSize", String.valueOf(15));
        params.put("ItemId", itemId);
        params.put("Type", itemType);
        Helper.log("requestStudyList:"+adapter.getDataList().size());
        String getStudy = "http://api.learnapp.example/api/GetStudyItem_8_0.ashx";
        // The returned call is kept so onRefresh and onDestroy can cancel it.
        requestCall = IhimeeClient.get(getActivity(), getStudy, params, new RequestInterface(){
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                studyListHttpSuccess(jsonObject);
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                // Failure toasts appear only while the fragment is visible, so a background
                // fragment stays silent.
                if(isVisible()) {
                    Helper.toast(getActivity(), errorResponse);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish always ends in onComplete, which clears requestCall and, on page 1,
                // scrolls to the top.
                onComplete();
            }
        });
    }

    /**
     * Parses the page, updates the adapter and the host, then derives the next page number from
     * the adapter size. The last two steps also run when the model check fails.
     */
    private synchronized void studyListHttpSuccess(JSONObject result) {
        StudyItemModel studyModel = ParseJSON.parseStudyList(result);
        if(ParseJSON.baseModel(getActivity(), studyModel)) {
            // A flag of 1 enables the long-press download menu in onItemLongClick.
            allowdownload = studyModel.getAllowDownload() == 1;
            if(mIHTTPRefreshListener != null) {
                int funType = studyModel.getHomeworkType();
                int funTypeBook = studyModel.getAllowShowBook();
                // Maps the server flags to one function type for the host. A positive homework
                // type passes through unchanged. Otherwise the result is 3 when picture books are
                // allowed and 0 when they are not; for example, homework 0 and book 1 give 3.
                if(funType <= 0) {
                    if(funTypeBook > 0) {
                        funType = 3;
                    }else{
                        funType = 0;
                    }
                }
                mIHTTPRefreshListener.onSuccess(funType, studyModel.getAllowDownload() == 1);
            }

            // 列表数据
            ArrayList<StudyItem> list = studyModel.getList();
            // Page 1 replaces the list and later pages append to it.
            if(studyPage==1) adapter.clear(); //第一页清除列表数据
            // A full page of 15 suggests more may follow. A page of 14 or fewer turns load-more
            // off.
            adapter.setMoreEnable(list.size() >= 15);
            adapter.addDataList(list);
            if(studyPage == 1 && mRecyclerView != null) { //滚动至头部
                mRecyclerView.scrollToPosition(0);
            }

            //更新刷新、加载状态
            if(refreshLayout != null) {
                refreshLayout.setLoadMoreEnable(adapter.isMoreEnable());
            }

            // An empty result gets a toast only when visible, and the empty view below covers the
            // rest.
            if(adapter.getDataList().size() == 0 && isVisible()) { //无数据，进行提示
                Helper.toast(getContext(), R.string.no_content);
            }
        }
        //更新emptyView状态
        emptyViewVisiable(adapter.getDataList().size()==0);
        // Ceiling of size / 15 plus one gives the next page. For example, 30 items gives 44/15 =
        // 2, so page 3; 31 items gives page 4; 0 items gives page 1, so an empty list retries from
        // the start.
        studyPage = (adapter.getDataList().size() + 15 - 1) / 15 + 1;
        // The list may have been rebuilt, so the indicator is re-synced after loading.
        resetAudioAnim();
    }


    private void startDownloadItem(final StudyItem item) {
        // The download manager owns the task. This listener only refreshes rows and reports
        // results.
        ItemDownloadManager.getInstance().startDownload(item, new IItemDownloadListener() {

            @Override
            public void onStart(String tagUrl) {
                // Redraws the rows so the item shows its downloading state at once.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(String tagUrl) {
                // Announces completion through NoticeManageCenter with the item attached, for
                // other screens to react.
                Intent intent = new Intent("norvetra.action.download_study_success");
                intent.putExtra("StudyItem", item);
                NoticeManageCenter.getInstance().sendNotice(intent);
            }

            @Override
            public void onFailure(String tagUrl, String errorInfo) {
                // The fragment may be detached by the time a download fails, so the toast needs a
                // live activity.
                if(getActivity() != null) {
                    Helper.toast(getActivity(), errorInfo);
                }
            }

            @Override
            public void onCancel(String tagUrl) {

            }

            @Override
            public void onProgress(String tagUrl, float progress) {

            }
        });
    }

    /**
     * Used by playVideo to find out whether a video is stored locally and where its file is.
     */
    ItemDownloadByMedia media = new ItemDownloadByMedia();

    /**
     * Tracks the bound music service. On connect it registers playerCallBack so every playback
     * change reaches resetAudioAnim.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // serviceConnection is only logged in onDestroy; mPlayer is not cleared here.
            serviceConnection = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceConnection = true;
            // The binder is turned into the service interface and cast to MusicPlayer, which
            // addMusicPlayCallBack needs.
            mPlayer = (MusicPlayer) ServicePlayerInterface.Stub.asInterface(service);
            if(mPlayer == null) {
                Helper.log("////");
                return;
            }
            mPlayer.addMusicPlayCallBack(playerCallBack);
            Helper.log("\\\\");
        }
    };


    /**
     * Asks for confirmation, then starts the download.
     */
    private void showDownloadView(final StudyItem item){
        DialogUtil.showSimpleDialog(getActivity(), getString(R.string.download),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Word and picture-book items get their download URL rebuilt from the user
                        // key, the item id and the device language ("zh" or "en") before
                        // downloading. Other types keep the urlPath the server sent.
                        if (item.getFileType2() == StudyItemType.WORD) {
                            boolean isChinese = Helper.isChinese(getActivity());
                            String url = String.format("http://api.learnapp.example/api/getWordInfo.ashx?key=%1$s&id=%2$s&Lang=%3$s", getKey(), item.getId(), isChinese ? "zh" : "en");
                            item.setUrlPath(url);
                        } else if (item.getFileType2() == StudyItemType.PICTURE_BOOK) {
                            boolean isChinese = Helper.isChinese(getActivity());
                            String url = String.format("http://api.learnapp.example/api/GetDrawBook.ashx?key=%1$s&id=%2$s&Lang=%3$s", getKey(), item.getId(), isChinese ? "zh" : "en");
                            item.setUrlPath(url);
                        }
                        startDownloadItem(item);
                        // Redraws immediately so the row reflects the new download without waiting
                        // for onStart.
                        adapter.notifyDataSetChanged();
                        UMengHelper.studyDownload(getActivity(), item.getFileType2());
                    }
                }
        );
    }

    private void showCancelView(final StudyItem item){
        DialogUtil.showSimpleDialog(getActivity(), getString(R.string.clear_download),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancellation goes through the shared manager, so the row drops its
                        // downloading state on the redraw below.
                        ItemDownloadManager.getInstance().cancel(item);
                        adapter.notifyDataSetChanged();
                    }
                }
        );

    }

    private void showDelView(final StudyItem item){
        DialogUtil.showSimpleDialog(getActivity(), getString(R.string.delete),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the item's record from the per-user database and closes it
                        // before deleting the stored files.
                        StudyCache studyCache = new StudyCache(getActivity(), getPerson().getId());
                        studyCache.delete(item);
                        studyCache.close();
                        ItemDownloadManager.getInstance().deleteResource(item);
                        adapter.notifyDataSetChanged();
                    }
                }
        );
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
        StudyItem item = adapter.getItemByPosition(position);

        StudyItemType type = item.getFileType2();
        if (type == StudyItemType.VIDEO) {
            UMengHelper.studyItem(getActivity(), StudyItemType.VIDEO);
            Helper.log("play video: " + item.getUrlPath());
            studyCount(item.getId());
            // The whole list is passed, but playVideo uses only the tapped item.
            playVideo(item, adapter.getDataList());
        } else if (type == StudyItemType.AUDIO) {
            Helper.log("play music: " + item.getUrlPath());
            // The full list is passed so playAudio can build a playlist of every audio item on
            // screen.
            playAudio(adapter.getDataList(), item);
        } else if (type == StudyItemType.CATEGORY || type == StudyItemType.CLASS) {
            openCategory(item);
        } else if (type == StudyItemType.WEBPAGE) {
            UMengHelper.studyItem(getActivity(), StudyItemType.WEBPAGE);
            studyCount(item.getId());
            playWeb(item);
        } else if (type == StudyItemType.HOMEWORK) {
            openHomework(item);
        } else if (type == StudyItemType.PICTURE_BOOK) {
            UMengHelper.studyItem(getActivity(), StudyItemType.PICTURE_BOOK);
            // A picture book opens from local data only when it already exists. A tap during
            // download offers to cancel, and an undownloaded book offers to download.
            IItemDownload.DownloadState downloadState = ItemDownloadManager.getInstance().getStudyItemState(item);
            if (downloadState == IItemDownload.DownloadState.EXISTS) {
                PictureBook mPictureBook = StudyPictureBookManager.getInstance().getPictureBook(item.getId());
                // The stored book is formatted before the reader activity receives it.
                StudyPictureBookManager.getInstance().formatPictureBook(item.getId(), mPictureBook);
                StudyPictureBookActivity.startStudyPicture(getActivity(), mPictureBook, item.getId(), item.getImageUrl());
            } else if (downloadState == IItemDownload.DownloadState.DOWNLOADING) {
                showCancelView(item);
            } else if (downloadState == IItemDownload.DownloadState.UN_DOWNLOAD) {
                showDownloadView(item);
            }
        } else if (type == StudyItemType.WORD) {
            IItemDownload.DownloadState downloadState = ItemDownloadManager.getInstance().getStudyItemState(item);
            // Words have no cancel option on tap. A word in the downloading state does nothing
            // here.
            if(downloadState == IItemDownload.DownloadState.EXISTS) {
                WordActivity.startWordActivity(getActivity(), item.getId());
            }else if(downloadState == IItemDownload.DownloadState.UN_DOWNLOAD){
                showDownloadView(item);
            }
        }
        // Any tap clears the item's unread badge locally, whatever its type.
        if(item.getNewCount() >0) {
            item.setNewCount(0);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
        StudyItem item = adapter.getItemByPosition(position);
        StudyItemType type = item.getFileType2();
        // Only media, picture-book and word items have downloads to manage.
        boolean isDownloadable = type == StudyItemType.VIDEO || type==StudyItemType.AUDIO ||
                type == StudyItemType.PICTURE_BOOK || type == StudyItemType.WORD;

        // The server-granted flag from the last successful load also gates the menu. Items already
        // downloaded offer delete, active ones cancel, and new ones download.
        if (isDownloadable && allowdownload) {//判断有没有该权限
            IItemDownload.DownloadState downloadState = ItemDownloadManager.getInstance().getStudyItemState(item);
            if (downloadState == IItemDownload.DownloadState.EXISTS) {
                showDelView(item);
            } else if (downloadState == IItemDownload.DownloadState.DOWNLOADING) {
                showCancelView(item);
            } else if (downloadState == IItemDownload.DownloadState.UN_DOWNLOAD) {
                showDownloadView(item);
            }
        }

    }

    private void openHomework(StudyItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("work_id", item.getId());
        bundle.putString("work_title", item.getTitle());
        // The homework screen receives the item id and title through its bundle.
        IntentUtil.start_activity(getActivity(), WMediaWorkActivity.class, bundle);
    }

    private void openCategory(StudyItem item) {
        // Categories and classes open a new list scoped to the tapped item. Its raw file type
        // becomes the child's itemType, so the child requests that item's contents.
        Intent mIntent = new Intent(getActivity(), StudyListActivity.class);
        mIntent.putExtra("itemId", item.getId());
        mIntent.putExtra("Title", item.getTitle());
        mIntent.putExtra("itemType", item.getFileType());

        startActivity(mIntent);
    }

    private void resetAudioAnim() {
        // Player callbacks can arrive before initViewWidget has found the views, so this returns
        // until they exist.
        if(playLayout == null) return;
        // The rotation is loaded once and given a linear interpolator so the disc spins at
        // constant speed without easing on each loop.
        if (operatingAnim == null) {// 设置匀速转动动画
            operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.music_playing_anim);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
        }

        if (mPlayer != null && mPlayer.getPlayerState()) {
            int maxTopMargin = playLayout.getMaxTopMargin();
            Helper.log("maxTopMargin:"+maxTopMargin + ", MusicConstant.floatingViewY:" + MusicConstant.floatingViewY);
            // A saved Y of 0 or less means no position has been stored, so the layout keeps its
            // default place.
            if(MusicConstant.floatingViewY > 0) {
                if(MusicConstant.floatingViewY > maxTopMargin) {
                }
                playLayout.setViewTopMargin(MusicConstant.floatingViewY);
            }
            imageView.startAnimation(operatingAnim);
            playLayout.setVisibility(View.VISIBLE);
            playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the indicator opens the full player screen.
                    IntentUtil.start_activity(getActivity(), MusicPlayActivity.class);
                }
            });
        } else {
            // INVISIBLE rather than GONE hides the indicator while its layout space stays
            // reserved.
            playLayout.setVisibility(View.INVISIBLE);
            imageView.clearAnimation();
        }
    }

    /**
     * Builds a playlist of only the audio items and finds the tapped item's index within it. For
     * example, in [video, audio A, web, audio B], tapping B gives [A, B] and position 1. If the
     * item is not found, position stays 0.
     */
    private void playAudio(List<StudyItem> list, StudyItem item) {
        List<MusicItem> audioList = new ArrayList<>();
        int position = 0;
        StudyItem audioItem;
        MusicItem musicItem;
        for (int index = 0; index < list.size(); index++) {
            audioItem = list.get(index);
            if (audioItem.getFileType2() == StudyItemType.AUDIO) {
                // StudyItem is used directly as a MusicItem, so the playlist holds the same
                // objects as the adapter.
                musicItem = audioItem;
                audioList.add(musicItem);
                if (audioItem.equals(item)) {
                    position = audioList.size() - 1;
                }
            }
        }
        // Until the service has connected, a tap on audio does nothing.
        if (mPlayer != null) {
            mPlayer.resetMediaPlayer(audioList);
            Bundle bundle = new Bundle();
            bundle.putInt("Position", position);
            IntentUtil.start_activity(getActivity(), MusicPlayActivity.class, bundle);
        }
    }


    /** 播放 视频 */
    private void playVideo(StudyItem item, List<StudyItem> itemList) {
        if(TextUtils.isEmpty(item.getUrlPath())) {
            Helper.toast(getActivity(), getString(R.string.video_path_null));
        }else{
            String videoUrl = item.getUrlPath();
            // A downloaded video plays from its local file instead of streaming.
            if(media.alreadyDownload(item)) {
                videoUrl = media.getFilePath(item);
            }
            VideoPlayActivity.startPlayVideo(getActivity(), item.getTitle(), videoUrl, true);
        }
    }

    /** 播放网页 */
    private void playWeb(StudyItem item) {
        Intent mIntent = new Intent(getActivity(), WebActivity.class);
        mIntent.putExtra("Title", item.getTitle());
        mIntent.putExtra("UrlPath", item.getUrlPath());
        // Passes the boolean "function" extra as true to the web screen.
        mIntent.putExtra("function", true);
        startActivity(mIntent);
    }

    /** 学习统计 */
    private void studyCount(String id) {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        params.put("StudyId", id);

        String addStudyStatus = "http://api.learnapp.example/api/AddStudySituation.ashx";
        // The empty RequestInterface ignores the result, so failures here do not reach the user.
        IhimeeClient.get(getActivity(), addStudyStatus, params, new RequestInterface());
    }

    /**
     * 是否首次启动
     */
    private boolean isFirstLauncher() {
        String OPT_ALERT = "comIhimeeStudyAlert";
        // Returning true when not visible stops showLauncherAlert from showing a dialog and leaves
        // the stored flag unchanged.
        if(!isVisible()) return true;
        SharedPreferences share = getActivity().getSharedPreferences("ihimee_share_info", 0);
        // Reads the flag and then sets it to true, so the first visible call returns false and
        // every later call returns true.
        boolean OPEN = share.getBoolean(OPT_ALERT, false);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean(OPT_ALERT, true);
        edit.apply();
        return OPEN;
    }

    /**
     * 播放器状态回调
     */
    private MusicPlayerCallBack playerCallBack = new MusicPlayerCallBack() {
        @Override
        public void onLoading() {

        }

        @Override
        public void onPlay(MusicItem mediaItem) {
            // Every playback state change re-syncs the indicator's visibility and spin.
            resetAudioAnim();
        }

        @Override
        public void onPause(MusicItem item) {
            resetAudioAnim();
        }

        @Override
        public void onStop() {
            resetAudioAnim();
        }

        @Override
        public void onCompletion() {
            resetAudioAnim();
        }

        @Override
        public void onPlayFailed() {
            resetAudioAnim();
        }
    };

    private boolean serviceConnection;
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // Listens for study deletions, to redraw rows, and for new homework, to reload this list
        // when it belongs here.
        filter.addAction("norvetra.action.study_delete_success");
        filter.addAction("norvetra.action.create_homework_success");
        NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver, filter);
        // Registers the onPushEventAccount and onPushMessageStudy subscribers; onDestroy
        // unregisters them.
        EventBus.getDefault().register(this);
    }
    private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {
        @Override
        public void onReceive(Intent intent) {
            if(adapter != null) {
                // A deleted study item only changes its download state, so a redraw is enough.
                if (intent.getAction().equals("norvetra.action.study_delete_success")) {
                    adapter.notifyDataSetChanged();
                }else if(intent.getAction().equals("norvetra.action.create_homework_success")) {
                    int mItemType = intent.getIntExtra("homework_item_type", 0);
                    String mItemID = intent.getStringExtra("homework_item_id");
                    Helper.log("StudyCreatHomework", "mItemType:"+mItemType+", mItemID:"+mItemID
                            +"---- itemId："+itemId + ", itemType:"+itemType);
                    // Reloads only when the homework targets this list. The int extra is compared
                    // to itemType as text, so an extra of 2 matches itemType "2".
                    if(itemId.equals(mItemID) && (itemType.equals(""+mItemType))) {
                        resetData();
                        if(mRecyclerView != null) {
                            // mRecyclerView being set shows the views exist; without them only the
                            // reset above happens.
                            requestStudyList();
                        }
                    }
                }
            }
        }
    };

    /** 重置列表数据 */
    private void resetData() {
        studyPage = 1;
        adapter.clear();
        adapter.setMoreEnable(false);
        if(refreshLayout != null) {
            refreshLayout.setLoadMoreEnable(adapter.isMoreEnable());
        }
        onComplete();
        if(mIHTTPRefreshListener != null){
            mIHTTPRefreshListener.onSuccess(0, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushEventAccount(PushNoticeEvent event) {
        // On an account change the previous user's items are cleared, but no new request is made
        // here.
        if(event.actionType == PushNoticeEvent.ACTION_CHANGE_ACCOUNT) {
            resetData();
            Helper.log("----->onPushEventAccount Study");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushMessageStudy(PushMessage message) {
        int functionType = message.getFunctionID();
        int tabId = message.getTabID();
        String title = message.getTitle();
        message.getWebpage();
        Helper.log("JPush-onPushMessage Study-funType:" + functionType
                + "， tabId：" + tabId + "， title:" + title);
        // Only study-type pushes trigger a request, sent with the current studyPage value.
        if(functionType == FunctionType.Study) {
            requestStudyList();
        }
    }

    @Override
    public void onDestroy() {
        Helper.log("serviceConnection:"+serviceConnection);
        // Teardown mirrors onCreate: unbind, detach the player callback, cancel the pending
        // request and unregister both receivers, all before super.onDestroy.
        if(connection != null) {
            getActivity().unbindService(connection);
        }
        if(mPlayer != null) {
            mPlayer.removeMusicPlayCallBack(playerCallBack);
        }
        if(requestCall!=null) {
            requestCall.cancel();
        }
        NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Host hooks. onStartRefresh fires before each list request, and onSuccess carries the derived
     * function type and the download flag.
     */
    interface IHTTPRefreshListener{
        void onStartRefresh();
        void onSuccess(int funType, boolean downloadable);
    }
}
