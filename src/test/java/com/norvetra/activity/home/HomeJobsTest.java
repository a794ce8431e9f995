package com.norvetra.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ihimee.chs.R;
import com.norvetra.AppHost;
import com.norvetra.AppStartTest;
import com.norvetra.WebActivity;
import com.norvetra.WebActivity2;
import com.norvetra.activity.ercode.CaptureActivity;
import com.norvetra.activity.ercode.QRCodeResultActivity;
import com.norvetra.activity.followme.FollowMeActivity;
import com.norvetra.activity.havefun.HaveFunActivity;
import com.norvetra.activity.moments.MomentsActivity;
import com.norvetra.activity.news.NewsActivity;
import com.norvetra.activity.story.StoryActivity;
import com.norvetra.activity.story.StoryDescribeActivity;
import com.norvetra.util.view.NonScrollableGridView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The home tab: banner, notices, the function grid and the screens it opens, the scan button. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    static Activity homeLoaded() throws Exception {
        final Activity main = AppStartTest.startToMain(true);
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(main).toString().contains("School sports day is coming"), 20000));
        return main;
    }

    /** Taps the grid cell with this title (or the last cell, the "+", for null). */
    static ShadowActivity.IntentForResult tapFunction(Activity host, NonScrollableGridView grid, String title) {
        int count = grid.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            KFunctionItem item = (KFunctionItem) grid.getAdapter().getItem(i);
            if (title == null ? i == count - 1 : title.equals(item.getTitle())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return AppHost.nextStarted(host);
            }
        }
        return null;
    }

    /** Whether the grid cell with this title shows its "New" tag. */
    static boolean isNew(NonScrollableGridView grid, String title) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (title.equals(((KFunctionItem) grid.getAdapter().getItem(i)).getTitle())) {
                return grid.getAdapter().getView(i, null, grid).findViewById(R.id.new_tag).getVisibility() == View.VISIBLE;
            }
        }
        throw new AssertionError(title);
    }

    static Activity openList(ShadowActivity.IntentForResult started, Class<?> cls, final String shows) throws Exception {
        assertNotNull(started);
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        final Activity act = AppHost.start(started.intent);
        act.onWindowFocusChanged(true); // the window takes focus, as on a device
        final ListView list = (ListView) act.findViewById(R.id.pull_list_view);
        assertTrue(AppHost.visibleTexts(act).toString(), AppHost.runUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount()
                && AppHost.visibleTexts(act).toString().contains(shows), 15000));
        return act;
    }

    static Intent tapRow(Activity act, int row) {
        ListView list = (ListView) act.findViewById(R.id.pull_list_view);
        int pos = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        ShadowActivity.IntentForResult next = AppHost.nextStarted(act);
        assertNotNull("the row opened nothing", next);
        return next.intent;
    }

    @Test
    public void theGridOpensEachFunctionAndItsItems() throws Exception {
        Activity main = homeLoaded();
        NonScrollableGridView grid = (NonScrollableGridView) main.findViewById(R.id.function_gridview);

        // the banner opens its page; the notice line shows the newest notice
        assertTrue(AppHost.visibleTexts(main).contains("School sports day is coming"));
        CoverViewPager banner = (CoverViewPager) main.findViewById(R.id.cover_vPager);
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) banner.findViewById(R.id.view_pager);
        pages.getChildAt(0).performClick();
        Intent bannerPage = AppHost.nextStarted(main).intent;
        assertEquals(WebActivity2.class.getName(), bannerPage.getComponent().getClassName());
        assertTrue(bannerPage.getStringExtra("UrlPath").startsWith(System.getProperty("stub.server")));

        // the notice line turns to the next notice after five seconds
        final android.widget.TextView notice = (android.widget.TextView) main.findViewById(R.id.push_message);
        assertTrue(AppHost.runUntil(() -> notice.getText().toString().equals("English reading week starts Monday"), 12000));

        assertTrue(isNew(grid, "News"));
        Activity news = openList(tapFunction(main, grid, "News"), NewsActivity.class, "School sports day is coming");
        assertFalse(isNew(grid, "News"));
        assertTrue(isNew(grid, "Moments"));
        Intent page = tapRow(news, 0);
        assertEquals(WebActivity2.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("UrlPath").startsWith(System.getProperty("stub.server")));

        Activity follow = openList(tapFunction(main, grid, "Follow me"), FollowMeActivity.class, "");
        assertNotNull(tapRow(follow, 0).getComponent());
        Activity moments = openList(tapFunction(main, grid, "Moments"), MomentsActivity.class, "");
        assertEquals(WebActivity2.class.getName(), tapRow(moments, 0).getComponent().getClassName());
        Activity fun = openList(tapFunction(main, grid, "Have fun"), HaveFunActivity.class, "");
        assertEquals(WebActivity2.class.getName(), tapRow(fun, 0).getComponent().getClassName());
        ListView funList = (ListView) fun.findViewById(R.id.pull_list_view);
        funList.performItemClick(funList.getAdapter().getView(0, null, funList), 0, 0); // the cover opens nothing
        assertNull(AppHost.nextStarted(fun));

        ShadowActivity.IntentForResult web = tapFunction(main, grid, "Website");
        assertEquals(WebActivity.class.getName(), web.intent.getComponent().getClassName());
        assertTrue(web.intent.getStringExtra("UrlPath").endsWith("/page/school"));
        web = tapFunction(main, grid, "Picture books");
        assertTrue(web.intent.getStringExtra("UrlPath").endsWith("/page/books"));
    }

    @Test
    public void aStoryTakesACommentAndAPraiseThatALaterReadShows() throws Exception {
        Activity main = homeLoaded();
        NonScrollableGridView grid = (NonScrollableGridView) main.findViewById(R.id.function_gridview);
        Activity stories = openList(tapFunction(main, grid, "Stories"), StoryActivity.class, "");
        Intent desc = tapRow(stories, 0);
        assertEquals(StoryDescribeActivity.class.getName(), desc.getComponent().getClassName());

        final Activity story = AppHost.start(desc);
        ((EditText) story.findViewById(R.id.text_content_edit)).setText("A lovely story");
        story.findViewById(R.id.send_text_btn).performClick();
        story.findViewById(R.id.praise_num_icon).performClick();
        assertTrue(AppHost.runUntil(() -> "praiseed".equals(story.findViewById(R.id.praise_num_view).getTag()), 15000));

        // an audio story plays in the app's player, which tells the music service to pause (the
        // device's media player is told how long the served file lasts)
        String audio = ((com.norvetra.activity.story.StoryItem) desc.getParcelableExtra("DescItem")).getFileUrl();
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(audio),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(4000, 0));
        story.findViewById(R.id.video_play_btn).performClick();
        assertTrue(AppHost.runUntil(() -> shadowOf(story.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "norvetra.intent.action.MUSIC_TEMP_PLAY".equals(i.getAction())), 15000));
        // a video story opens the video player
        Activity video = AppHost.start(tapRow(stories, 2));
        video.findViewById(R.id.video_play_btn).performClick();
        assertEquals(com.norvetra.activity.study.VideoPlayActivity.class.getName(), AppHost.nextStarted(video).intent.getComponent().getClassName());

        final Activity again = AppHost.start(desc);
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(again).contains("A lovely story"), 15000));
        assertEquals("1", ((android.widget.TextView) again.findViewById(R.id.praise_num_view)).getText().toString());
    }

    @Test
    public void theFunctionManagerHidesAFunctionFromTheGrid() throws Exception {
        final Activity main = homeLoaded();
        NonScrollableGridView grid = (NonScrollableGridView) main.findViewById(R.id.function_gridview);
        ShadowActivity.IntentForResult started = tapFunction(main, grid, null);
        assertEquals(FunctionManagerActivity.class.getName(), started.intent.getComponent().getClassName());

        Activity manager = AppHost.start(started.intent);
        AdapterView<?> all = (AdapterView<?>) manager.findViewById(R.id.list_view);
        for (int i = 0; i < all.getCount(); i++) {
            if ("News".equals(((KFunctionItem) all.getItemAtPosition(i)).getTitle())) {
                all.getOnItemLongClickListener().onItemLongClick(all, null, i, i);
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        manager.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(manager).getResultIntent());

        assertTrue(AppHost.runUntil(() -> !AppHost.visibleTexts(main).contains("News"), 5000));
        assertTrue(AppHost.visibleTexts(main).contains("Stories"));
        // the choice is kept: the next start shows the grid without it
        final Activity next = AppStartTest.startToMain(false);
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(next).contains("Stories"), 5000));
        assertFalse(AppHost.visibleTexts(next).contains("News"));
    }

    @Test
    public void theScanButtonSendsALinkToTheBrowserAndTextToTheResultScreen() throws Exception {
        Activity main = homeLoaded();
        assertTrue(AppHost.clickText(main.findViewById(R.id.k_home_topbar), "Scan"));
        ShadowActivity.IntentForResult scan = AppHost.nextStarted(main);
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertFalse(AppHost.start(scan.intent).isFinishing());

        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("scan_result", "http://a.example/x"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://a.example/x", browser.getDataString());

        assertTrue(AppHost.clickText(main.findViewById(R.id.k_home_topbar), "Scan"));
        scan = AppHost.nextStarted(main);
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("scan_result", "Room 101"));
        ShadowActivity.IntentForResult result = AppHost.nextStarted(main);
        assertEquals(QRCodeResultActivity.class.getName(), result.intent.getComponent().getClassName());
        assertTrue(AppHost.visibleTexts(AppHost.start(result.intent)).contains("Room 101"));
    }

    @Test
    public void aRefreshThatFailsAfterTheAppClosedIsDropped() throws Exception {
        Activity main = homeLoaded();
        String server = System.getProperty("stub.server");
        System.setProperty("stub.server", "http://127.0.0.1:9"); // the network is gone: nothing answers
        try {
            // the user pulls the home page down, then closes the app before the failure arrives
            java.lang.reflect.Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
            pulled.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) pulled.get(main.findViewById(R.id.refresh_layout))).onRefresh();
            Thread.sleep(2000);
            main.finish();
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setProperty("stub.server", server);
        }
    }
}
