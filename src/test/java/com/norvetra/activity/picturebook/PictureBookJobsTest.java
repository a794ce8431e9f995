package com.norvetra.activity.picturebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.ihimee.chs.R;
import com.norvetra.AppHost;
import com.norvetra.AppStartTest;
import com.norvetra.MyApplication;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.activity.study.database.StudyPictureCache;
import com.norvetra.activity.study.model.StudyPictureItem;
import com.norvetra.sharesdk.ShareDialog;
import com.norvetra.activity.study.download.IItemDownload;
import com.norvetra.activity.study.download.ItemDownloadManager;
import com.norvetra.activity.study.model.StudyItem;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Picture books from the Study tab: download, cover, dubbing with the microphone, save, replay and share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMicRecorder.class)
public class PictureBookJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    @Before
    public void mediaDevice() {
        // the device plays any media file; the seeded book audio lasts 4 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        forgetDownloads();
    }

    /** The download folder outlives a test's app: each test starts with nothing downloaded. */
    public static void forgetDownloads() {
        int[][] items = {{12, 1}, {13, 0}, {14, 4}, {15, 7}, {17, 1}, {21, 1}, {22, 4}};
        for (int[] i : items) {
            StudyItem item = new StudyItem();
            item.setId(String.valueOf(i[0]));
            item.setFileType(i[1]);
            ItemDownloadManager.getInstance().deleteResource(item);
        }
    }

    public static Activity studyTab() throws Exception {
        AppHost.logIn("student01", "s123456");
        final Activity main = AppStartTest.startToMain(true);
        ((ViewGroup) main.findViewById(R.id.bottom_nav_layout)).getChildAt(1).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(main).contains("The Little Cat"), 15000));
        return main;
    }

    public static Dialog latestDialogWith(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
    }

    /** Scrolls the study list (as a user swipes) until the title shows. */
    public static void scrollTo(Activity main, String title) throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount() && !AppHost.visibleTexts(main).contains(title); i++) {
            list.scrollToPosition(i);
            AppHost.runUntil(() -> false, 100);
        }
    }

    /** Taps the book, downloads it and taps it again: the cover page the app opens. */
    public static Activity downloadAndOpen(Activity main, String title, String id, int type) throws Exception {
        View root = main.getWindow().getDecorView();
        scrollTo(main, title);
        assertTrue(AppHost.clickText(root, title));
        Dialog download = latestDialogWith(R.id.dialog_sure_btn);
        assertNotNull("no download offer", download);
        download.findViewById(R.id.dialog_sure_btn).performClick();
        final StudyItem item = new StudyItem();
        item.setId(id);
        item.setFileType(type);
        assertTrue(AppHost.runUntil(() -> ItemDownloadManager.getInstance().getStudyItemState(item)
                == IItemDownload.DownloadState.EXISTS, 20000));
        assertTrue(AppHost.clickText(root, title));
        ShadowActivity.IntentForResult next = AppHost.nextStarted(main);
        assertNotNull(next);
        Activity opened = AppHost.start(next.intent);
        AppStartTest.show(opened);
        return opened;
    }

    static String read(String path) throws Exception {
        try (java.io.InputStream in = new java.net.URL(System.getProperty("stub.server") + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void aDownloadedBookIsDubbedSavedReplayedAndShared() throws Exception {
        Activity main = studyTab();
        Activity cover = downloadAndOpen(main, "The Little Cat", "14", 4);
        assertEquals(StudyPictureBookActivity.class, cover.getClass());
        assertTrue(AppHost.visibleTexts(cover).contains("The Little Cat"));

        // Watch plays the book's video, looping
        cover.findViewById(R.id.pic_book_watch_btn).performClick();
        Intent watch = AppHost.nextStarted(cover).intent;
        assertEquals(VideoPlayActivity.class.getName(), watch.getComponent().getClassName());
        assertTrue(watch.getBooleanExtra("LoopPlay", false));

        cover.findViewById(R.id.pic_book_dubbing_btn).performClick();
        final Activity book = AppHost.start(AppHost.nextStarted(cover).intent);
        AppStartTest.show(book);
        assertTrue(AppHost.visibleTexts(book).contains("This is a little cat."));

        // played first, the book stands on its second page when record is tapped
        book.findViewById(R.id.picture_play_btn).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(book).contains("The cat likes to play."), 10000));
        book.findViewById(R.id.picture_record_btn).performClick();
        AppHost.runUntil(() -> shadowOf(book).getLastRequestedPermission() != null, 5000);
        AppHost.allowPermissions(book);
        AppHost.runUntil(() -> false, 1000);
        AppStartTest.show(book);
        assertTrue(AppHost.runUntil(() -> latestDialogWith(R.id.pic_save_btn) != null, 20000));
        AppStartTest.show(book);
        latestDialogWith(R.id.pic_save_btn).findViewById(R.id.pic_save_btn).performClick();
        assertEquals(book.getString(R.string.study_save_already), ShadowToast.getTextOfLatestToast());
        book.finish();
        cover.finish();

        // My picture books lists the saved dubbing; a tap replays it, turning its pages by itself
        assertTrue(AppHost.clickText(main.getWindow().getDecorView(), "My picture books"));
        final Activity mine = AppHost.start(AppHost.nextStarted(main).intent);
        ListView list = (ListView) mine.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(AppHost.visibleTexts(mine).contains("The Little Cat"));
        StudyPictureItem saved = (StudyPictureItem) list.getAdapter().getItem(0);
        shadowOf(list).performItemClick(0);
        final Activity replay = AppHost.start(AppHost.nextStarted(mine).intent);
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(replay).contains("The cat likes to play."), 10000));

        // sharing uploads the dubbing: the server then serves it as a book of its own
        replay.findViewById(R.id.picture_share_btn).performClick();
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog, 15000));
        String personId = ((MyApplication) RuntimeEnvironment.getApplication()).getPerson().getId();
        StudyPictureCache cache = new StudyPictureCache(replay, personId);
        String shareUrl = cache.queryShareUrlById(Integer.valueOf(saved.getId()));
        cache.close();
        assertTrue(shareUrl, shareUrl.contains("/page/book?id="));
        String page = read(shareUrl.substring(shareUrl.indexOf("/page/")));
        assertTrue(page, page.contains("<audio") && !page.contains("seed_book.wav"));
        // each page's text once, in order
        int first = page.indexOf("This is a little cat."), second = page.indexOf("The cat likes to play.");
        assertTrue(page, first == page.lastIndexOf("This is a little cat.") && first < second && second == page.lastIndexOf("The cat likes to play."));
    }

    @Test
    public void fromDownloadsABookIsSharedAndDeletedWordCardsAreGone() throws Exception {
        Activity main = studyTab();
        downloadAndOpen(main, "The Little Cat", "14", 4).finish();
        downloadAndOpen(main, "Animal Words", "15", 7).finish();

        assertTrue(AppHost.clickText(main.getWindow().getDecorView(), "Downloads"));
        final Activity downloads = AppHost.start(AppHost.nextStarted(main).intent);
        ListView list = (ListView) downloads.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        int book = "The Little Cat".equals(((StudyItem) list.getAdapter().getItem(0)).getTitle()) ? 0 : 1;

        // the downloaded book plays from Downloads, and its share tab uploads and offers the share
        shadowOf(list).performItemClick(book);
        final Activity player = AppHost.start(AppHost.nextStarted(downloads).intent);
        player.findViewById(R.id.picture_share_btn).performClick();
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog, 15000));
        player.finish();

        // deleting the word cards there leaves them no longer downloaded
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1 - book, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
        assertEquals(1, list.getAdapter().getCount());
        StudyItem words = new StudyItem();
        words.setId("15");
        words.setFileType(7);
        assertEquals(IItemDownload.DownloadState.UN_DOWNLOAD, ItemDownloadManager.getInstance().getStudyItemState(words));
    }

    /** The downloaded book's dubbing screen, as its cover opens it. */
    static Activity dubbing() throws Exception {
        Activity cover = downloadAndOpen(studyTab(), "The Little Cat", "14", 4);
        cover.findViewById(R.id.pic_book_dubbing_btn).performClick();
        return AppHost.start(AppHost.nextStarted(cover).intent);
    }

    @Test
    public void aRecordingGoneOnAfterContinueIsStillSavedOnTheLastPage() throws Exception {
        final Activity book = dubbing();
        book.findViewById(R.id.picture_record_btn).performClick();
        AppHost.runUntil(() -> shadowOf(book).getLastRequestedPermission() != null, 5000);
        AppHost.allowPermissions(book);

        // tapping record again on the first page asks; "continue" goes on recording
        book.findViewById(R.id.picture_record_btn).performClick();
        AppHost.runUntil(() -> latestDialogWith(R.id.pic_continue_btn) != null, 3000);
        latestDialogWith(R.id.pic_continue_btn).findViewById(R.id.pic_continue_btn).performClick();
        assertTrue(AppHost.runUntil(() -> latestDialogWith(R.id.pic_save_btn) != null, 20000));
    }

    @Test
    public void aBookWhoseSoundWillNotOpenSaysSoAndEndsItsPlay() throws Exception {
        Activity book = dubbing();
        ShadowMediaPlayer.setMediaInfoProvider(source -> null); // the device cannot open the sound file
        book.findViewById(R.id.picture_play_btn).performClick();
        assertEquals("PlayError", ShadowToast.getTextOfLatestToast());
    }
}
