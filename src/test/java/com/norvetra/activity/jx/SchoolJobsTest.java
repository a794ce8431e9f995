package com.norvetra.activity.jx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.ihimee.chs.R;
import com.norvetra.AppHost;
import com.norvetra.AppStartTest;
import com.norvetra.WebActivity;
import com.norvetra.activity.ercode.CaptureActivity;
import com.norvetra.activity.ercode.QRCodeResultActivity;
import com.norvetra.chat.ChatActivity;
import com.norvetra.chat.ChatLinkActivity;
import com.norvetra.friendcircle.FriendCircleActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The school tab: its list from the server and the screen each row opens, by the row's type. */
@RunWith(RobolectricTestRunner.class)
public class SchoolJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    static Activity schoolTab(String user, String pwd) throws Exception {
        AppHost.logIn(user, pwd);
        final Activity main = AppStartTest.startToMain(true);
        ((ViewGroup) main.findViewById(R.id.bottom_nav_layout)).getChildAt(2).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(main).contains("Class circle"), 15000));
        return main;
    }

    static Intent tap(Activity main, String text, Class<?> opens) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text, AppHost.clickText(main.getWindow().getDecorView(), text));
        ShadowActivity.IntentForResult next = AppHost.nextStarted(main);
        assertNotNull(text + " opened nothing", next);
        assertEquals(opens.getName(), next.intent.getComponent().getClassName());
        Activity opened = AppHost.start(next.intent);
        assertTrue(opens.getSimpleName() + " did not open", !opened.isFinishing());
        return next.intent;
    }

    /** Android hands a bound local service its own binder; Robolectric needs to be told. */
    static void serveUploads() {
        android.app.Service service = org.robolectric.Robolectric.buildService(com.norvetra.service.VideoUploadService.class).create().get();
        android.content.ComponentName name = new android.content.ComponentName(service, com.norvetra.service.VideoUploadService.class);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindService(name, service.onBind(new Intent()));
    }

    @Test
    public void eachRowOpensItsScreenForAPupil() throws Exception {
        Activity main = schoolTab("student01", "s123456");
        serveUploads();
        assertEquals("Class contacts", tap(main, "Class contacts", ChatLinkActivity.class).getStringExtra("Title"));
        tap(main, "Class circle", FriendCircleActivity.class);
        Intent mail = tap(main, "Principal's mailbox", ChatActivity.class);
        assertEquals(18, mail.getIntExtra("mailbox_principal", 0));
        assertTrue(tap(main, "School news", WebActivity.class).getStringExtra("UrlPath").endsWith("/page/news"));
    }

    @Test
    public void aTeacherGetsThePrincipalsMailboxAsAList() throws Exception {
        Activity main = schoolTab("teacher01", "t123456");
        assertEquals(18, tap(main, "Principal's mailbox", ChatLinkActivity.class).getIntExtra("mailbox_principal", 0));
    }

    @Test
    public void scanAsksForTheCameraThenShowsTheTextOrOpensTheLink() throws Exception {
        Activity main = schoolTab("student01", "s123456");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHost.clickText(main.getWindow().getDecorView(), "Scan"));
        AppHost.runUntil(() -> shadowOf(main).getLastRequestedPermission() != null, 3000);
        AppHost.allowPermissions(main);
        ShadowActivity.IntentForResult scan = AppStartTest.waitStarted(main, 5000);
        assertNotNull(scan);
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("scan_result", "Bus 7 leaves at 3"));
        ShadowActivity.IntentForResult result = AppHost.nextStarted(main);
        assertEquals(QRCodeResultActivity.class.getName(), result.intent.getComponent().getClassName());
        assertTrue(AppHost.visibleTexts(AppHost.start(result.intent)).contains("Bus 7 leaves at 3"));

        assertTrue(AppHost.clickText(main.getWindow().getDecorView(), "Scan"));
        AppHost.allowPermissions(main);
        scan = AppStartTest.waitStarted(main, 5000);
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("scan_result", "https://a.example/p"));
        Intent web = AppHost.nextStarted(main).intent;
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://a.example/p", web.getStringExtra("UrlPath"));
    }
}
