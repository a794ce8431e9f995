package com.norvetra.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.norvetra.activity.study.StudyListActivity;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.live.RecorderActivity;
import com.norvetra.login.database.LoginCache;
import com.ihimee.chs.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import org.robolectric.shadows.ShadowWebView;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.AppHost;
import com.norvetra.AppStartTest;
import com.norvetra.MyApplication;
import com.norvetra.WebActivity;
import com.norvetra.WebActivity2;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.activity.ercode.CaptureActivity;
import com.norvetra.activity.picturebook.ShadowMicRecorder;
import com.norvetra.homework.WMediaWorkActivity;
import com.norvetra.util.clip.ClipActivity;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.js.JSCallback;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The web pages (WebActivity + WebFragment over the server stand-in's pages) and the JavaScript
 * bridge ("external") the pages call: each call as a page makes it, the screen it starts, and the
 * answer that comes back to the page's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    /** Logs in, starts the app and opens the server's page as the app's own openWebPage does. */
    static Activity openPage(String path, boolean share) throws Exception {
        AppHost.logIn("student01", "s123456");
        Activity main = AppStartTest.startToMain(true);
        WebActivity.openWebPage(main, System.getProperty("stub.server") + path, "Page", share);
        ShadowActivity.IntentForResult next = AppHost.nextStarted(main);
        assertEquals(WebActivity.class.getName(), next.intent.getComponent().getClassName());
        return AppHost.start(next.intent);
    }

    static WebView webView(Activity web) {
        return (WebView) ((ViewGroup) web.findViewById(R.id.web_webview)).getChildAt(0);
    }

    static JSCallback bridge(Activity web) {
        return (JSCallback) shadowOf(webView(web)).getJavascriptInterface("external");
    }

    static String lastScript(Activity web) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView(web)).getLastEvaluatedJavascript();
    }

    static ShadowActivity.IntentForResult started(Activity web, Class<?> cls) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult next = AppHost.nextStarted(web);
        assertNotNull(cls.getSimpleName() + " not started", next);
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    static String picture(int color) throws Exception {
        File file = File.createTempFile("pick", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static Intent picked(String... paths) {
        ArrayList<FileItem> items = new ArrayList<>();
        for (String path : paths) {
            FileItem item = new FileItem();
            item.setPath(path);
            items.add(item);
        }
        return new Intent().putParcelableArrayListExtra("select_images", items);
    }

    @Test
    public void aPageLoadsWithTheUsersKeyAndSharesWhatThePageGives() throws Exception {
        Activity web = openPage("/page/school", true);
        String url = shadowOf(webView(web)).getLastLoadedUrl();
        assertTrue(url, url.contains("/page/school?key=") && url.contains("&clienttype=0"));
        assertTrue(AppHost.visibleTexts(web).contains("Page"));

        // the share button asks the page, the page answers through GetShareContent
        web.findViewById(R.id.web_topbar).findViewById(R.id.topbar_right_view_btn).performClick();
        assertEquals("GetShareContent()", lastScript(web));
        bridge(web).GetShareContent("{\"Title\":\"Sports day\",\"Content\":\"Come\",\"LinkUrl\":\"" + url
                + "\",\"ShareList\":[{\"type\":\"1\"}]}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppHost.visibleTexts(web).toString(), dialog.findViewById(R.id.share_gridview) != null);
        android.widget.GridView grid = (android.widget.GridView) dialog.findViewById(R.id.share_gridview);
        assertEquals(1, grid.getAdapter().getCount());
        // a device with the WeChat client: the share goes to it as a text
        PackageInfo client = new PackageInfo();
        client.packageName = "com.tencent.mm";
        shadowOf(web.getPackageManager()).installPackage(client);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("Sports day\nCome\n" + url, sent.getStringExtra(Intent.EXTRA_TEXT).trim());
    }

    @Test
    public void aKeyPlaceholderInTheAddressIsFilledAndTheRestAdded() throws Exception {
        Activity web = openPage("/page/report?key=[NORVETRA-KEY]", false);
        String key = ((MyApplication) web.getApplication()).getKey();
        String url = shadowOf(webView(web)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/page/report?key=" + key + "&core=" + web.getString(R.string.platform_versions_str)
                + "&clienttype=0&lang=en"));
    }

    @Test
    public void thePageOpensRefreshesAndClosesWindows() throws Exception {
        Activity web = openPage("/page/school", false);
        JSCallback js = bridge(web);
        String page = System.getProperty("stub.server") + "/page/books";

        js.OpenShareWindow(page);
        ShadowActivity.IntentForResult next = started(web, WebActivity.class);
        assertEquals(page, next.intent.getStringExtra("UrlPath"));
        assertTrue(next.intent.getBooleanExtra("share", false));

        js.CallTel("12345");
        assertEquals("tel:12345", shadowOf(web).getNextStartedActivity().getDataString());

        // postNotification reaches the callback of every page open
        js.postNotification("onNotice", "3");
        assertEquals("onNotice('3')", lastScript(web));

        // the page forbids then allows pull to refresh
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) web.findViewById(R.id.refresh_layout);
        js.allowRefreshPage("0");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refresh.isEnabled());
        js.allowRefreshPage("1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refresh.isEnabled());

        js.CloseWindow();
        assertTrue(web.isFinishing());
    }

    @Test
    public void screensStartedByThePageAnswerItsCallback() throws Exception {
        Activity web = openPage("/page/school", false);
        JSCallback js = bridge(web);

        js.ScanCode("onScan", "Scan");
        ShadowActivity.IntentForResult scan = started(web, CaptureActivity.class);
        assertEquals("Scan", scan.intent.getStringExtra("scan_title"));
        shadowOf(web).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("scan_result", "it's"));
        assertEquals("onScan('it\\'s')", lastScript(web));

        js.CallDoMediaWork("Read aloud", "77", "onWork");
        ShadowActivity.IntentForResult work = started(web, WMediaWorkActivity.class);
        assertEquals("77", work.intent.getStringExtra("work_id"));
        shadowOf(web).receiveResult(work.intent, Activity.RESULT_OK, new Intent().putExtra("work_id", "77"));
        assertEquals("onWork('77','0')", lastScript(web));

        js.UploadMediaData("Read", "78", "a=1", "onMedia");
        ShadowActivity.IntentForResult media = started(web, WMediaWorkActivity.class);
        assertEquals("a=1", media.intent.getStringExtra("media_param"));
        shadowOf(web).receiveResult(media.intent, Activity.RESULT_OK,
                new Intent().putExtra("work_id", "78").putExtra("media_param", "a=1&b=it's"));
        assertEquals("onMedia('78','a=1&b=it\\'s')", lastScript(web));

        // two pictures come back as data URLs joined by '|'
        js.ChooseImg("onImg", "2");
        ShadowActivity.IntentForResult pick = started(web, SelectPhotoActivity.class);
        assertEquals(2, pick.intent.getIntExtra("MaxNumber", 0));
        shadowOf(web).receiveResult(pick.intent, Activity.RESULT_OK, picked(picture(0xffff0000), picture(0xff00ff00)));
        String script = lastScript(web);
        assertTrue(script, script.startsWith("onImg('data:image/png;base64,") && script.split("\\|").length == 2);

        // pictures the page uploads are stored by the server, whose answer reaches the page
        js.uploadImages(System.getProperty("stub.server") + "/api/uploadPageFiles.ashx", "onUp", "3");
        ShadowActivity.IntentForResult upload = started(web, SelectPhotoActivity.class);
        shadowOf(web).receiveResult(upload.intent, Activity.RESULT_OK, picked(picture(0xff0000ff)));
        assertTrue(AppHost.runUntil(() -> lastScript(web).startsWith("onUp('1','{"), 10000));
        byte[] stored = firstStored(lastScript(web));
        Bitmap served = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        int pixel = served.getPixel(served.getWidth() / 2, served.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) < 8 && Color.green(pixel) < 8 && Color.blue(pixel) > 247);

        // one picture asked for after that upload is cropped and comes back to the page, not uploaded
        js.ChooseImg("onOne", "1");
        ShadowActivity.IntentForResult one = started(web, SelectPhotoActivity.class);
        shadowOf(web).receiveResult(one.intent, Activity.RESULT_OK, picked(picture(0xff00ff00)));
        ShadowActivity.IntentForResult crop = started(web, ClipActivity.class);
        shadowOf(web).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("resultImagePath", picture(0xff00ff00)));
        assertTrue(lastScript(web), lastScript(web).startsWith("onOne('data:image/png;base64,"));
    }

    /** The first file named in the server's answer (the page callback's last argument), as the server serves it. */
    static byte[] firstStored(String script) throws Exception {
        // quoted as a script string, the answer's backslashes come doubled
        String answer = script.substring(script.lastIndexOf(",'{") + 2, script.length() - 2).replace("\\\\", "\\");
        String url = new JSONObject(answer).getJSONObject("Result").getJSONArray("Files").getString(0);
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void devicesAndPaymentsAnswerThePage() throws Exception {
        final Activity web = openPage("/page/school", false);
        JSCallback js = bridge(web);

        // location: the permission is asked, the fix comes from the device
        js.Location("onLoc");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        AppHost.allowPermissions(web);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) web.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        assertTrue(AppHost.runUntil(() -> "onLoc('0')".equals(lastScript(web)), 5000));

        // Alipay answers unpaid: the page hears the status
        js.CallAlipay("partner=1&sign=x", "onPay");
        assertTrue(AppHost.runUntil(() -> "onPay('','4000')".equals(lastScript(web)), 5000));

        // WeChat gets the order and answers unpaid through the app's answer screen
        js.CallWeiXinpay("p1", "wx42", "Sign=WXPay", "n", "1", "s", "onWx");
        assertEquals("wx42", ((PayReq) WXAPIFactory.getLastReqForTest()).prepayId);
        assertTrue(AppHost.start(started(web, WXPayEntryActivity.class).intent).isFinishing());
        assertEquals("onWx('','-2')", lastScript(web));
    }

    @Test
    public void livePagesAndStudyItemsOpenTheirScreens() throws Exception {
        Activity web = openPage("/page/school", false);
        JSCallback js = bridge(web);

        js.showStudyItem("5", "1", "Songs");
        started(web, StudyListActivity.class);
        js.liveplayer("Our class", "http://127.0.0.1/live.m3u8", "1", "room9");
        started(web, VideoPlayActivity.class);

        // a callback name the page gave earlier is the one told when the live stops
        js.ScanCode("onLive", "Scan");
        started(web, CaptureActivity.class);
        js.livepush("Our class", "rtmp://127.0.0.1/live/9", "2", "room9");
        ShadowActivity.IntentForResult push = started(web, RecorderActivity.class);
        Activity recorder = AppHost.start(push.intent);
        AppHost.allowPermissions(recorder);
        assertTrue(AppHost.visibleTexts(recorder).contains("Our class"));
        String info = shadowOf(webView(recorder)).getLastLoadedUrl();
        assertTrue(info, info.contains("ShowLiveInfo?roomid=room9&key="));
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.video_view).getVisibility());
        assertTrue(AppHost.visibleTexts(recorder).contains("直播视频已开始推送"));
        recorder.findViewById(R.id.show_log_btn).performClick();
        String log = ((TextView) recorder.findViewById(R.id.logViewEvent)).getText().toString();
        assertTrue(log, log.contains("connected to 127.0.0.1") && log.contains("push begun"));
        // the push runs on past its net status, which names the push server
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String status = ((TextView) recorder.findViewById(R.id.logViewStatus)).getText().toString();
        assertTrue(status, status.contains("SVR:127.0.0.1"));
        // the camera button switches to the back camera, which is kept for the next live
        recorder.findViewById(R.id.top_bar).findViewById(R.id.topbar_right_view_btn).performClick();
        recorder.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertTrue(recorder.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(recorder);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(recorder);
        assertFalse(recorder.getSharedPreferences("CAMERA", Context.MODE_PRIVATE).getBoolean("camera_tag", true));
        assertEquals("onLive('2','','room9')", lastScript(web));
    }

    @Test
    @Config(shadows = ShadowMicRecorder.class)
    public void theRecordPanelAndTheSpeechScoreAnswerThePage() throws Exception {
        final Activity web = openPage("/page/school", false);
        JSCallback js = bridge(web);

        js.uploadAudio(System.getProperty("stub.server") + "/api/uploadPageFiles.ashx", "onAudio");
        shadowOf(Looper.getMainLooper()).idle();
        View panel = web.findViewById(R.id.js_record_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(AppHost.visibleTexts(web).contains(web.getString(R.string.jx_click_record)));
        // leaving the page and coming back starts no playback of a recording there is none of
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(web);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(web);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AppHost.visibleTexts(web).contains(web.getString(R.string.jx_click_record)));
        web.findViewById(R.id.web_js_cancel).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("onAudio('0','','')", lastScript(web));
        // background music paused for the recording may play on
        boolean musicOn = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            musicOn |= "norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH".equals(sent.getAction());
        }
        assertTrue(musicOn);

        // a clip recorded with the microphone is sent to the server, whose answer reaches the page
        js.uploadAudio(System.getProperty("stub.server") + "/api/uploadPageFiles.ashx", "onAudio");
        shadowOf(Looper.getMainLooper()).idle();
        web.findViewById(R.id.web_js_record_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        web.findViewById(R.id.web_js_record_btn).performClick();
        web.findViewById(R.id.web_js_send).performClick();
        assertTrue(AppHost.runUntil(() -> lastScript(web).startsWith("onAudio('1','3','{"), 10000));
        assertTrue(lastScript(web), new String(firstStored(lastScript(web)), "ISO-8859-1").startsWith("#!AMR"));
        assertEquals(View.GONE, panel.getVisibility());

        // scoring: the microphone hears silence, so the score service answers an error
        // (the user allowed the camera and microphone before)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        js.startEvaluating("apple", "read_word", "", "onEval");
        final View evaluator = web.findViewById(R.id.js_evaluator_layout);
        // the host's microphone hands its silence at once, so the answer may come before the panel is seen
        assertTrue(AppHost.runUntil(() -> evaluator.getVisibility() == View.VISIBLE
                || lastScript(web).startsWith("onEval"), 15000));
        web.findViewById(R.id.stop_btn_view).performClick();
        assertTrue(AppHost.runUntil(() -> lastScript(web).startsWith("onEval('0','Error"), 20000));
        assertEquals(View.GONE, evaluator.getVisibility());
    }

    @Test
    public void aLogInFromThePageLogsInAndClosesIt() throws Exception {
        final Activity web = openPage("/page/school", false);
        bridge(web).userLogin("student02", "s654321");
        assertTrue(AppHost.runUntil(web::isFinishing, 10000));
        LoginCache cache = new LoginCache(web);
        assertEquals("student02", cache.getLastLoginUser().getUserName());
        cache.close();
    }

    @Test
    public void aFailedLoadShowsTheErrorViewAndPullToRefreshReloads() throws Exception {
        Activity web = openPage("/page/school", true);
        WebView view = webView(web);
        String url = shadowOf(view).getLastLoadedUrl();
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "unreachable", url);
        shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
        assertTrue(AppHost.visibleTexts(web).contains(web.getString(R.string.core_reload)));
        assertEquals(View.GONE, web.findViewById(R.id.right_btn_layout).getVisibility());

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) web.findViewById(R.id.refresh_layout);
        // pull to refresh is offered only with the page scrolled to the top
        view.scrollTo(0, 40);
        assertFalse(refresh.isEnabled());
        view.scrollTo(0, 0);
        assertTrue(refresh.isEnabled());
        // the user pulls the page down
        java.lang.reflect.Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(refresh)).onRefresh();
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        assertFalse(AppHost.visibleTexts(web).contains(web.getString(R.string.core_reload)));
        assertEquals(View.VISIBLE, web.findViewById(R.id.right_btn_layout).getVisibility());

        // a long press on a picture offers to save it
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                System.getProperty("stub.server") + "/files/a.png"));
        shadowOf(view).getOnLongClickListener().onLongClick(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.save_image_btn));
    }

    @Test
    public void theSecondWebScreenSharesItsOwnTitleToQQ() throws Exception {
        Activity main = AppStartTest.startToMain(true);
        String url = System.getProperty("stub.server") + "/page/news";
        Intent intent = new Intent(main, WebActivity2.class).putExtra("PageTitle", "School news")
                .putExtra("UrlPath", url).putExtra("ShareTitle", "News").putExtra("ShareContent", "This week");
        Activity web = AppHost.start(intent);
        assertTrue(AppHost.visibleTexts(web).contains("School news"));
        assertTrue(shadowOf(webView(web)).getLastLoadedUrl().startsWith(url + "?"));

        PackageInfo client = new PackageInfo();
        client.packageName = "com.tencent.mobileqq";
        shadowOf(web.getPackageManager()).installPackage(client);
        web.findViewById(R.id.topbar_right_view_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.GridView grid = (android.widget.GridView) dialog.findViewById(R.id.share_gridview);
        assertEquals(5, grid.getAdapter().getCount());
        grid.performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals("News\nThis week\n" + url, sent.getStringExtra(Intent.EXTRA_TEXT).trim());
    }

    @Test
    public void aHomeworkTheWebPageMadeIsAnnouncedWhenThePageCloses() throws Exception {
        Activity web = openPage("/page/school", false);
        final Intent[] heard = new Intent[1];
        NoticeManageCenter.NoticeReceiver study = intent -> heard[0] = intent;
        NoticeManageCenter.getInstance().registerReceiver(study, new IntentFilter(NoticeAction.CREATE_HOMEWORK_SUCCESS));
        bridge(web).onHomeworkResult("15", "3", "0");
        bridge(web).onHomeworkResult("16", "3", "1");
        bridge(web).CloseWindow();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(web);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("16", heard[0].getStringExtra("homework_item_id"));
        assertEquals(3, heard[0].getIntExtra("homework_item_type", 0));
        NoticeManageCenter.getInstance().unregisterReceiver(study);
    }
}
