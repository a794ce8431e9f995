/*
 * Builds the home tab: a swipe-to-refresh page with a banner pager, a rotating line of push texts
 * and a grid of function shortcuts that ends in an add item (id 200). main() loads the visible
 * functions from FuncationCache and then requests the home-page JSON. homePageListSuccess passes
 * the parsed KHomeModel to the banner pager, merges server last-ids and links into the local grid
 * items, and restarts the push-text timer. The same request reruns on pull-to-refresh and on two
 * kinds of PushNoticeEvent. Grid taps open the function screens, and results from the function
 * manager and the QR scanner come back in onActivityResult.
 */
package com.norvetra.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.WebActivity;
import com.norvetra.WebActivity2;
import com.norvetra.activity.ercode.CaptureActivity;
import com.norvetra.activity.ercode.QRCodeResultActivity;
import com.norvetra.activity.followme.FollowMeActivity;
import com.norvetra.activity.havefun.HaveFunActivity;
import com.norvetra.activity.moments.MomentsActivity;
import com.norvetra.activity.news.NewsActivity;
import com.norvetra.activity.story.StoryActivity;
import com.norvetra.base.BaseFragment;
import com.norvetra.base.FunctionCode;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.view.NonScrollableGridView;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.util.view.VpSwipeRefreshLayout;
import com.ihimee.chs.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class KHomeFragment extends BaseFragment {

    /**
     * Request code for the function manager screen; onActivityResult rebuilds the grid only for
     * this code with RESULT_OK.
     */
    private static final int FUN_MANAGER = 100;
    /**
     * Request code for the QR scanner, whose result carries the decoded text under "scan_result".
     */
    private static final int SCAN_REQUEST = 101;

    private VpSwipeRefreshLayout scrollView;
    private TopBar mTopBar;

    // 推送信息、UI界面
    private TextView pushNoticeView;
    private LinearLayout pushNoticLayout;
    /**
     * Created in main() before the first request, because homePageListSuccess cancels it
     * unconditionally.
     */
    CustomTimer pushNoteTime;// 对应推送部分,切换推送通知的计数器

    // 功能列表,UI界面
    private NonScrollableGridView functionGridView;
    /**
     * Shared by the grid adapter, the merge in homePageListSuccess and the click handlers, so grid
     * positions index straight into it; onActivityResult refills it in place rather than replacing
     * it.
     */
    private ArrayList<KFunctionItem> functionList;
    private KFunctionGridAdapter mFunctionAdapter;

    // 广告控件
    private CoverViewPager coverPager;
    /**
     * Replaced on each successful response; the timer callback indexes into it, so the timer is
     * cancelled before a new list is stored.
     */
    private ArrayList<KMessageItem> pushNoticeList;
    /**
     * Link for the WEB_SITE function, taken from the last successful response; it is null until
     * one arrives.
     */
    private String webUrl;

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_school, container, false);
        scrollView = (VpSwipeRefreshLayout) mView.findViewById(R.id.refresh_layout);
        mTopBar = (TopBar) mView.findViewById(R.id.k_home_topbar);

        pushNoticeView = (TextView) mView.findViewById(R.id.push_message);
        pushNoticLayout = (LinearLayout) mView.findViewById(R.id.push_layout);

        functionGridView = (NonScrollableGridView) mView.findViewById(R.id.function_gridview);
        functionGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去除GridView的黄色高亮

        // 当然GridView的间隔从DP转像素
        int width = DeviceUtil.getDisplayWidth(getActivity());
        int height = Helper.dip2px(getActivity(), 66.0f);
        // Four 66dp cells with five equal gaps fill the screen width. For example, a width of 1080
        // px at density 3 gives 198 px cells and (1080 - 792) / 5 = 57 px gaps, truncated by
        // integer division.
        int pad = (width - height * 4) / 5;
        functionGridView.setHorizontalSpacing(pad);
        functionGridView.setVerticalSpacing(pad);
        // The top padding is half a gap, so with 57 px gaps the grid is padded 57, 28, 57, 57
        // (left, top, right, bottom).
        functionGridView.setPadding(pad, pad / 2, pad, pad);

        coverPager = (CoverViewPager) mView.findViewById(R.id.cover_vPager);

        // 监听
        initListener();

        // 设置背景图的高
        ImageView imageView = (ImageView) mView.findViewById(R.id.work_bg_view);
        // The background height is its width divided by a fixed ratio, rounded up;
        // homePageListSuccess repeats this with the measured page width.
        int w = imageView.getMeasuredWidth();
        float scale = 2.132013f;
        float h = w / scale;
        imageView.getLayoutParams().height = (int) Math.ceil((double) h);
    }

    private void initListener() {
        // PushNote的View响应
        pushNoticeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // 功能按钮OnClick
        functionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly into functionList because the adapter was built over
                // that list.
                startFunctionActivity(position);
            }
        });

        // 长按只消费事件，不做处理
        functionGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return true;
            }
        });

        scrollView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Reloads the whole page; the request's onFinish stops the refresh spinner.
                requestHomePageList();
            }
        });

        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {

            }

            @Override
            public void rightBtnClick() {
                // The right top-bar button opens the QR scanner for a result.
                startScanActivity();
            }
        });
    }

    @Override
    protected void main() {
        // 计数器初始化
        pushNoteTime = new CustomTimer(pushNoteHandler);

        // 功能列表显示
        functionList = FuncationCache.getVisibleFunList(getActivity());
        // The add item (id 200) is appended after the visible functions; onActivityResult appends
        // it the same way after a rebuild.
        functionList.add(new KFunctionItem(200, R.drawable.fun_icon_plus));
        mFunctionAdapter = new KFunctionGridAdapter(functionList);
        functionGridView.setAdapter(mFunctionAdapter);

        // 注册事件
        registerReceiver();

        // The dialog stays up until the request's onFinish removes it.
        showCustomDialog();

        //请求数据
        requestHomePageList();
    }

    /**
     * 启动功能页面
     *
     * @param position 对应着FunctionItem
     */
    private void startFunctionActivity(int position) {
        KFunctionItem item = functionList.get(position);

        Activity mActivity = getActivity();
        Intent intent = new Intent();
        // Each function id picks a target screen. The two web-based functions pass their
        // server-provided link and their title. WEB_SITE uses webUrl with the app name as title.
        // An unknown id sets the intent to null, so nothing is launched or saved.
        switch (item.getId()) {
            case FunctionCode.FUN_ADD:
                intent.setClass(mActivity, FunctionManagerActivity.class);
                break;
            case FunctionCode.HAVE_FUN:
                intent.setClass(mActivity, HaveFunActivity.class);
                break;
            case FunctionCode.PICTURE_BOOK:
            case FunctionCode.CLASSROME:
                intent.setClass(mActivity, WebActivity.class);
                intent.putExtra("UrlPath", item.getUrlPath());
                intent.putExtra("Title", item.getTitle());
                // 功能模块不需要显示分享的UI
                intent.putExtra("share", false);
                break;
            case FunctionCode.FOLLOW_ME:
                intent.setClass(mActivity, FollowMeActivity.class);
                break;
            case FunctionCode.NEWS:
                intent.setClass(mActivity, NewsActivity.class);
                break;
            case FunctionCode.MOMENTS:
                intent.setClass(mActivity, MomentsActivity.class);
                break;
            case FunctionCode.AUDIO_STORY:
                intent.setClass(mActivity, StoryActivity.class);
                break;
            case FunctionCode.WEB_SITE:
                intent.setClass(mActivity, WebActivity.class);
                intent.putExtra("UrlPath", webUrl);
                intent.putExtra("Title", mActivity.getString(skin.support.R.string.app_name));
                intent.putExtra("share", false);
                break;
            default:
                intent = null;
                break;
        }

        if (intent != null) {
            //功能管理项启动返回结果，不再跳转
            if (item.getId() == 200) {
                startActivityForResult(intent, FUN_MANAGER);
            } else {
                startActivity(intent);
            }

            //将已读标示设置为最新ID，并刷新适配器
            FuncationCache.saveLastId(getActivity(), item.getId(), item.getLastId());
            mFunctionAdapter.notifyDataSetChanged();
        }
    }

    private void funOperateFromHomeScreen(final int position) {
        final KFunctionItem item = functionList.get(position);
        // The add item cannot be removed; any other item asks for confirmation first.
        if (item.getId() != 200) {
            DialogUtil.showSureDialog(getActivity(), getString(R.string.function_del_from_homescreen),
                    new DialogUtil.AlertDialogListener() {
                        @Override
                        public void onSureClick() {
                            //将此应用从首页置为不可见、从功能列表中删除
                            FuncationCache.setFunctionVisible(getActivity(), item.getId(), false);
                            // The cache change covers later loads of the visible list, and the
                            // removal here updates the grid now.
                            functionList.remove(position);
                            mFunctionAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onClearClick() {

                        }
                    });
        }
    }

    /**
     * 功能里的code值，以逗号分隔
     */
    private String getFunctionsCode() {
        // Joins the ids in list order, so ids 3, 5 and 200 give "3,5,200"; a null or empty list
        // gives an empty string.
        StringBuilder sb = new StringBuilder();
        if (functionList == null)
            return sb.toString();
        int listSize = functionList.size();
        for (int i = 0; i < listSize; i++) {
            KFunctionItem item = functionList.get(i);
            sb.append(item.getId());
            if (i != listSize - 1) {
                sb.append(",");
            }

        }
        return sb.toString();
    }


    // --------------------- 请求 --------------------------
    private void requestHomePageList() {
        String funCode = getFunctionsCode();
        if (TextUtils.isEmpty(funCode)) {
        }

        IhimeeHttpParams params = new IhimeeHttpParams();
        // Key is sent only when getKey() is non-empty; Oid and Version are always sent.
        params.put("Oid", getString(R.string.app_old));
        if (!TextUtils.isEmpty(getKey())) {
            params.put("Key", getKey() + "");
        }
        params.put("Version", Helper.getVersionName(getActivity()));

        IhimeeClient.get(getActivity(), "http://mapi.homeapp.example/api/homePage_8_0.ashx", params,
                new RequestInterface() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject jsonObject) {
                        super.onSuccess(statusCode, jsonObject);
                        homePageListSuccess(jsonObject);
                    }

                    @Override
                    public void onFailure(String errorResponse) {
                        super.onFailure(errorResponse);
                        // On failure only a toast is shown, and the previous banners, push texts
                        // and grid values stay on screen.
                        Helper.toast(getActivity(), R.string.network_data_no);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Clears both the initial loading dialog and the pull-to-refresh spinner,
                        // whichever of them started this request.
                        removeCustomDialog();
                        scrollView.setRefreshing(false);
                    }
                });
    }

    private void homePageListSuccess(JSONObject jsonObject) {
        KHomeModel baseModel = KHomeParse.parseHomeItem(jsonObject);
        // Nothing on the page changes unless ParseJSON.baseModel accepts the parsed model.
        if (ParseJSON.baseModel(getActivity(), baseModel)) {
            webUrl = baseModel.getWebUrl();

            // 广告条
            coverPager.setItemList(baseModel.getCoverList(), new CoverViewPager.CoverItemOnClick() {
                @Override
                public void onClick(KMessageItem item) {
                    Intent mIntent = new Intent(getActivity(), WebActivity2.class);
                    mIntent.putExtra("ShareTitle", getString(skin.support.R.string.app_name));
                    mIntent.putExtra("ShareContent", item.getTitle());
                    mIntent.putExtra("UrlPath", item.getUrl());
                    startActivity(mIntent);
                }
            });
            coverPager.startCoverPageTimer();

            // 功能Item的赋值(新更新的数据的补充到本地)
            ArrayList<KFunctionItem> funList = baseModel.getFunctionList();
            // For each local item, a server entry with the same id overwrites its last id and
            // link. Local items with no match keep their values, and server entries with no local
            // item are ignored. For example, local ids 3 and 200 with server ids 3 and 7 update
            // only item 3.
            for (int i = 0; i < functionList.size(); i++) {
                KFunctionItem item = functionList.get(i);
                for (int j = 0; j < funList.size(); j++) {
                    KFunctionItem mItem = funList.get(j);
                    if (item.getId() == mItem.getId()) {
                        item.setLastId(mItem.getLastId());
                        item.setUrlPath(mItem.getUrlPath());
                    }
                }
            }
            mFunctionAdapter.notifyDataSetChanged();

            // 推送处理
            pushNoteTime.cancelTimer();// 倒计时停止,放在对应的数组赋值前面
            pushNoticeList = baseModel.getPushNoticeList();
            // A single text is shown without rotation; the timer runs only for two or more texts,
            // and an empty list hides the bar.
            if (pushNoticeList.size() > 0) {
                pushNoticLayout.setVisibility(View.VISIBLE);
                pushNoticeView.setText(pushNoticeList.get(0).getTitle());
                if (pushNoticeList.size() > 1) {
                    pushNoteTime.setTag("pushNote");
                    // Passes the list size to the timer, whose callback indexes pushNoticeList by
                    // the position it reports.
                    pushNoteTime.startTimer(pushNoticeList.size(), 5000L, 5000L);
                }
            } else {
                pushNoticLayout.setVisibility(View.GONE);
            }

            // 调整背景图的尺寸
            int sWidth = functionGridView.getPaddingLeft() + functionGridView.getPaddingRight();
            ImageView imageView = (ImageView) mView.findViewById(R.id.work_bg_view);
            int w = mView.getMeasuredWidth() - sWidth;
            float scale = 2.132013f;
            float h = w / scale;
            imageView.getLayoutParams().height = (int) Math.ceil((double) h);
            imageView.getLayoutParams().width = (int) Math.ceil((double) w);
        }
    }

    // --------------------- 计数器 --------------------------
    CustomTimer.CustomTimerHandler pushNoteHandler = new CustomTimer.CustomTimerHandler() {

        @Override
        public void timeResult(int currentPosition) {
            // A timer tick can arrive after the fragment has left its activity, so the callback
            // stops here rather than load animations without a context.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            final Animation animIn = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in);
            Animation animOut = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_out);

            // item is final so the animation listener can read it after the out animation ends.
            final KMessageItem item = pushNoticeList.get(currentPosition);
            animIn.setDuration(300L);
            animOut.setDuration(200L);
            animOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The text is swapped only after the 200 ms out animation ends, and the 300 ms
                    // in animation then shows the new text.
                    pushNoticeView.setText(item.getTitle());
                    pushNoticeView.startAnimation(animIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            pushNoticeView.startAnimation(animOut);
        }
    };

    // ---------------------事件部分（推送部分）--------------------------
    private void registerReceiver() {
        // 注册事件
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushEventAccount(PushNoticeEvent event) {

        // Only account changes and tab-message events reload the page; other action types are
        // ignored. The subscriber runs on the main thread, so the reload starts there.
        if (event.actionType == PushNoticeEvent.ACTION_CHANGE_ACCOUNT || event.actionType == PushNoticeEvent.ACTION_GET_TAB_MESSAGE) {
            requestHomePageList();
            Helper.log("----->onPushEventAccount KBaseMain " + event.actionType);
        }
    }

    private void startScanActivity() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, SCAN_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FUN_MANAGER && resultCode == Activity.RESULT_OK) {
            //在功能管理层修改了可见的功能列表，所以这里收到回调需要重建功能列表并更新到数据源，并刷新GridView
            ArrayList<KFunctionItem> mfunctionList = FuncationCache.getVisibleFunList(getActivity());
            KFunctionItem addFunItem = new KFunctionItem(200, R.drawable.fun_icon_plus);
            mfunctionList.add(addFunItem);
            functionList.clear();
            functionList.addAll(mfunctionList);
            mFunctionAdapter.notifyDataSetChanged();
        } else if (requestCode == SCAN_REQUEST && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("scan_result");
            Helper.log("findQRcodeResult:" + result);

            // A web link opens in whatever app handles ACTION_VIEW for the URI; any other text
            // goes to QRCodeResultActivity under the same "scan_result" key.
            if (result.startsWith("http://") || result.startsWith("https://")) {
                Uri uri = Uri.parse(result);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), QRCodeResultActivity.class);
                intent.putExtra("scan_result", result);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering and cancelling both timers stops event and timer callbacks from reaching a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        if (pushNoteTime != null) {
            pushNoteTime.cancelTimer();
        }
        if (coverPager != null) {
            coverPager.cancelCoverPageTimer();
        }
        super.onDestroy();
    }
}
