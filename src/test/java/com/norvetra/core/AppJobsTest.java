package com.norvetra.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.AppHost;
import com.norvetra.AppStartTest;
import com.norvetra.LogoActivity;
import com.norvetra.MainActivity;
import com.norvetra.WebActivity;
import com.norvetra.base.BasePath;
import com.norvetra.service.MusicService;
import com.norvetra.service.UpdateService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import cn.jpush.android.api.JPushInterface;

/** The app's own jobs around its screens: push notices, the start ad, the update check. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void noNewVersion() throws Exception {
        AppHost.settle();
        System.clearProperty("stub.server.latestVersion");
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void aPushShowsANoticeWhoseTapOpensTheAppOnThePushedPage() throws Exception {
        AppHost.logIn("student01", "s123456");
        AppStartTest.startToMain(true);
        String page = System.getProperty("stub.server") + "/page/school";
        // the push service hands a custom message to the app
        app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app().getPackageName())
                .setPackage(app().getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "School notice")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "Sports day moves to Friday")
                .putExtra(JPushInterface.EXTRA_CONTENT_TYPE, "5")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"WebPage\":\"" + page + "\",\"TabId\":0}"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(manager).getNotification(5);
        assertNotNull("no notice shown", notice);
        assertEquals("School notice", notice.extras.getString(Notification.EXTRA_TITLE));

        // the tap opens the app, which goes on to the main screen with the push
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        Bundle push = tap.getBundleExtra("push_bundle");
        assertEquals(5, push.getInt("function_type"));
        Activity logo = AppHost.start(tap);
        AppHost.allowPermissions(logo);
        ShadowActivity.IntentForResult next = AppStartTest.waitStarted(logo, 20000);
        assertEquals(MainActivity.class.getName(), next.intent.getComponent().getClassName());
        Activity main = AppHost.start(next.intent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.clickText(dialog.getWindow().getDecorView(), main.getString(R.string.notice_now_goto)));
        ShadowActivity.IntentForResult web = AppHost.nextStarted(main);
        assertEquals(WebActivity.class.getName(), web.intent.getComponent().getClassName());
        assertEquals(page.toLowerCase(), web.intent.getStringExtra("UrlPath"));
    }

    @Test
    public void aLaterLaunchShowsTheAdWhoseTapOpensItsPage() throws Exception {
        AppStartTest.startToMain(true);
        // the first launch fetched the ad; the next one shows it
        assertTrue(AppHost.runUntil(() -> new java.io.File(app().getSharedPreferences("ihimee_share_info", 0)
                .getString("imagePath", "-")).exists(), 10000));
        Activity logo = AppHost.start(AppHost.launcherIntent());
        AppHost.allowPermissions(logo);
        View ad = logo.findViewById(R.id.logo_ad_view);
        assertTrue(AppHost.runUntil(() -> ad.getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.VISIBLE, logo.findViewById(R.id.skip_ad_view).getVisibility());
        ad.performClick();
        ShadowActivity.IntentForResult next = AppHost.nextStarted(logo);
        assertEquals(MainActivity.class.getName(), next.intent.getComponent().getClassName());
        Activity main = AppHost.start(next.intent);
        AppHost.allowPermissions(main);
        ShadowActivity.IntentForResult web = AppHost.nextStarted(main);
        assertEquals(WebActivity.class.getName(), web.intent.getComponent().getClassName());
        assertTrue(web.intent.getStringExtra("UrlPath").contains("/page/"));
    }

    @Test
    public void aNewerVersionIsOfferedAndItsDownloadIsCheckedBeforeInstalling() throws Exception {
        System.setProperty("stub.server.latestVersion", "99.0");
        final Activity main = AppStartTest.startToMain(true);
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_btn) != null, 10000));
        Intent music = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicService.class.getName(), music.getComponent().getClassName());
        ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // not on Wi-Fi: the user is asked once more
        assertTrue(AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续升级"));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getStringExtra("url").endsWith("/files/app-99.0.apk"));

        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
        // what the server hands out downloads in full, but is no app signed like this one: it is not installed
        assertTrue(AppHost.runUntil(() -> shadowOf(service).isStoppedBySelf(), 15000));
        assertArrayEquals(Files.readAllBytes(Paths.get("target/resources.ap_")),
                Files.readAllBytes(Paths.get(BasePath.CACHE_PATH, start.getStringExtra("url").hashCode() + ".apk")));
        assertFalse(new File(BasePath.RESOURCE_PATH, "app-99.0.apk").exists());
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        View notice = shadowOf(manager).getNotification(10086).contentView.apply(main, null);
        assertEquals(main.getString(R.string.download_failed_msg),
                ((TextView) notice.findViewById(com.zalnotra.R.id.title)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
