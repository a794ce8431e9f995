/*
 * Splash screen that decides how the app starts: after the storage permission check and a
 * two-second pause, a first launch goes to the guide screen, while later launches log in to the
 * server and then either show a cached advertisement with a countdown or go straight on.
 * Advertisement state lives in AppConfigUtil keys (advSwitch, imagePath, linkUrl) that each launch
 * reads and then refreshes from the network for the next launch, so the ad shown is one downloaded
 * on an earlier launch. Every path ends in allowEnterMain, which opens the login screen or
 * MainActivity, and onActivityResult resumes the flow when the guide or login screen returns.
 */
package com.norvetra;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.BasePath;
import com.norvetra.base.model.BaseModel;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.LoginHelper;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.login.model.LoginModel;
import com.norvetra.service.NorvetraPush;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.LanguageUtil;
import com.norvetra.util.download.INorvetraDownload;
import com.norvetra.util.download.INorvetraDownloadListener;
import com.ihimee.chs.R;

import java.io.File;

import org.json.JSONObject;

public class LogoActivity extends BaseActivity {
    private ImageView adView;
    private TextView skipADView;
    /**
     * Push data from the launching intent, forwarded to MainActivity under the same key; it is
     * null when the intent carried none.
     */
    private Bundle pushBundle;
    /**
     * Request codes that let onActivityResult tell the login screen's result from the guide
     * screen's.
     */
    private static final int START_LOGIN = 100;
    private static final int START_WELCOME = 101;

    /**
     * Counts down four seconds in one-second ticks while the ad shows; finishing enters the app
     * with no link, the same as pressing skip.
     */
    private CountDownTimer adTimer = new CountDownTimer(4000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time, so with 3999 ms left the label shows 3s.
            long second = millisUntilFinished / 1000;
            skipADView.setText(second +"s | " + "跳过");
        }
        @Override
        public void onFinish() {
            allowEnterMain("");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_logo);
        pushBundle = getIntent().getBundleExtra("push_bundle");

        LanguageUtil languageUtil = new LanguageUtil();
        languageUtil.initAppLanguage(this);

        // When the ONLY_IMAGE resource flag is true the logo image and app title stay hidden.
        boolean isOnlyImage = getResources().getBoolean(R.bool.ONLY_IMAGE);
        if(!isOnlyImage){
            initLogoImageView();
        }

        adView = (ImageView) findViewById(R.id.logo_ad_view);
        skipADView = (TextView) findViewById(R.id.skip_ad_view);
        skipADView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is cancelled first so its onFinish cannot call allowEnterMain a second
                // time.
                adTimer.cancel();
                allowEnterMain("");
            }
        });
        // On API 21 and up the layout extends behind transparent status and navigation bars; API
        // 19 and 20 get translucent bars through window flags, and older versions keep the default
        // bars.
        if(Build.VERSION.SDK_INT >= 21){
            Window w = getWindow();
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            //设置虚拟导航栏背景透明
            w.setNavigationBarColor(Color.TRANSPARENT);
            w.setStatusBarColor(Color.TRANSPARENT);
        }else if(Build.VERSION.SDK_INT >= 19){
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | localLayoutParams.flags);
            getWindow().setAttributes(localLayoutParams);
        }
        NorvetraPush.getInstance().stopPush(this);
    }

    @Override
    protected void main() {
    }

    @Override
    public void checkStoragePermission() {
        super.checkStoragePermission();
        // Runs the startup flow two seconds after the base class's permission check; the finishing
        // and destroyed test stops a closed splash from starting login or opening screens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isFinishing() && !isDestroyed()){
                    initConfigData();
                }
            }
        },2000);
    }

    //绑定标题
    private void initLogoTitle(){
        String appName = AppConfigUtil.getAppName(LogoActivity.this);
        // The font is loaded from assets on each call, so the file name must match an asset
        // bundled with the app.
        Typeface bdZoongyi = Typeface.createFromAsset(getAssets(), "BDZongYi.TTF");
        TextView logoTitle = (TextView) findViewById(R.id.logo_title_view);
        logoTitle.setVisibility(View.VISIBLE);
        logoTitle.setTypeface(bdZoongyi);
        logoTitle.setText(appName);
    }
    //绑定图标
    private void initLogoImageView(){
        ImageView imageView = (ImageView) findViewById(R.id.logo_image_view);
        imageView.setVisibility(View.VISIBLE);
        String logoImage = AppConfigUtil.getLogoImage(LogoActivity.this);
        initLogoTitle();
        // With no configured logo image the launcher icon is shown instead.
        if(TextUtils.isEmpty(logoImage)){
            NorvetraImageLoader.getInstance().load(getBaseContext(), R.mipmap.ic_launcher, imageView);
        }else{
            NorvetraImageLoader.getInstance().load(getBaseContext(), logoImage, imageView);
        }
    }

    private void initConfigData(){
        boolean isAppFirstState = Helper.getAppFirstState(this);
        // If the guide screen returns RESULT_OK, onActivityResult calls this method again and the
        // check repeats with whatever state Helper then reports.
        if (isAppFirstState) {
            NorvetraPush.getInstance().stopPush(getApplicationContext());
            IntentUtil.start_activity(this, BaseGuidancePageActivity.class, START_WELCOME);
        } else {
            // Login failure does not block startup: both outcomes continue to the ad step.
            LoginHelper.loginServer(getApplication(), new LoginHelper.LoginListener() {
                @Override
                public void onSuccess(LoginModel loginModel) {
                    loadADInfo();
                }

                @Override
                public void onError(String message) {
                    loadADInfo();
                }
            });
        }
    }

    private void loadADInfo(){
        // The switch is read before the request is sent, so this launch's decision rests on the
        // flag and file saved by an earlier launch and the request only refreshes them for the
        // next one. Example: a first run with no stored image enters the app at once, while its
        // response downloads an image that the following launch can show.
        boolean isAdvSwitch = advertiseSwitch();
        requestADHttp();
        if (isAdvSwitch) {
            loadADView();
        } else {
            allowEnterMain("");
        }
    }
    //加载广告http
    private void requestADHttp() {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("ClientType", String.valueOf(0));
        params.put("Version", Helper.getVersionName(this));
        params.put("oid", getString(R.string.app_old));

        // The response arrives asynchronously; on code 1 it starts downloading the ad image and
        // turns the switch on, otherwise it turns the switch off, so the next launch shows no ad
        // even if an old image file remains.
        IhimeeClient.get(LogoActivity.this, "https://mapi.sample.example/api/getAdvertisementInfo.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject responseObj) {
                super.onSuccess(statusCode, responseObj);
                Helper.log("onSuccess:" + responseObj);
                BaseModel baseModel = ParseJSON.baseValidate(responseObj);
                if(baseModel != null && baseModel.getCode() == 1){
                    JSONObject _Result = responseObj.optJSONObject("Result");
                    String imageUrl = _Result.optString("ImageUrl");
                    String targetUrl = _Result.optString("TargetUrl");
                    downloadImage(imageUrl, targetUrl);
                    //广告开关
                    advertiseSwitch(true);
                }else {
                    advertiseSwitch(false);
                }
            }
        });
    }

    //是否开启广告
    private boolean advertiseSwitch() {
        // An ad is shown only when the stored switch is on and the file at the stored image path
        // still exists.
        String imagePath = getImagePath();
        File file = new File(imagePath);
        return AppConfigUtil.getKey(this, "advSwitch", false) && file.exists();
    }
    //广告开关
    private void advertiseSwitch(boolean isOpen) {
        AppConfigUtil.setKey(getApplicationContext(), "advSwitch", isOpen);
    }
    //广告dataMap
    private void putAdvertiseInfo(String filePath, String targetUrl) {
        AppConfigUtil.setKey(getApplicationContext(), "imagePath", filePath);
        AppConfigUtil.setKey(getApplicationContext(), "linkUrl", targetUrl);
    }
    //广告imagePath
    private String getImagePath() {
        return AppConfigUtil.getKey(this, "imagePath");
    }
    //广告linkUrl
    private String getLinkUrl() {
        return AppConfigUtil.getKey(this, "linkUrl");
    }

    private String getAdvertise(String imageUrl){
        // The file name comes from the URL's hash code, so the same URL always maps to the same
        // file and a new download replaces it; a negative hash gives names such as .ad_-123.png.
        return BasePath.CACHE_PATH + ".ad_" + imageUrl.hashCode() + ".png";
    }

    private void downloadImage(final String url, final String linkUrl) {
        final String mFilePath = getAdvertise(url);
        // Path and link are saved only after the download succeeds, so the stored pair always
        // points at a completed file; a failed download leaves the previous entries in place.
        INorvetraDownload.getInstance().download(url, mFilePath, new INorvetraDownloadListener() {
            @Override
            public void onSuccess(String filePath) {
                super.onSuccess(filePath);
                putAdvertiseInfo(filePath, linkUrl);
                Helper.log("INorvetraDownload:" + filePath);
            }
        });
    }
    private void loadADView() {
        String imagePath = getImagePath();
        // An empty stored path means there is no ad to show, so the app is entered directly.
        if (TextUtils.isEmpty(imagePath)) {
            allowEnterMain("");
        } else {
            skipADView.setVisibility(View.VISIBLE);
            adView.setVisibility(View.VISIBLE);
            // Clicking the ad enters the app with its link only when a link is stored; with none,
            // clicks are ignored and the countdown keeps running.
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String linkUrl = getLinkUrl();
                    if(!TextUtils.isEmpty(linkUrl)){
                        adTimer.cancel();
                        allowEnterMain(linkUrl);
                    }
                }
            });
            // Skipped once the activity is destroyed, so no timer or image load starts for a
            // closed screen.
            if(!isDestroyed()){
                adTimer.start();
                NorvetraImageLoader.getInstance().load(getBaseContext(), imagePath, adView);
            }
        }
    }

    private void allowEnterMain(String linkUrl) {
        final boolean isMustLogin = getResources().getBoolean(R.bool.MUST_LOGIN);
        Helper.log("Logo-AD-allowEnterMain mustLogin:" + isMustLogin + " isLogin():" + isLogin() +", " +linkUrl);
        // Login is forced only when the MUST_LOGIN flag is set and no user is logged in; the login
        // result comes back through START_LOGIN, and the ad link is not carried over to it.
        if (!isLogin() && isMustLogin) {
            LoginHelper.startLogin(LogoActivity.this, START_LOGIN, false);
        } else {
            startMainActivity(linkUrl);
        }
    }

    private void startMainActivity() {
        startMainActivity("");
    }
    private void startMainActivity(String linkUrl) {
        // The splash always finishes, but MainActivity starts only if this activity is not already
        // finishing, so reaching here a second time opens no second MainActivity.
        if(!isFinishing()){
            Bundle bundle = new Bundle();
            bundle.putBundle("push_bundle", pushBundle);
            // The ad_web_url key is present only for a non-empty link.
            if(!TextUtils.isEmpty(linkUrl)){
                bundle.putString("ad_web_url", linkUrl);
            }
            IntentUtil.start_activity(this, MainActivity.class, bundle);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, including cancelling login or the guide screen, closes the splash
        // screen.
        if(requestCode == START_LOGIN && resultCode == RESULT_OK){
            startMainActivity();
        }else if(requestCode == START_WELCOME && resultCode == RESULT_OK){
            initConfigData();
        }else{
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops a pending onFinish from opening screens after destruction,
        // and the client cancels requests tied to this activity.
        adTimer.cancel();
        IhimeeClient.cancel(LogoActivity.this);
    }

}
