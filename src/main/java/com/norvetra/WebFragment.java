/*
 * Hosts an XWalk web view that loads a page with added query parameters and exposes a script
 * bridge through which the page starts native work: picking, cropping or uploading images,
 * scanning codes, payments, media homework, audio recording, evaluation, location, live streaming
 * and room joining. Results go back to the page by loading "javascript:name(args)" URLs, where
 * name is the shared callBackMethod field; each new request overwrites it, so results reach the
 * most recently named function. Local broadcasts are registered in onCreate and unregistered in
 * onDestroy, and main loads the page and registers the room and refresh callbacks. Room join
 * outcomes arrive in callBack and are shown as popups.
 */
package com.norvetra;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duobei.app.CustomizedLiveActivity;
import com.zalnotra.interfaces.JoinmeetingCallBack;
import com.zalnotra.interfaces.MeetingNotify;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.SkinTool;
import com.norvetra.activity.ercode.CaptureActivity;
import com.norvetra.activity.study.StudyListActivity;
import com.norvetra.base.BaseFragment;
import com.norvetra.base.model.BaseModel;
import com.norvetra.homework.WMediaWorkActivity;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.live.LivePlayerUtils;
import com.norvetra.notice.event.LoginEvent;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileUtils;
import com.norvetra.util.Helper;
import com.norvetra.util.PermissionHelper;
import com.norvetra.util.PermissionUtil;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.clip.ClipActivity;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.js.JSCallback;
import com.norvetra.util.js.JSRefreshManager;
import com.norvetra.util.loaction.LocationStatistics;
import com.norvetra.util.pay.PayListener;
import com.norvetra.util.pay.PayUtil;
import com.norvetra.util.pay.WeixinPay;
import com.norvetra.view.INorvetraWebView;
import com.ihimee.chs.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xwalk.core.XWalkHitTestResult;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * Serves as the web page's native side and also as the room client's join-result and
 * meeting-notification listener, registered with RoomClient in main.
 */
@SuppressLint("JavascriptInterface")
public class WebFragment extends BaseFragment implements JoinmeetingCallBack, MeetingNotify {
	/**
	 * Receives credentials that the page passes to the bridge's StartLogin; when no listener is
	 * set, the bridge posts a LoginEvent on EventBus instead.
	 */
	public interface IWebLoginListener {
		void startLogin(String username, String password);
	}

    /**
     * Set only through getInstance and may be null; every use below checks for null first.
     */
    private WebViewListener mWebViewListener;
    private IWebLoginListener mWebLoginListenr;

    /**
     * Host callbacks for page events: load finished with a success flag derived from isError,
     * share text sent by the page, and the page title.
     */
    public interface WebViewListener {
        void onPageFinished(boolean isSuccess);

        void setShareContent(String content);

        void onReceivedTitle(String title);
    }

    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by the page through AllowRefreshPage; pull-to-refresh is enabled only while this is true
     * and the page is scrolled to the top.
     */
    private boolean canRefresh = true;

    /**
     * Action and extra keys of the local broadcast sent by updateNotification; every registered
     * WebFragment, the sender included, receives it and calls the named function in its own page.
     */
    private static final String JS_UPDATE_VALUE = "update_value";
    private static final String JS_UPDATE_VALUE_CALLNAME = "update_callback";
    private static final String JS_UPDATE_VALUE_CALLPARAM = "update_callparam";

    /**
     * Set by onReceivedLoadError and cleared only by pull-to-refresh; while true, titles are not
     * reported, the error view stays up and onPageFinished reports false.
     */
    private boolean isError;
    /**
     * Name of the page function that receives the next native result; bridge calls, the update
     * broadcast and the location and evaluation paths each overwrite it.
     */
    private String callBackMethod;
    /**
     * Global name under which page scripts reach the JSCallback bridge.
     */
    public static final String JS_INTERFACE = "external";
    /**
     * Raw address given to getInstance; formatUrl is applied to it on every load from main or
     * pull-to-refresh, so query parameters are added afresh each time.
     */
    private String webUrl;

    private View mAlertView;
    private ProgressBar progressBar;
    private INorvetraWebView mXWalkView;
    private WebJSRecordLayout jsRecordLayout;
    private WebEvaluatorLayout evaluatorLayout;
    /**
     * Registered with JSRefreshManager in main and removed in onDestroy; the request is handed to
     * handler so the reload runs on the main looper whatever thread calls refresh.
     */
    private JSRefreshManager.WebViewRefresher webViewRefresher = new JSRefreshManager.WebViewRefresher() {
        @Override
        public void refresh(String url) {
            Message msg = new Message();
            msg.obj = url;
            msg.what = REFRESH_LAYOUT;
            handler.sendMessage(msg);
        }
    };

    /**
     * Holds "itemID,itemType" once the page reports a homework result with code 1, for example
     * "A12,3"; stays null until then and is read through getOnlineWorkinfo.
     */
    private String onlineWorkInfo;
    /**
     * Message codes for handler; the two values must differ because handleMessage branches on
     * them.
     */
    private final int REFRESH_LAYOUT = 1;
    private final int SHOW_RECORD_VIEW = 2;
    /**
     * Bound to the main looper so both message kinds touch views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH_LAYOUT) {
                Helper.log("this page receive refresh");
                String url = (String) msg.obj;
                if (url.equals(mXWalkView.getUrl().toLowerCase())) {
                    Helper.log("this page refresh");
                    mXWalkView.loadUrl(url);
                }
            } else if (msg.what == SHOW_RECORD_VIEW) {
                String uploadURL = (String) msg.obj;
                // Shows the recorder with the upload address and the session key from getKey.
                jsRecordLayout.showRecordView(uploadURL, getKey());
            }
        }
    };

    private RelativeLayout re_loading;
    private ImageView loadingImageView;

    /**
     * Stores the listener and address in fields before the fragment is attached; the address is
     * passed through formatUrl only when it is loaded.
     */
    public static WebFragment getInstance(String openUrl, WebViewListener mWebViewListener) {
        WebFragment mFragment = new WebFragment();
        mFragment.mWebViewListener = mWebViewListener;
        mFragment.webUrl = openUrl;
        return mFragment;
    }

    public void setLoginListener(IWebLoginListener listener) {
		mWebLoginListenr = listener;
	}

    /**
     * The receiver is registered here, before any view exists, so broadcasts can arrive before
     * initView; it stays registered until onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerLiveReceiver();
    }

    /**
     * The error view is inflated from its stub at once and hidden, so load-error handling can
     * toggle it without checking for null; initWebView runs last because it looks up views in
     * mView.
     */
    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.webview_layout, container, false);
        progressBar = (ProgressBar) mView.findViewById(R.id.web_progressbar);
        ViewStub mViewStub = (ViewStub) mView.findViewById(R.id.rl_re_load);
        mAlertView = mViewStub.inflate();
        mAlertView.setVisibility(View.GONE);
        re_loading = (RelativeLayout) mView.findViewById(R.id.loading_gif);
        ScreenScale.scaleView(re_loading, "web_activity");
        loadingImageView = (ImageView) re_loading.findViewById(R.id.loadingImageView);
        SkinTool.getmInstance().setLoadingSkin(getActivity(), loadingImageView);
        initWebView();
    }

    /**
     * Pull-to-refresh starts disabled and is enabled only by the scroll listener or
     * AllowRefreshPage; a refresh reloads the formatted original address, not the page currently
     * shown, and clears isError first.
     */
    private void initWebView() {
        refreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.refresh_layout);
        mXWalkView = (INorvetraWebView) mView.findViewById(R.id.web_webview);
        initWebSetting();
        mXWalkView.requestFocus();
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isError = false;
                mXWalkView.loadUrl(formatUrl(webUrl));
                refreshLayout.setRefreshing(false);
            }
        });
        // Tells the refresh layout that the web content can still scroll up, so a downward drag
        // scrolls the page instead of refreshing unless the page is at its top.
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                return mXWalkView.getScrollY() > 0;
            }
        });
        mXWalkView.setOnScrollListener(new INorvetraWebView.IWebScrollListener() {
            @Override
            public void onScrollChanged(int scrollY) {
                // At the top the layout is enabled only if the page allowed refreshing; any other
                // scroll position disables it.
                if (scrollY == 0) {
                    refreshLayout.setEnabled(scrollY == 0 && canRefresh);
                    Log.e("onScrollChanged", "scrollY setEnabled:" + refreshLayout.isEnabled());
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        // Each bridge method either forwards to a helper in this fragment or starts an activity
        // directly; helpers that return results store the page's function name first.
        mXWalkView.addJavascriptInterface(new JSCallback(getActivity()) {

            @Override
            public void setShareContent(String shareContent) {
                if (mWebViewListener != null) {
                    mWebViewListener.setShareContent(shareContent);
                }
            }

            @Override
            public void openDoMediaWork(String title, String workID, String callBackName) {
                doMediaWork(title, workID, callBackName);
            }

            // Clearing imageUploadUrl makes a cropped result come back to the page as base64 text
            // instead of being uploaded.
            @Override
            public void selectImage(String callBackModel, int imageNumber) {
                // 选择图片
                callBackMethod = callBackModel;
                imageUploadUrl = null;
                Helper.log("callBackModel");
                selectPhoto(imageNumber, SELECT_PICTURE);
            }

            @Override
            public void livePlayer(String title, String playUrl, String roomID, int playType) {
                LivePlayerUtils.livePlay(getActivity(), title, playUrl, roomID, playType);
            }

            @Override
            public void livePush(String title, String pushUrl, int videoQuality, String roomID) {
                LivePlayerUtils.livePush(getActivity(), title, pushUrl, videoQuality, roomID);
            }

            @Override
            public void openScanErCode(String callBackMethod, String title) {
                startErcodeActivity(callBackMethod, title);
            }

            @Override
            public void toALipay(String mALipayInfo, String callBackMethod) {
                aLiPayV2(mALipayInfo, callBackMethod);
            }

            @Override
            public void toWeiXinpay(String partnerid, String prepayid, String packageStr, String noncestr, String timestamp, String sign, String callBackMethod) {
                weixinPay(partnerid, prepayid, packageStr, noncestr, timestamp, sign, callBackMethod);
            }

            // Any resultCode other than 1 leaves the previous value in place.
            @Override
            public void onHomeworkResult(String itemID, int itemType, int resultCode) {
                if (resultCode == 1) {
                    onlineWorkInfo = itemID + "," + itemType;
                }
            }

            @Override
            public void onLocation(String callBackMethod) {
                findLocation(callBackMethod);
            }

            @Override
            public void onUploadMediaData(String title, String id, String params, String callBackMethod) {
                uploadMediaData(title, id, params, callBackMethod);
            }

            @Override
            public void onUploadAudio(String uploadURL, String callBackMethod) {
                uploadAudioData(uploadURL, callBackMethod);
            }

            @Override
            public void onUploadImages(String uploadURL, String callBackMethod, int num) {
                uploadPhoto(uploadURL, callBackMethod, num);
            }

            @Override
            public void onPostNotification(String callBackModel, String parms) {
                updateNotification(callBackModel, parms);
            }

            @Override
            public void startAudioEvaluating(String word, String category, String uploadAudioUrl, String callback) {
                requestEvaluatingPermission(word, category, uploadAudioUrl, callback);
            }

            @Override
            public void joinVelmeRen(String roomID, String userName, String userCode) {
                requestTalCloudPermission(roomID, userName, userCode);
            }

            @Override
            public void ShowStudyItem(String id, int itemType, String title) {
                Log.e("ShowStudyItem", "id:" + id + "  itemType:" + itemType + ", title:" + title);
                StudyListActivity.openActivity(getActivity(), id, itemType, title);
            }

            // Only the username is logged; the password goes straight to the listener or the
            // event.
            @Override
            public void StartLogin(String username, String password) {
                Log.i("StartLogin", "username:" + username);
                if (getActivity() != null) {
					if (mWebLoginListenr != null) {
						mWebLoginListenr.startLogin(username, password);
					} else {
						// 未设置登录监听时通过 EventBus 通知登录
                    	EventBus.getDefault().post(new LoginEvent(username, password));
					}
                }
            }

            // The change is posted to the refresh layout so it runs on that view's UI thread; any
            // type other than "1" disables refreshing.
            @Override
            public void AllowRefreshPage(final String type) {
                Log.e("AllowRefreshPage", "type1:" + type);
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        canRefresh = type.equals("1");
                        refreshLayout.setEnabled(canRefresh);
                        Log.e("AllowRefreshPage", "type2:" + type + " isEnabled:" + refreshLayout.isEnabled() + " " + canRefresh);
                    }
                });
            }

            @Override
			public void joinDuobeiCloud(String url, String nickName) {
                Log.e("joinDuobeiCloud", "joinDuobeiCloud:" + url + ", " + nickName);
                CustomizedLiveActivity.startCustomizedActivity(getActivity(), url, nickName);
			}
		}, JS_INTERFACE);
        // Resource callbacks drive the progress bar, the error view and the isError flag that the
        // title and finish callbacks consult.
        mXWalkView.setResourceClient(new XWalkResourceClient(mXWalkView) {

            @Override
            public void onLoadStarted(XWalkView view, String url) {
                super.onLoadStarted(view, url);
                mAlertView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFinished(XWalkView view, String url) {
                // The host hears false for any finish that follows a load error, including the
                // blank page loaded after it.
                super.onLoadFinished(view, url);
                if (mWebViewListener != null) {
                    mWebViewListener.onPageFinished(!isError);
                }
                if (!isError) mAlertView.setVisibility(View.GONE);
            }

            @Override
            public void onProgressChanged(XWalkView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.setProgress(progress);
                // The bar is shown while progress is below 100 and hidden, keeping its space, once
                // it reaches 100.
                if (progress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            // tel: links open the dialer and are consumed by returning true; every other address
            // gets the base class's decision.
            @Override
            public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                boolean result = true;
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }

            @Override
            public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
                callback.onReceiveValue(false);
                super.onReceivedSslError(view, callback, error);
            }

            @Override
            public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
                // Shows the error view, sets isError, then loads about:blank so the failed page is
                // not left on screen.
                super.onReceivedLoadError(view, errorCode, description, failingUrl);
                mAlertView.setVisibility(View.VISIBLE);
                isError = true;
                view.loadUrl("about:blank");
            }
        });

        mXWalkView.setUIClient(new XWalkUIClient(mXWalkView) {
            @Override
            public void onReceivedTitle(XWalkView view, String title) {
                super.onReceivedTitle(view, title);
                if (!isError) {
                    if (mWebViewListener != null) {
                        String s = title.toLowerCase().contains("key=") ? "" : title;
                        mWebViewListener.onReceivedTitle(s);
                    }
                }
            }
        });

        mXWalkView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only image hits open the save dialog; returning false lets the view's default
                // long-press handling continue.
                XWalkHitTestResult htr = mXWalkView.getHitTestResult();

                if (htr.getType() == XWalkHitTestResult.type.IMAGE_TYPE) {
                    String url = htr.getExtra();
                    DialogUtil.showSavePhoto(getActivity(), url);
                }
                return false;
            }
        });
    }

    /**
     * Turns on script, DOM storage, database, file access and zoom for the page; where a setting
     * is applied twice the later call wins, so overview mode ends up true.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSetting() {
        mXWalkView.setZOrderOnTop(false);
        XWalkSettings webs = mXWalkView.getSettings();
        webs.setJavaScriptEnabled(true);
        // 设置缓存模式
        webs.setCacheMode(XWalkSettings.LOAD_DEFAULT);
        webs.setDomStorageEnabled(true);
        webs.setDatabaseEnabled(true);
        webs.setAllowFileAccess(true);

        webs.setSupportZoom(true);

        webs.setBuiltInZoomControls(true);

        webs.setLoadWithOverviewMode(false);

        webs.setJavaScriptCanOpenWindowsAutomatically(true);

        webs.setLoadWithOverviewMode(true);
        webs.setDomStorageEnabled(true);
        webs.setUseWideViewPort(true);
//视频播放设置
	webs.setMediaPlaybackRequiresUserGesture(false);
	webs.setSupportSpatialNavigation(true);
	webs.setAllowFileAccessFromFileURLs(true);
	webs.setLayoutAlgorithm(XWalkSettings.LayoutAlgorithm.NORMAL);
	webs.setUseWideViewPort(true);

        mXWalkView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mXWalkView.setHorizontalScrollBarEnabled(false);

        //比较耗电，但是能提高效率
        mXWalkView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
    }

    /**
     * Puts the web view's surface above the window and makes the window translucent, so a page
     * with a transparent background can show what lies behind it.
     */
    public void setZorderOnTop(Activity activity) {
        mXWalkView.setZOrderOnTop(true);
        activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Loads the formatted address, then registers this fragment for room join results and
     * notifications and adds the page refresher; onDestroy removes the refresher.
     */
    @Override
    protected void main() {
        mXWalkView.loadUrl(formatUrl(webUrl));
        Helper.log(formatUrl(webUrl));
        RoomClient.getInstance().regiestInterface(this, this);
        JSRefreshManager.getInstance().addWatcher(webViewRefresher);
    }

    /**
     * Runs the page's global GetShareContent function by loading a javascript: URL.
     */
    public void shareJS() {
        mXWalkView.loadUrl("javascript:GetShareContent()");
    }

    /*----------支付宝支付--------*/
    private void aLiPayV2(String olderInfo, String callBackMethod) {
        this.callBackMethod = callBackMethod;

        PayUtil payUtil = new PayUtil();
        payUtil.payALi(getActivity(), olderInfo, new PayListener() {
            @Override
            public void paySuccess(String paySuccessInfo, String successCode) {
                aLiPayCallBack(paySuccessInfo, successCode);
            }

            @Override
            public void payFailed(String payFailed) {
                aLiPayCallBack("", payFailed);
            }
        });

    }

    //支付宝支付回调
    private void aLiPayCallBack(String paySuccessInfo, String payCode) {
        refershWebViewByJS(paySuccessInfo, payCode);
    }

    /*----------微信支付--------*/
    private void weixinPay(String partnerid,//商家向财付通申请的商家id
                           String prepayid,//预支付订单
                           String packageStr,//商家根据财付通文档填写的数据和签名
                           String noncestr,//随机串，防重发
                           String timestamp,//时间戳，防重发
                           String sign,//商家根据微信开放平台文档对数据做的签名
                           String callBackMethod) {
        this.callBackMethod = callBackMethod;
        WeixinPay mWeixinPay = new WeixinPay(getActivity());
        mWeixinPay.pay(getActivity(), partnerid, prepayid, packageStr, noncestr, timestamp, sign);
    }

    /**
     * A visible recorder counts as something to go back from, so goBack can close it; without a
     * web view the answer is false.
     */
    public boolean canGoBack() {
        if (jsRecordLayout != null && jsRecordLayout.getVisibility() == View.VISIBLE) {
            return true;
        }

        if (mXWalkView == null) {
            return false;
        }

        return mXWalkView.getNavigationHistory().canGoBack();
    }

    @Override
    public void onPause() {
        super.onPause();
        //关闭语音录制功能
        if (jsRecordLayout != null && jsRecordLayout.getVisibility() == View.VISIBLE) {
            jsRecordLayout.onPause();
        }
    }

    /**
     * Closes a visible recorder and cancels the evaluator whenever it exists, then steps back one
     * history entry if the web view has one.
     */
    public void goBack() {
        if (jsRecordLayout != null && jsRecordLayout.getVisibility() == View.VISIBLE) {
            jsRecordLayout.closeRecordFuncation();
        }

        if (evaluatorLayout != null) {
            evaluatorLayout.cancelEvaluator();
        }

        if (mXWalkView != null && mXWalkView.getNavigationHistory().canGoBack()) {
            if (mXWalkView.getNavigationHistory().canGoBack()) {
                mXWalkView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
            }
        }
    }

    /**
     * Loads the address exactly as given, without formatUrl.
     */
    public void loadUrl(String urlPath) {
        if (mXWalkView != null) {
            mXWalkView.loadUrl(urlPath);
        }
    }

    /**
     * Reloads the current address as it stands, keeping whatever query the page already has.
     */
    public void refresh() {
        if (mXWalkView != null) {
            mXWalkView.loadUrl(mXWalkView.getUrl());
        }
    }

    /*选择图片回调*/
    private void setSelectImageJS(String base64Str) {
        Helper.log("setSelectImageJS:" + callBackMethod);
        mXWalkView.loadUrl("javascript:" + callBackMethod + "('" + base64Str + "')");
    }

    /**
     * Builds a call with every argument quoted; backslashes are doubled before quotes are escaped,
     * because the reverse order would double the backslash added for each quote. For example ("1",
     * "it's") gives javascript:cb('1','it\'s'). A null argument becomes 'null' and no arguments
     * give cb(). Nothing runs when callBackMethod is empty, and its value is read when the posted
     * task runs, not when it is scheduled.
     */
    private void refershWebViewByJS(final String... arguments) {
        if (!TextUtils.isEmpty(callBackMethod)) {
            mXWalkView.post(new Runnable() {
                @Override
                public void run() {
                    StringBuilder param = new StringBuilder();
                    for (String tempP : arguments) {
                        param.append("'").append(String.valueOf(tempP).replace("\\", "\\\\").replace("'", "\\'")).append("'").append(",");
                    }

                    if (param.toString().endsWith(",")) {
                        param.deleteCharAt(param.length() - 1);
                    }

                    String jsStr = "javascript:" + callBackMethod + "(" + param.toString() + ")";
                    Helper.log("CallBackSuccessInfo jsStr:" + jsStr);
                    mXWalkView.loadUrl(jsStr);
                }
            });
        }
    }

    /*-------------- 扫描二维码 -----------------*/
    private static final int ERCODE_REQUEST = 105;

    /**
     * Stores the page function that will receive the scanned text and opens the scanner with the
     * given title.
     */
    private void startErcodeActivity(String jsmethod, String title) {
        callBackMethod = jsmethod;
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        intent.putExtra("scan_title", title);
        startActivityForResult(intent, ERCODE_REQUEST);
    }

    private void startErcodeResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String ercodeResult = data.getStringExtra("scan_result");
            // 扫描内容放入 JS 字符串前先转义
            if (ercodeResult != null) {
                ercodeResult = ercodeResult.replace("\\", "\\\\").replace("'", "\\'");
            }
            // If the scanner returns no text, the concatenation puts the word null between the
            // quotes.
            mXWalkView.loadUrl("javascript:" + callBackMethod + "('" + ercodeResult + "')");
        }
    }

    /*-------------- 作业 -----------------*/
    private static final int DO_HOMEWORK = 104;

    /**
     * Opens the media work screen; a finished work is reported to the page as (workID, "0").
     */
    private void doMediaWork(String title, String workID, String callBackMethod) {
        this.callBackMethod = callBackMethod;
        Intent intent = new Intent(getActivity(), WMediaWorkActivity.class);
        intent.putExtra("work_title", title);
        intent.putExtra("work_id", workID);
        startActivityForResult(intent, DO_HOMEWORK);
    }

    /**
     * Only a non-empty work_id is reported; a cancelled or empty result leaves the page
     * uninformed.
     */
    private void doMediaWorkResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String workID = data.getStringExtra("work_id");
            if (!TextUtils.isEmpty(workID)) {
                refershWebViewByJS(workID, "0");
            }
        }
    }

    private static final int UPLOAD_MEDIA_DATA = 106;

    /**
     * Uses the same work screen as doMediaWork with an extra media_param, under its own request
     * code so the result is routed to onUploadMediaDataResult.
     */
    private void uploadMediaData(String title, String id, String params, String callBackMethod) {
        this.callBackMethod = callBackMethod;
        Intent intent = new Intent(getActivity(), WMediaWorkActivity.class);
        intent.putExtra("work_title", title);
        intent.putExtra("work_id", id);
        intent.putExtra("media_param", params);
        startActivityForResult(intent, UPLOAD_MEDIA_DATA);
    }

    private void onUploadMediaDataResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String mediaID = data.getStringExtra("work_id");
            String mediaParam = data.getStringExtra("media_param");
            // Both values must be non-empty before the page is called with (mediaID, mediaParam).
            if (!TextUtils.isEmpty(mediaID) && !TextUtils.isEmpty(mediaParam)) {
                refershWebViewByJS(mediaID, mediaParam);
            }
        }
    }

    /**
     * The recorder view is looked up once and reused, but its listener is replaced on each call so
     * results go to this request; success sends ("1", duration, json) and clearing sends ("0", "",
     * "").
     */
    private void uploadAudioData(String uploadURL, String callBackMethod) {
        this.callBackMethod = callBackMethod;

        if (jsRecordLayout == null) {
            jsRecordLayout = (WebJSRecordLayout) mView.findViewById(R.id.js_record_layout);
        }
        jsRecordLayout.setOnRecordListener(new WebJSRecordLayout.WebJSRecordListener() {
            @Override
            public void onRecordSuccess(String duration, String jsonStr) {
                refershWebViewByJS("1", duration, jsonStr);
            }

            @Override
            public void onRecordClear() {
                refershWebViewByJS("0", "", "");
            }
        });
        showRecordView(uploadURL);
    }

    //录音上传
    private void showRecordView(String audioUploadURL) {
        Message message = new Message();
        message.what = SHOW_RECORD_VIEW;
        message.obj = audioUploadURL;
        handler.sendMessage(message);
    }

    /**
     * Upload target for images; a non-empty value makes a cropped image be uploaded, while null,
     * as set by selectImage, returns it to the page as base64.
     */
    String imageUploadUrl;
    int maxImageNum;
    private static final int UPLOAD_PICTURE_CROP = 108;

    /**
     * A count of zero or less picks a single image for square cropping before upload; a positive
     * count picks up to that many and uploads them uncropped.
     */
    private void uploadPhoto(String imageUrl, String callBackMethod, int num) {
        imageUploadUrl = imageUrl;
        this.callBackMethod = callBackMethod;
        maxImageNum = num;

        if (num <= 0) {//裁剪
            selectPhoto(1, UPLOAD_PICTURE_CROP);
        } else {//上传多张照片
            selectPhoto(num, UPDATA_PICTURE);
        }
    }

    private static final int SELECT_PICTURE = 102;
    private static final int UPDATA_PICTURE = 107;

    /**
     * Opens the picker with the maximum selection passed as "MaxNumber"; the result returns
     * through onActivityResult under the given request code.
     */
    private void selectPhoto(int maxNumber, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("MaxNumber", maxNumber);
        intent.setClass(getActivity(), SelectPhotoActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Turns the picked items into file paths, then branches on the request: upload all, crop the
     * first, or hand them to selectImageProcess for the page.
     */
    private void selectPhotoResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<FileItem> mFileList = data.getParcelableArrayListExtra("select_images");
            ArrayList<String> selectImages = new ArrayList<>(mFileList.size());
            for (FileItem fileItem : mFileList) {
                selectImages.add(fileItem.getPath());
            }
            if (requestCode == UPDATA_PICTURE) {
                requestUploadImage(selectImages);
            } else if (requestCode == UPLOAD_PICTURE_CROP) {
                startPhotoZoom(selectImages.get(0));
            } else {
                selectImageProcess(selectImages);
            }
        }
    }

    /**
     * Several images are each encoded and joined with "|", skipping unreadable files, e.g.
     * "data:...A|data:...B"; if none can be read the page gets nothing and a toast is shown. A
     * single non-empty file goes to cropping, and an empty list does nothing.
     */
    private void selectImageProcess(ArrayList<String> selectImages) {
        if (selectImages.size() > 1) {
            StringBuilder sb = new StringBuilder();
            for (String path : selectImages) {
                String imageBase64 = getImageBase64(path);
                if (imageBase64 != null) {
                    sb.append(imageBase64).append("|");
                }
            }
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);
                setSelectImageJS(sb.toString());
            } else {
                Helper.toast(getActivity(), getString(R.string.image_invalid));
            }
        } else if (selectImages.size() == 1) {
            //需要缩放
            File file = new File(selectImages.get(0));
            if (file.length() > 0) {
                startPhotoZoom(selectImages.get(0));
            } else {
                Helper.toast(getActivity(), getString(R.string.image_invalid));
            }
        }
    }

    private static final int PICTURE_CROP = 103;

    /**
     * Scales the chosen file into a new temporary file and opens the cropper on that copy in
     * square mode; the result returns under PICTURE_CROP.
     */
    private void startPhotoZoom(String filePath) {
        String imagePath = Helper.getTempImagePath();
        ScalePhoto.scalePhoto(filePath, imagePath);
        Intent intent = new Intent(getActivity(), ClipActivity.class);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("crop_mode", ClipActivity.CropMode.SQUARE);
        startActivityForResult(intent, PICTURE_CROP);
    }

    /**
     * The cropped file is either uploaded to imageUploadUrl or sent to the page as base64,
     * depending on whether an upload address is set.
     */
    private void photoZoomResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String resultPath = data.getStringExtra("resultImagePath");
            if (!TextUtils.isEmpty(imageUploadUrl)) {
                ArrayList<String> selectImages = new ArrayList<>();
                selectImages.add(resultPath);
                requestUploadImage(selectImages);
            } else {
                String imageBase64 = getImageBase64(resultPath);
                if (imageBase64 != null) {
                    setSelectImageJS(imageBase64);
                } else {
                    Helper.toast(getActivity(), getString(R.string.image_invalid));
                }
            }
        }
    }

    /**
     * Returns a data URL naming image/png whatever the file's format, or null when the file cannot
     * be read; NO_WRAP keeps line breaks out of the text, since they would break the quoted script
     * string.
     */
    private String getImageBase64(String filePath) {
        byte[] bytes = FileUtils.fileToByteArray(new File(filePath));
        if (bytes != null) {
            return "data:image/png;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
        return null;
    }

    private String formatUrl(String urlStr) {
        boolean s = Helper.isChinese(getContext());
        try {
            URL mUrl = new URL(urlStr);
            String query = mUrl.getQuery();
            if (TextUtils.isEmpty(query)) {
                StringBuilder webUrl = new StringBuilder(urlStr)
                        .append("?")
                        .append("key=").append(getKey()).append("&")
                        .append("core=").append(getString(R.string.platform_versions_str)).append("&")
                        .append("clienttype=").append(0).append("&")
                        .append("lang=").append(s ? "zh" : "en");
                urlStr = webUrl.toString();
            } else {
                Uri tempUri = Uri.parse(urlStr.toLowerCase());
                String key = tempUri.getQueryParameter("key");
                String clienttype = tempUri.getQueryParameter("clienttype");
                String lang = tempUri.getQueryParameter("lang");
                String core = tempUri.getQueryParameter("core");
                StringBuilder webUrl = new StringBuilder(urlStr);

                // An existing key is kept unless it is the placeholder; both branches need a
                // non-empty session key, so the equals call never sees a null key.
                if (TextUtils.isEmpty(key) && !TextUtils.isEmpty(getKey())) {
                    webUrl.append("&")
                            .append("key=").append(getKey());
                } else if (!TextUtils.isEmpty(getKey()) && key.equals("[norvetra-key]")) {
                    // Replaces the placeholder in any letter case; quoteReplacement stops "$" or
                    // "\" in the key being read as group references.
                    String tempUrl = webUrl.toString().replaceAll("(?i)" + Pattern.quote("[NORVETRA-KEY]"), Matcher.quoteReplacement(getKey()));
                    webUrl.delete(0, webUrl.length());
                    webUrl.append(tempUrl);
                }

                if (TextUtils.isEmpty(core)) {
                    webUrl.append("&core=").append(getString(R.string.platform_versions_str));
                }

                if (TextUtils.isEmpty(clienttype)) {
                    webUrl.append("&").append("clienttype=").append(0);
                }

                if (TextUtils.isEmpty(lang)) {
                    webUrl.append("&").append("lang=").append(s ? "zh" : "en");
                }
                urlStr = webUrl.toString();
            }


        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return urlStr;
    }

    public String getOnlineWorkinfo() {
        return onlineWorkInfo;
    }

    /**
     * Each image is scaled into its own temporary file and sent as PicFile1, PicFile2 and so on,
     * with Key and PhotoNum; if any scaling step throws, nothing is sent and no progress dialog
     * appears.
     */
    private void requestUploadImage(ArrayList<String> images) {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        params.put("PhotoNum", images.size() + "");
        try {
            for (int i = 0; i < images.size(); i++) {
                String imagePath = Helper.getTempImagePath();
                ScalePhoto.scalePhoto(images.get(i), imagePath);
                params.put("PicFile" + (i + 1), new File(imagePath));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Helper.toast(getActivity(), "图片资源已经被删除，无法完成上传");
            return;
        }

        showCustomDialog("正在上传");
        // The progress dialog opened above is closed in onFinish, after either the success or the
        // failure callback.
        IhimeeClient.post(getContext(), imageUploadUrl, params, new RequestInterface() {
            @Override
            public void onProgress(int percent) {
                super.onProgress(percent);
                Helper.log("onProgress:" + percent);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                uploadImageSuccess(jsonObject);
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                Helper.toast(getContext(), errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                removeCustomDialog();
            }
        });
    }

    /**
     * Only a response that passes the base validation reaches the page, as ("1", full JSON text);
     * otherwise a toast shows "Error".
     */
    private void uploadImageSuccess(JSONObject jsonObject) {
        BaseModel mBaseModel = ParseJSON.baseValidate(jsonObject);
        if (ParseJSON.baseModel(getContext(), mBaseModel)) {
            refershWebViewByJS("1", jsonObject.toString());
        } else {
            Helper.toast(getContext(), "Error");
        }
    }

    /**
     * Every result code is passed on; each handler checks for RESULT_OK before reading the intent,
     * so a cancelled activity with no data returns nothing to the page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_PICTURE:
            case UPDATA_PICTURE:
            case UPLOAD_PICTURE_CROP:
                selectPhotoResult(requestCode, resultCode, data);
                break;
            case PICTURE_CROP:
                photoZoomResult(resultCode, data);
                break;
            case DO_HOMEWORK:
                doMediaWorkResult(resultCode, data);
                break;
            case ERCODE_REQUEST:
                startErcodeResult(resultCode, data);
                break;
            case UPLOAD_MEDIA_DATA:
                onUploadMediaDataResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    /*--------------------更新通知消息---------------*/
    private void updateNotification(String callBack, String param) {
        Intent intent = new Intent(JS_UPDATE_VALUE);
        intent.putExtra(JS_UPDATE_VALUE_CALLNAME, callBack);
        intent.putExtra(JS_UPDATE_VALUE_CALLPARAM, param);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Runs for each registered action. STOP_LIVE sends ("2", "", roomID) to the page; PAY_FINISH
     * sends ("", code) through the same path as the other payment, or shows a toast when no code
     * is present; JS_UPDATE_VALUE first replaces callBackMethod with the broadcast's name, then
     * sends its parameter.
     */
    private BroadcastReceiver liveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LivePlayerUtils.STOP_LIVE)) {
                String roomID = intent.getStringExtra(LivePlayerUtils.ROOM_ID);
                livePushState(2, "", roomID);
            } else if (intent.getAction().equals(LivePlayerUtils.START_LIVE)) {
                intent.getStringExtra(LivePlayerUtils.ROOM_ID);
            } else if (intent.getAction().equals(WeixinPay.PAY_FINISH)) {
                String resultCode = intent.getStringExtra(WeixinPay.PAY_CODE);
                if (!TextUtils.isEmpty(resultCode)) {
                    aLiPayCallBack("", resultCode);
                } else {
                    Helper.toast(context, "Param Error " + resultCode);
                }
            } else if (intent.getAction().equals(JS_UPDATE_VALUE)) {
                String callBack = intent.getStringExtra(JS_UPDATE_VALUE_CALLNAME);
                String param = intent.getStringExtra(JS_UPDATE_VALUE_CALLPARAM);
                callBackMethod = callBack;
                refershWebViewByJS(param);
            }
        }
    };

    /**
     * Sends state, live ID and room ID to the current page function, e.g. (2, "", "r1") gives
     * cb('2','','r1').
     */
    private void livePushState(int state, String liveID, String roomID) {
        refershWebViewByJS(String.valueOf(state), liveID, roomID);
    }

    /**
     * The same receiver is registered under two filters; one unregisterReceiver call in onDestroy
     * removes both.
     */
    private void registerLiveReceiver() {
        IntentFilter intentFilter = new IntentFilter(LivePlayerUtils.START_LIVE);
        intentFilter.addAction(LivePlayerUtils.STOP_LIVE);
        intentFilter.addAction(WeixinPay.PAY_FINISH);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(liveReceiver, intentFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(liveReceiver, new IntentFilter(JS_UPDATE_VALUE));
    }

    /**
     * Each outcome sends four arguments: a status of "1", "0" or "-1", a message, then the fixed
     * values "1" and "a".
     */
    WebEvaluatorLayout.IEvaluatorListener mWebIEvaluatorListener = new WebEvaluatorLayout.IEvaluatorListener() {
        @Override
        public void onEvaluatorSuccess(String infoMessage) {
            refershWebViewByJS("1", infoMessage, "1", "a");
        }

        @Override
        public void onEvaluatorFailed(String errorMessage) {
            refershWebViewByJS("0", errorMessage, "1", "a");
        }

        @Override
        public void onEvaluatorCancel() {
            refershWebViewByJS("-1", "取消评测", "1", "a");
        }
    };

    /**
     * Asks for camera and audio recording permission; evaluation starts only on acceptance, and a
     * denial sends nothing to the page.
     */
    private void requestEvaluatingPermission(final String word, final String category, final String uploadAudioUrl, final String callback) {
        PermissionHelper.with()
                .setAcceptListener(new PermissionHelper.PermissionListener() {
                    @Override
                    public void onPermissionAccept() {
                        startEvaluatingJS(word, category, uploadAudioUrl, callback);
                    }
                }).request(this, getString(R.string.permission_record), Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Stores the page function first so the listener's results reach it; the evaluator view is
     * looked up once and its listener reset on each call, and showing it is posted to the view's
     * UI thread.
     */
    private void startEvaluatingJS(String word, String category, String uploadAudioUrl, String callback) {
        callBackMethod = callback;
        if (evaluatorLayout == null) {
            evaluatorLayout = (WebEvaluatorLayout) mView.findViewById(R.id.js_evaluator_layout);
        }
        evaluatorLayout.initEvaluator(mWebIEvaluatorListener);
        evaluatorLayout.startEvaluating(category, word);
        evaluatorLayout.post(new Runnable() {
            @Override
            public void run() {
                evaluatorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private boolean isDiaShow;

    /**
     * Removes the refresher and unregisters the receiver; the web view is destroyed and its field
     * cleared only when the activity is finishing, otherwise it is left intact.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        JSRefreshManager.getInstance().removeWatcher(webViewRefresher);
        //解除注册
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(liveReceiver);
            if (getActivity().isFinishing()) {
                mXWalkView.removeAllViews();
                mXWalkView.onDestroy();
                mXWalkView = null;
            }
        }

    }

    /**
     * With location services off, a dialog offers the settings screen, which sends nothing to the
     * page, or cancel, which sends "1"; with them on, the permission check follows.
     */
    private void findLocation(final String callBackMethod) {
        this.callBackMethod = callBackMethod;
        boolean gpsVisble = LocationStatistics.gPSIsOPen(getContext());
        if (!gpsVisble) {
            PermissionUtil.showLocationPermissionDialog(getActivity(), getString(R.string.permission_location_gps_tips), new DialogUtil.AlertDialogListener() {
                @Override
                public void onSureClick() {
                    PermissionUtil.openLocationServiceSettings(getContext());
                }

                @Override
                public void onClearClick() {
                    refershWebViewByJS(String.valueOf(1));
                }
            });
        } else {
            checkLocation();
        }
    }

    /**
     * On acceptance the location helper reports a state that is passed to the page; on denial the
     * page receives "2".
     */
    void checkLocation() {
        PermissionHelper.with()
                .setAcceptListener(new PermissionHelper.PermissionListener() {
                    @Override
                    public void onPermissionAccept() {
                        LocationStatistics.statistics(application, new LocationStatistics.ILocationListener() {
                            @Override
                            public void locationType(int state) {
                                refershWebViewByJS(String.valueOf(state));
                            }
                        });
                    }
                }).setDeniedListener(new PermissionHelper.PermissionDeniedListener() {
            @Override
            public void onPermissionDenied() {
                refershWebViewByJS(String.valueOf(2));
            }
        }).request(this, getString(skin.support.R.string.app_name), Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * userCode is parsed before any prompt, so non-numeric text throws NumberFormatException
     * there; the room is joined only once audio, camera and storage permissions are accepted.
     */
    private void requestTalCloudPermission(final String roomID, final String nickName, final String userCode) {
        final int mUserCode = Integer.valueOf(userCode);
        PermissionHelper.with()
                .setAcceptListener(new PermissionHelper.PermissionListener() {
                    @Override
                    public void onPermissionAccept() {
                        joinVelmeRen(roomID, nickName, mUserCode);
                    }
                }).request(this, getString(R.string.permission_velmeren), Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    /**
     * Kept after joinVelmeRen so the password popup can add "password" to the same map and join
     * again with it.
     */
    private String meetingid;
    private Map<String, Object> map = null;

    /**
     * Builds the join parameters from the room ID, nickname and role; the outcome arrives later in
     * callBack.
     */
    private void joinVelmeRen(String roomID, String nickName, int userCode) {
        meetingid = roomID;
        map = new HashMap<>();
        map.put("host", RoomClient.webServer);
        map.put("port", 80);
        map.put("serial", meetingid);
        map.put("nickname", nickName);
        map.put("clientType", "2");
        map.put("servername", "");
        map.put("userrole", userCode);
        RoomClient.getInstance().joinRoom(getActivity(), map);
    }

    /**
     * Hides the loading overlay that the password popup may have shown.
     */
    @Override
    public void onStop() {
        super.onStop();
        re_loading.setVisibility(View.GONE);
    }

    /**
     * A code of 100 only hides the loading overlay. Codes 4008, 4012 and 4110 open the password
     * popup, with type 1 showing the error icon and red text and type 0 hiding the icon. Other
     * listed codes show their own message; -1, 3, 11 and 1502 show the network message, and any
     * other code shows that message with the code appended, e.g. 42 gives "...(42)". The overlay
     * is hidden after every code, including 0.
     */
    @Override
    public void callBack(int nRet) {
        if (nRet != 0) {

            if (nRet == 100) {
                if (re_loading != null) {
                    re_loading.setVisibility(View.GONE);
                }

            } else if (nRet == 101) {
                errorTipDialog(getActivity(), getString(com.zalnotra.R.string.checkmeeting_error_5005));

            } else if (nRet == 4008) {//房间需要密码，且密码错误
                inputMeetingPassward(getActivity(), com.zalnotra.R.string.checkmeeting_error_4008, meetingid, 1);

            } else if (nRet == 4110) {//房间密码未初始化，则提示设置密码
                inputMeetingPassward(getActivity(), com.zalnotra.R.string.checkmeeting_error_4110, meetingid, 0);

            } else if (nRet == 4007) {
                errorTipDialog(getActivity(), getString(com.zalnotra.R.string.checkmeeting_error_4007));

            } else if (nRet == 3001) {
                errorTipDialog(getActivity(), getString(com.zalnotra.R.string.checkmeeting_error_3001));

            } else if (nRet == 3002) {
                errorTipDialog(getActivity(), getString(com.zalnotra.R.string.checkmeeting_error_3002));

            } else if (nRet == 3003) {
                errorTipDialog(getActivity(), getString(com.zalnotra.R.string.checkmeeting_error_3003));

            } else if (nRet == 4109) {
                errorTipDialog(getActivity(), getString(com.zalnotra.R.string.checkmeeting_error_4109));

            } else if (nRet == 4103) {
                errorTipDialog(getActivity(), getString(com.zalnotra.R.string.checkmeeting_error_4103));

            } else if (nRet == 4012) {
                inputMeetingPassward(getActivity(), com.zalnotra.R.string.checkmeeting_error_4008, meetingid, 1);

            } else if (nRet == -1 || nRet == 3 || nRet == 11 || nRet == 1502) {
                errorTipDialog(getActivity(), getString(com.zalnotra.R.string.WaitingForNetwork));

            } else {
                errorTipDialog(getActivity(), getString(com.zalnotra.R.string.WaitingForNetwork) + "(" + nRet + ")");
            }
        }
        if (re_loading != null) {
            re_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a toast only for the repeat and chairman kick-out codes; any other code is ignored.
     */
    @Override
    public void onKickOut(int res) {
        if (res == RoomVariable.Kickout_Repeat) {
            Toast.makeText(getActivity(), getString(R.string.kick_out_tip), Toast.LENGTH_LONG).show();
        }
        if (res == RoomVariable.Kickout_ChairmanKickout) {
            Toast.makeText(getActivity(), getString(R.string.chairman_kick_out), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onWarning(int id) {

    }

    @Override
    public void onClassBegin() {
        Toast.makeText(getActivity(), getString(R.string.class_started), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClassDismiss() {
        Toast.makeText(getActivity(), getString(R.string.class_closeed), Toast.LENGTH_LONG).show();
    }

    /**
     * Builds a 300 by 240 dp popup. The checkbox switches the numeric field between masked and
     * plain text and keeps the cursor at the end. Confirming with an empty field shows a toast and
     * leaves the popup open; otherwise the loading overlay is shown, the password is added to the
     * stored join map and the room is joined again. The window is dimmed to 0.4 while the popup is
     * open and restored to full opacity on dismiss.
     */
    public void inputMeetingPassward(Activity activity, int nTipID, final String mid, final int type) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.tk_meeting_password, null);
        final PopupWindow error_popupWindow = new PopupWindow(activity);
        error_popupWindow.setWidth(KeyBoardUtil.dp2px(getActivity(), 300));
        error_popupWindow.setHeight(KeyBoardUtil.dp2px(getActivity(), 240));
        final EditText etpsd = (EditText) contentView.findViewById(R.id.et_psd);

        TextView tv_room_need_pwd = (TextView) contentView.findViewById(com.zalnotra.R.id.tv_room_need_pwd);
        ImageView icon_error = (ImageView) contentView.findViewById(R.id.icon_error);
        final CheckBox cb_control_pwd = (CheckBox) contentView.findViewById(R.id.cb_control_pwd);
        cb_control_pwd.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //改为密码类型输入
                    etpsd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etpsd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    etpsd.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etpsd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                etpsd.setSelection(etpsd.getEditableText().length());
            }
        });


        tv_room_need_pwd.setText(getString(nTipID));
        if (type == 0) {
            icon_error.setVisibility(View.GONE);
        } else if (type == 1) {
            icon_error.setVisibility(View.VISIBLE);
            tv_room_need_pwd.setTextColor(0xffff0000);
        }
        contentView.findViewById(R.id.iv_close_popup).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (error_popupWindow != null) {
                    error_popupWindow.dismiss();
                    isDiaShow = false;
                }
            }
        });
        contentView.findViewById(R.id.room_needs_pwd_ok).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {
                String meetingpwd = etpsd.getText().toString();
                if (TextUtils.isEmpty(meetingpwd)) {
                    Helper.toast(getActivity(), getString(R.string.password_not_empty));
                } else {
                    SkinTool.getmInstance().setLoadingSkin(getContext(), loadingImageView);
                    re_loading.setVisibility(View.VISIBLE);
                    if (map != null) {
                        map.put("password", meetingpwd);
                        RoomClient.getInstance().joinRoom(getActivity(), map);
                        KeyBoardUtil.hideKeyBoard(getActivity(), etpsd);
                    }
                    error_popupWindow.dismiss();
                    isDiaShow = false;
                }
            }
        });
        error_popupWindow.setContentView(contentView);
        error_popupWindow.setFocusable(true);
        error_popupWindow.setTouchable(true);
        error_popupWindow.setOutsideTouchable(false);
        error_popupWindow.setBackgroundDrawable(new BitmapDrawable());
        error_popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        isDiaShow = true;
        error_popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        final android.view.WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);
        error_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    private PopupWindow error_tip_popupWindow;

    /**
     * Shows a message only when the activity exists and is neither finishing nor destroyed, and no
     * tip popup is currently showing; a second error arriving meanwhile is dropped. The popup
     * object is created once and reused with new content each time.
     */
    public void errorTipDialog(Activity activity, String errorTip) {
        boolean res = true;
        if (activity == null) {
            res = false;
        } else if (!activity.isFinishing() && !activity.isDestroyed()) {
            res = true;
        } else {
            res = false;
        }
        if (res && (error_tip_popupWindow == null || !error_tip_popupWindow.isShowing())) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.tk_layout_login_error_dialog, null);
            if (error_tip_popupWindow == null) {
                error_tip_popupWindow = new PopupWindow(activity);
            }
            error_tip_popupWindow.setWidth(KeyBoardUtil.dp2px(getContext(), 300));
            error_tip_popupWindow.setHeight(KeyBoardUtil.dp2px(getContext(), 150));
            final EditText text = (EditText) contentView.findViewById(R.id.et_psd);
            TextView tv_room_need_pwd = (TextView) contentView.findViewById(com.zalnotra.R.id.tv_room_need_pwd);

            tv_room_need_pwd.setText(errorTip);
            contentView.findViewById(R.id.room_needs_pwd_ok).setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View arg0) {
                    error_tip_popupWindow.dismiss();
                    isDiaShow = false;
                }
            });
            error_tip_popupWindow.setContentView(contentView);
            error_tip_popupWindow.setFocusable(true);
            error_tip_popupWindow.setTouchable(true);
            error_tip_popupWindow.setOutsideTouchable(false);
            error_tip_popupWindow.setBackgroundDrawable(new BitmapDrawable());
            error_tip_popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            isDiaShow = true;
            error_tip_popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
            // Dims the window while the tip is shown; the dismiss listener restores full opacity.
            final android.view.WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 0.4f;
            getActivity().getWindow().setAttributes(lp);
            error_tip_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }
            });
        }
    }
}
