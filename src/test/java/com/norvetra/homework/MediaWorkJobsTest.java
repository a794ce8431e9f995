package com.norvetra.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;

import com.ihimee.chs.R;
import com.norvetra.AppHost;
import com.norvetra.AppStartTest;
import com.norvetra.base.BasePath;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** Media homework: the teacher assigns it, a pupil answers it, the teacher scores it. */
@RunWith(RobolectricTestRunner.class)
public class MediaWorkJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    static Activity studyTab(String user, String password) throws Exception {
        AppHost.logIn(user, password);
        Activity main = AppStartTest.startToMain(true);
        ((ViewGroup) main.findViewById(R.id.bottom_nav_layout)).getChildAt(1).performClick();
        return main;
    }

    static Activity startNext(Activity from, Class<?> expected) throws Exception {
        ShadowActivity.IntentForResult next = AppHost.nextStarted(from);
        assertNotNull(expected.getSimpleName() + " was not started", next);
        assertEquals(expected.getName(), next.intent.getComponent().getClassName());
        return shown(AppHost.start(next.intent));
    }

    /** The window manager gives the new screen's window the focus (it starts loading then). */
    static Activity shown(Activity screen) {
        screen.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** A picture as the gallery would hand it back. */
    static void pickPicture(Activity screen) throws Exception {
        ShadowActivity.IntentForResult pick = AppHost.nextStarted(screen);
        assertEquals(SelectPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        File png = new File(screen.getCacheDir(), "pick" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FileItem item = new FileItem();
        item.setPath(png.getPath());
        ArrayList<FileItem> list = new ArrayList<>();
        list.add(item);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_images", list));
    }

    /** Records a clip of a few seconds: the microphone's bytes go into the file being recorded. */
    static void recordClip(Activity screen) throws Exception {
        screen.findViewById(R.id.record_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.allowPermissions(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        File[] clips = new File(BasePath.CHAT_PATH).listFiles((d, n) -> n.endsWith(".amr"));
        File clip = clips[0];
        for (File f : clips) {
            if (f.lastModified() >= clip.lastModified()) clip = f;
        }
        try (FileOutputStream out = new FileOutputStream(clip, true)) {
            out.write("#!AMR\n".getBytes());
            out.write(new byte[2000]);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        dialog.findViewById(R.id.w_fun_record_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The study list, scrolled down to its end as a user would, shows the text. */
    static boolean listShows(Activity main, String text) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.study_list_content).findViewById(R.id.recycler_view);
        if (list.getAdapter().getItemCount() > 0) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return AppHost.visibleTexts(main).toString().contains(text);
    }

    @Test
    public void theTeacherAssignsMediaHomeworkFromTheStudyTab() throws Exception {
        final Activity main = studyTab("teacher01", "t123456");
        final String assign = main.getString(R.string.w_assign_homework);
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(main).contains(assign), 15000));
        assertTrue(AppHost.clickText(main.getWindow().getDecorView(), assign));
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view);
        menu.performItemClick(menu.getChildAt(0), 0, 0);

        final Activity work = startNext(main, WAssignMediaWorkActivity.class);
        assertTrue(AppHost.runUntil(() -> work.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE, 15000));
        final String desc = "Draw your cat " + System.nanoTime();
        ((EditText) work.findViewById(R.id.edit_text)).setText(desc);
        work.findViewById(R.id.image_layout).performClick();
        pickPicture(work);
        recordClip(work);
        assertTrue(AppHost.clickText(work.getWindow().getDecorView(), work.getString(R.string.jx_chat_send)));
        assertTrue(AppHost.runUntil(work::isFinishing, 15000));

        // the study list takes the new homework in at once
        assertTrue(AppHost.runUntil(() -> listShows(main, desc.substring(0, 20)), 15000));
    }

    /** Calls the server as a user's other device would (to set up homework and answers). */
    static String call(String user, String path, String query) throws Exception {
        AppHost.logIn(user, user.startsWith("teacher") ? "t123456" : user.equals("student01") ? "s123456" : "s654321");
        String key = ((com.norvetra.MyApplication) org.robolectric.RuntimeEnvironment.getApplication()).getKey();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("stub.server")
                + "/api/" + path + "?lang=en&Key=" + key + "&" + query).openConnection();
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            String body = in.next();
            assertTrue(body, body.contains("\"ResultCode\":1"));
            return body;
        }
    }

    /** Homework the teacher assigned on the root of the study list; returns its id. */
    static String assigned(String desc) throws Exception {
        String body = call("teacher01", "AssignMediaWork.ashx", "ItemId=0&Type=0&Desc=" + desc.replace(' ', '+'));
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"WorkID\":(\\d+)").matcher(body);
        assertTrue(m.find());
        return m.group(1);
    }

    static Intent homeworkIntent(String workId, String title) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WMediaWorkActivity.class)
                .putExtra("work_id", workId).putExtra("work_title", title);
    }

    static boolean shows(Activity screen, String text) {
        return AppHost.visibleTexts(screen).toString().contains(text);
    }

    @Test
    public void aPupilAnswersHomeworkWithTextAPictureAndAClip() throws Exception {
        String desc = "Sing a song " + System.nanoTime();
        assigned(desc);
        final Activity main = studyTab("student02", "s654321");
        assertTrue(AppHost.runUntil(() -> listShows(main, desc.substring(0, 20)), 15000));
        assertTrue(AppHost.clickText(main.getWindow().getDecorView(), desc));
        final Activity work = startNext(main, WMediaWorkActivity.class);
        final String send = work.getString(R.string.jx_chat_send);
        assertTrue(AppHost.runUntil(() -> shows(work, send), 15000));
        assertTrue(shows(work, desc));

        View answer = work.findViewById(R.id.answer_work_view);
        ((EditText) answer.findViewById(R.id.edit_text)).setText("I sang it twice");
        work.findViewById(R.id.image_layout).performClick();
        pickPicture(work);
        recordClip(work);
        assertTrue(AppHost.clickText(work.getWindow().getDecorView(), send));
        assertTrue(AppHost.runUntil(work::isFinishing, 15000));

        // opened again: the answer comes from the server, with its picture and clip, and no longer editable
        final Activity again = shown(AppHost.start(homeworkIntent(shadowOf(work).getResultIntent().getStringExtra("work_id"), desc)));
        assertTrue(AppHost.runUntil(() -> shows(again, "I sang it twice"), 15000));
        assertEquals(View.GONE, again.findViewById(R.id.work_fun_layout).getVisibility());
        assertEquals(1, ((android.widget.GridView) answer(again).findViewById(R.id.image_gridview)).getAdapter().getCount());
        assertEquals(1, ((ViewGroup) answer(again).findViewById(R.id.audio_layout)).getChildCount());
    }

    static View answer(Activity screen) {
        return screen.findViewById(R.id.answer_work_view);
    }

    @Test
    public void theTeacherScoresAnAnswerAndThePupilSeesTheScore() throws Exception {
        String desc = "Read page " + System.nanoTime();
        String workId = assigned(desc);
        call("student01", "doMediaWork.ashx", "WorkID=" + workId + "&Desc=Here+is+my+reading");

        final Activity main = studyTab("teacher01", "t123456");
        assertTrue(AppHost.runUntil(() -> listShows(main, desc.substring(0, 15)), 15000));
        assertTrue(AppHost.clickText(main.getWindow().getDecorView(), desc));
        final Activity work = startNext(main, WMediaWorkActivity.class);
        assertTrue(AppHost.runUntil(() -> shows(work, "Lily"), 15000));
        assertTrue(shows(work, "Tom"));
        assertTrue(AppHost.clickText(work.getWindow().getDecorView(), "Lily"));

        final Activity single = startNext(work, WSingleMediaWorkActivity.class);
        final String scoreBtn = single.getString(R.string.w_score);
        assertTrue(AppHost.runUntil(() -> shows(single, scoreBtn), 15000));
        assertTrue(shows(single, "Here is my reading"));
        View scoreView = single.findViewById(R.id.media_work_score_view);
        ((android.widget.RatingBar) scoreView.findViewById(R.id.ratingbar_item_view)).setRating(4);
        ((EditText) scoreView.findViewById(R.id.edit_text)).setText("Well read");
        single.findViewById(R.id.image_layout).performClick();
        pickPicture(single);
        assertTrue(AppHost.clickText(single.getWindow().getDecorView(), scoreBtn));
        assertTrue(AppHost.runUntil(single::isFinishing, 15000));

        AppHost.logIn("student01", "s123456");
        final Activity mine = shown(AppHost.start(homeworkIntent(workId, desc)));
        assertTrue(AppHost.runUntil(() -> shows(mine, "Well read"), 15000));
        View scored = mine.findViewById(R.id.homework_score_view);
        assertEquals(4, (int) ((android.widget.RatingBar) scored.findViewById(R.id.ratingbar_item_view)).getRating());
        assertTrue(shows(mine, "Very good"));
        // the picture in the teacher's comment opens in the viewer
        android.widget.GridView grid = (android.widget.GridView) scored.findViewById(R.id.image_gridview);
        assertTrue(clickFirstClickable(grid.getAdapter().getView(0, null, grid)));
        assertEquals(com.norvetra.priview.ChatBrowseActivity.class.getName(), AppHost.nextStarted(mine).intent.getComponent().getClassName());
    }

    @Test
    public void aVideoAddedToNewHomeworkPlaysAndTheScreenHearsItEnd() throws Exception {
        AppHost.logIn("teacher01", "t123456");
        final Activity work = shown(AppHost.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                WAssignMediaWorkActivity.class).putExtra(WAssignMediaWorkActivity.ITEM_ID, "0")));
        assertTrue(AppHost.runUntil(() -> work.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE, 15000));
        work.findViewById(R.id.video_layout).performClick();
        ShadowActivity.IntentForResult pick = AppHost.nextStarted(work);
        File clip = new File(work.getCacheDir(), "clip.mp4");
        new FileOutputStream(clip).close();
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(clip.getPath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(12000, 0));
        FileItem video = new FileItem();
        video.setPath(clip.getPath());
        video.setThumbnailPath(clip.getPath());
        shadowOf(work).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("select_video", video));

        ListView videos = (ListView) work.findViewById(R.id.video_listview);
        View row = videos.getAdapter().getView(0, null, videos);
        clickFirstClickable(row);
        ShadowActivity.IntentForResult play = AppHost.nextStarted(work);
        final Activity player = AppHost.start(play.intent);
        final android.widget.TextView duration = (android.widget.TextView) player.findViewById(R.id.tv_duration);
        assertTrue(AppHost.runUntil(() -> duration.getText().toString().endsWith("12"), 15000));
        player.findViewById(R.id.iv_pause).performClick();
        android.widget.ImageView button = (android.widget.ImageView) player.findViewById(R.id.iv_pause);
        assertEquals(R.drawable.ic_vod_play_normal, shadowOf(button.getDrawable()).getCreatedFromResId());
        player.onBackPressed();
        assertTrue(player.isFinishing());

        shadowOf(work).receiveResult(play.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        boolean heard = false;
        for (Intent sent : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            heard |= "norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH".equals(sent.getAction());
        }
        assertTrue(heard);
    }

    /** An intent as the system hands it to another screen: a copy made through a parcel. */
    static Intent parcelled(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    static boolean clickFirstClickable(View view) {
        if (view.hasOnClickListeners()) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickFirstClickable(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    @Test
    public void aScoreTheServerRefusesKeepsTheScreenOpenAndSaysWhy() throws Exception {
        String workId = assigned("Count to ten " + System.nanoTime());
        String body = call("student02", "doMediaWork.ashx", "WorkID=" + workId + "&Desc=One+two+three");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"AnswerID\":(\\d+)").matcher(body);
        assertTrue(m.find());
        AppHost.logIn("teacher01", "t123456");
        final Activity single = shown(AppHost.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                WSingleMediaWorkActivity.class).putExtra("work_id", Integer.parseInt(m.group(1)))));
        final String scoreBtn = single.getString(R.string.w_score);
        assertTrue(AppHost.runUntil(() -> shows(single, scoreBtn), 15000));
        View scoreView = single.findViewById(R.id.media_work_score_view);
        ((android.widget.RatingBar) scoreView.findViewById(R.id.ratingbar_item_view)).setRating(5);

        // the app's account changes (a pupil logs in on this device) before the score is sent
        AppHost.logIn("student02", "s654321");
        final boolean[] noticed = new boolean[1];
        com.norvetra.notice.NoticeManageCenter.getInstance().registerReceiver(intent -> noticed[0] = true,
                new android.content.IntentFilter("norvetra.action.score"));
        assertTrue(AppHost.clickText(single.getWindow().getDecorView(), scoreBtn));
        assertTrue(AppHost.runUntil(() -> "Only the class teacher can score this homework".equals(
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(!single.isFinishing() && !noticed[0]);
    }

    @Test
    public void aPictureAddedToNewHomeworkIsRemovedInTheImageEditor() throws Exception {
        AppHost.logIn("teacher01", "t123456");
        final Activity work = shown(AppHost.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                WAssignMediaWorkActivity.class).putExtra(WAssignMediaWorkActivity.ITEM_ID, "0")));
        assertTrue(AppHost.runUntil(() -> work.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE, 15000));
        for (int i = 0; i < 2; i++) {
            work.findViewById(R.id.image_layout).performClick();
            pickPicture(work);
        }
        android.widget.GridView grid = (android.widget.GridView) work.findViewById(R.id.image_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(clickFirstClickable(grid.getAdapter().getView(1, null, grid)));

        ShadowActivity.IntentForResult edit = AppHost.nextStarted(work);
        assertEquals(com.norvetra.priview.ImageBrowseActivity.class.getName(), edit.intent.getComponent().getClassName());
        Activity editor = AppHost.start(parcelled(edit.intent));
        com.norvetra.util.view.TopBar bar = (com.norvetra.util.view.TopBar) editor.findViewById(R.id.image_preview_topbar);
        assertEquals("2/2", bar.getTitleView().getText().toString());
        assertTrue(AppHost.clickText(editor.getWindow().getDecorView(), editor.getString(R.string.delete)));
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/1", bar.getTitleView().getText().toString());
        editor.onBackPressed();

        shadowOf(work).receiveResult(edit.intent, shadowOf(editor).getResultCode(), parcelled(shadowOf(editor).getResultIntent()));
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void aWebPageQuestionIsAnsweredThroughTheMediaDataPaths() throws Exception {
        AppHost.logIn("student01", "s123456");
        String params = "q" + System.nanoTime();
        // as WebFragment.uploadMediaData starts it for a page
        Intent intent = homeworkIntent("7", "Speaking").putExtra("media_param", params);
        final Activity work = shown(AppHost.start(intent));
        final String send = work.getString(R.string.jx_chat_send);
        assertTrue(AppHost.runUntil(() -> shows(work, send), 15000));
        assertTrue(shows(work, "Upload your answer: " + params));
        ((EditText) answer(work).findViewById(R.id.edit_text)).setText("My spoken answer");
        assertTrue(AppHost.clickText(work.getWindow().getDecorView(), send));
        assertTrue(AppHost.runUntil(work::isFinishing, 15000));
        assertEquals(params, shadowOf(work).getResultIntent().getStringExtra("media_param"));

        final Activity again = shown(AppHost.start(intent));
        assertTrue(AppHost.runUntil(() -> shows(again, "My spoken answer"), 15000));
        // the plain homework of the same number holds no such answer
        shown(AppHost.start(homeworkIntent("7", "Speaking")));
        assertTrue(AppHost.runUntil(() -> "This homework does not exist".equals(
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 15000));
    }
}
