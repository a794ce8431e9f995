package com.norvetra.activity.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.AppHost;
import com.norvetra.AppStartTest;
import com.norvetra.activity.study.download.IItemDownload;
import com.norvetra.activity.study.download.ItemDownloadManager;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.service.MusicService;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** The Study tab: its list from the server, categories, web pages, video, songs in the music service, downloads. */
@RunWith(RobolectricTestRunner.class)
public class StudyJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    private static MusicService service;

    @Before
    public void devices() {
        // the device plays any media file, for a minute
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        com.norvetra.activity.picturebook.PictureBookJobsTest.forgetDownloads();
        // the system creates the music service when the app binds it, in the app's process
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MusicService.class),
                new ComponentName(app, MusicService.class), service.onBind(null));
    }

    static Activity studyTab(String user, String password) throws Exception {
        AppHost.logIn(user, password);
        final Activity main = AppStartTest.startToMain(true);
        ((ViewGroup) main.findViewById(R.id.bottom_nav_layout)).getChildAt(1).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(main).contains("Good Morning Song"), 15000));
        return main;
    }

    /** The list row showing the title. */
    static View row(View root, String title) {
        View v = find(root, title);
        while (v != null && !(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static StudyFragment2 studyList(FragmentActivity activity) {
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof StudyFragment2) return (StudyFragment2) all.get(i);
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        return null;
    }

    static String notificationText() {
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return all.isEmpty() ? null : String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void theStudyTabListsTheServersItemsAndACategoryAndAWebPageOpenTheirOwn() throws Exception {
        Activity main = studyTab("student01", "s123456");
        assertTrue(AppHost.visibleTexts(main).containsAll(java.util.Arrays.asList("Unit 1 Animals", "Hello Video", "The Little Cat")));
        assertTrue(AppHost.clickText(main.getWindow().getDecorView(), "Unit 1 Animals"));
        final Activity category = AppHost.start(AppHost.nextStarted(main).intent);
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(category).contains("Old MacDonald"), 15000));
        assertTrue(AppHost.visibleTexts(category).contains("Unit 1 Animals"));
        assertFalse(AppHost.visibleTexts(category).contains("Hello Video"));
        // a web page item opens its page
        com.norvetra.activity.picturebook.PictureBookJobsTest.scrollTo(main, "Animal Quiz");
        assertTrue(AppHost.clickText(main.getWindow().getDecorView(), "Animal Quiz"));
        Activity quiz = AppHost.start(AppHost.nextStarted(main).intent);
        assertTrue(AppHost.visibleTexts(quiz).contains("Animal Quiz"));
        String page = shadowOf((android.webkit.WebView) ((ViewGroup) quiz.findViewById(R.id.web_webview)).getChildAt(0))
                .getLastLoadedUrl();
        assertTrue(page, page.startsWith(System.getProperty("stub.server") + "/page/quiz?id=16&key="));
    }

    @Test
    public void aVideoPlaysAndTheServerCountsItAsStudied() throws Exception {
        final Activity main = studyTab("student02", "s654321");
        final View root = main.getWindow().getDecorView();
        assertEquals(View.VISIBLE, row(root, "Hello Video").findViewById(R.id.new_imageview).getVisibility());
        assertTrue(AppHost.clickText(root, "Hello Video"));
        Intent play = AppHost.nextStarted(main).intent;
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        Activity video = AppHost.start(play);
        assertTrue(AppHost.visibleTexts(video).toString(), AppHost.visibleTexts(video).size() > 0);
        AppHost.runUntil(() -> false, 1000);

        // a fresh list from the server no longer marks the video new
        studyList((FragmentActivity) main).onRefresh();
        AppHost.runUntil(() -> false, 1500);
        assertTrue(AppHost.runUntil(() -> row(root, "Hello Video") != null
                && row(root, "Hello Video").findViewById(R.id.new_imageview).getVisibility() == View.GONE, 10000));
        assertEquals(View.VISIBLE, row(root, "Good Morning Song").findViewById(R.id.new_imageview).getVisibility());
    }

    @Test
    public void aSongPlaysInTheMusicServiceWithItsNotificationAndNextGoesOn() throws Exception {
        Activity main = studyTab("student01", "s123456");
        assertTrue(AppHost.clickText(main.getWindow().getDecorView(), "Good Morning Song"));
        Intent song = AppHost.nextStarted(main).intent;
        assertEquals(MusicPlayActivity.class.getName(), song.getComponent().getClassName());
        // a tap on play before the music service connects does nothing
        ActivityController<MusicPlayActivity> early = Robolectric.buildActivity(MusicPlayActivity.class, song).create();
        early.get().findViewById(R.id.play).performClick();
        final Activity player = early.start().postCreate(null).resume().visible().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Good Morning Song", notificationText());
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification playing = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(MusicPlayActivity.class.getName(),
                shadowOf(playing.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(AppHost.visibleTexts(player).containsAll(java.util.Arrays.asList("Good Morning Song", "ABC Song")));

        player.findViewById(R.id.next).performClick();
        assertEquals("ABC Song", notificationText());
        assertEquals("00:04", ((TextView) player.findViewById(R.id.totalTimeTextView)).getText().toString());

        // each track started is counted on the server: a fresh list no longer marks the next song new
        final View root = main.getWindow().getDecorView();
        assertEquals(View.VISIBLE, row(root, "ABC Song").findViewById(R.id.new_imageview).getVisibility());
        AppHost.runUntil(() -> false, 1000); // the count goes out while the user looks at the player
        studyList((FragmentActivity) main).onRefresh();
        assertTrue(AppHost.runUntil(() -> row(root, "ABC Song") != null
                && row(root, "ABC Song").findViewById(R.id.new_imageview).getVisibility() == View.GONE, 10000));
    }

    @Test
    public void aDownloadedSongIsListedInDownloadsAndDeletedThere() throws Exception {
        final Activity main = studyTab("student01", "s123456");
        View root = main.getWindow().getDecorView();
        row(root, "Good Morning Song").performLongClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.dialog_sure_btn).performClick();
        final StudyItem song = new StudyItem();
        song.setId("12");
        song.setFileType(1);
        assertTrue(AppHost.runUntil(() -> ItemDownloadManager.getInstance().getStudyItemState(song)
                == IItemDownload.DownloadState.EXISTS, 15000));

        assertTrue(AppHost.clickText(root, "Downloads"));
        final Activity downloads = AppHost.start(AppHost.nextStarted(main).intent);
        ListView list = (ListView) downloads.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(AppHost.visibleTexts(downloads).contains("Good Morning Song"));

        // a tap plays it in the music service and opens the player
        shadowOf(list).performItemClick(0);
        assertEquals("Good Morning Song", notificationText());
        assertEquals(MusicPlayActivity.class.getName(), AppHost.nextStarted(downloads).intent.getComponent().getClassName());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
        AppHost.runUntil(() -> false, 500);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(IItemDownload.DownloadState.UN_DOWNLOAD, ItemDownloadManager.getInstance().getStudyItemState(song));
    }

    @Test
    public void aTeacherAssignsHomeworkFromTheStudyTabsMenu() throws Exception {
        Activity main = studyTab("teacher01", "t123456");
        assertTrue(AppHost.clickText(main.getWindow().getDecorView(), main.getString(R.string.w_assign_homework)));
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView choices = findList(menu.getWindow().getDecorView());
        assertEquals(2, choices.getAdapter().getCount());
        shadowOf(choices).performItemClick(0);
        Intent assign = AppHost.nextStarted(main).intent;
        assertEquals("com.norvetra.homework.WAssignMediaWorkActivity", assign.getComponent().getClassName());

        assertTrue(AppHost.clickText(main.getWindow().getDecorView(), main.getString(R.string.w_assign_homework)));
        shadowOf(findList(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(1);
        Intent web = AppHost.nextStarted(main).intent;
        assertTrue(web.getStringExtra("UrlPath"), web.getStringExtra("UrlPath").contains("/api/v3/homework/AssignWebWork?key="));
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
