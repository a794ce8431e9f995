package com.norvetra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ihimee.chs.R;
import com.norvetra.AppHost;
import com.norvetra.AppStartTest;
import com.norvetra.MyApplication;
import com.norvetra.util.js.JSCallback;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * The app reports where the device is (at most once an hour) as it comes to the front; on a web
 * page, its pay calls (answered unpaid by the payment services) and a pressed picture saved.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPayTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    private static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Reports one more place as a second client of the user would; the answer counts the user's places. */
    private static int placesAfterOneMore() throws Exception {
        String url = System.getProperty("stub.server") + "/api/geocoderStatistics.ashx?Key="
                + URLEncoder.encode(app().getKey(), "UTF-8") + "&Longitude=0&Latitude=0";
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("Result").getInt("Count");
        }
    }

    private static boolean quiet(ShadowLocationManager device) {
        return device.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty()
                && OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0;
    }

    @Test
    public void theDevicesPlaceIsSentOnceAnHour() throws Exception {
        shadowOf(app()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        final ShadowLocationManager device = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        device.simulateLocation(here);

        AppHost.logIn("student01", "s123456");
        Activity main = AppStartTest.startToMain(true);
        assertTrue(AppHost.runUntil(() -> quiet(device), 15000));
        // sent as the start screen came up and again as the main screen did, since the silent log
        // in between starts the hour afresh; then the one this test adds
        int count = placesAfterOneMore();
        assertEquals(3, count);

        // another screen comes to the front within the hour: no new fix is asked for
        openSchoolNews(main);
        assertTrue(AppHost.runUntil(() -> quiet(device), 15000));
        assertEquals(count + 1, placesAfterOneMore());
    }

    private static Activity openSchoolNews(Activity main) throws Exception {
        ((ViewGroup) main.findViewById(R.id.bottom_nav_layout)).getChildAt(2).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(main).contains("School news"), 15000));
        assertTrue(AppHost.clickText(main.getWindow().getDecorView(), "School news"));
        return AppHost.start(AppHost.nextStarted(main).intent);
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPagesPayCallsAreAnsweredUnpaid() throws Exception {
        AppHost.logIn("student01", "s123456");
        Activity main = AppStartTest.startToMain(true);
        Activity web = openSchoolNews(main);
        final WebView page = findWebView(web.getWindow().getDecorView());
        JSCallback external = (JSCallback) shadowOf(page).getJavascriptInterface("external");

        external.CallAlipay("app_id=1&biz_content=order42&sign=x", "payDone");
        assertTrue(AppHost.runUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("payDone("), 10000));
        assertEquals("payDone('','4000')", shadowOf(page).getLastEvaluatedJavascript());

        external.CallWeiXinpay("1900000109", "wx2017", "Sign=WXPay", "5K8264ILTKCH16CQ", "1412000000", "C380BEC2", "wxDone");
        AppHost.runUntil(() -> false, 1000);
        PayReq sent = (PayReq) WXAPIFactory.getLastReqForTest();
        assertNotNull(sent);
        assertEquals("wx2017", sent.prepayId);
        assertEquals(web.getString(R.string.weixin_appid), sent.appId);
    }

    @Test
    public void aPicturePressedOnAPageIsSavedFromTheServerIntoTheGallery() throws Exception {
        AppHost.logIn("student01", "s123456");
        Activity web = openSchoolNews(AppStartTest.startToMain(true));
        WebView page = findWebView(web.getWindow().getDecorView());
        String image = System.getProperty("stub.server") + "/files/seed_news.png";
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        // the press, as the renderer's frame hands it on (the platform WebView keeps its own
        // long presses to itself under the host)
        ((View) page.getParent()).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.save_image_btn).performClick();
        final String saved = web.getString(R.string.save_position);
        assertTrue(AppHost.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(saved), 15000));
        File file = new File(ShadowToast.getTextOfLatestToast().substring(saved.length()));
        byte[] onServer;
        try (InputStream in = new URL(image).openStream()) {
            onServer = readAll(in);
        }
        assertArrayEquals(onServer, readAll(new java.io.FileInputStream(file)));
        Intent scan = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(file.getAbsolutePath(), scan.getData().getPath());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try (InputStream input = in) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
