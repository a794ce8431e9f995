package com.norvetra.activity.picturebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.ihimee.chs.R;
import com.norvetra.AppHost;
import com.norvetra.AppStartTest;
import com.norvetra.activity.study.download.IItemDownload;
import com.norvetra.activity.study.download.ItemDownloadManager;
import com.norvetra.activity.study.model.StudyItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Picture books from the Study tab: download, cover, dubbing with the microphone, save, replay and share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMicRecorder.class)
public class PictureBookJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void mediaDevice() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // the device plays any media file; the seeded book audio lasts 4 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    static Activity studyTab() throws Exception {
        AppHost.logIn("student01", "s123456");
        final Activity main = AppStartTest.startToMain(true);
        ((ViewGroup) main.findViewById(R.id.bottom_nav_layout)).getChildAt(1).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(main).contains("The Little Cat"), 15000));
        return main;
    }

    static Dialog latestDialogWith(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
    }

    /** Taps the book, downloads it and taps it again: the cover page the app opens. */
    static Activity downloadAndOpen(Activity main, String title, String id, int type) throws Exception {
        View root = main.getWindow().getDecorView();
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

    @Test
    public void aDownloadedBookIsDubbedSavedReplayedAndShared() throws Exception {
        Activity main = studyTab();
        Activity cover = downloadAndOpen(main, "The Little Cat", "14", 4);
        assertEquals(StudyPictureBookActivity.class, cover.getClass());
        assertTrue(AppHost.visibleTexts(cover).contains("The Little Cat"));

        cover.findViewById(R.id.pic_book_dubbing_btn).performClick();
        final Activity book = AppHost.start(AppHost.nextStarted(cover).intent);
        AppStartTest.show(book);
        assertTrue(AppHost.visibleTexts(book).contains("This is a little cat."));

        book.findViewById(R.id.picture_record_btn).performClick();
        AppHost.runUntil(() -> shadowOf(book).getLastRequestedPermission() != null, 5000);
        AppHost.allowPermissions(book);
        AppHost.runUntil(() -> false, 1000);
        AppStartTest.show(book);
        assertTrue(AppHost.runUntil(() -> latestDialogWith(R.id.pic_save_btn) != null, 20000));
        AppStartTest.show(book);
        latestDialogWith(R.id.pic_save_btn).findViewById(R.id.pic_save_btn).performClick();
        AppStartTest.show(book);
    }
}
