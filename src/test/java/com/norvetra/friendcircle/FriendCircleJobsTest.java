package com.norvetra.friendcircle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ihimee.chs.R;
import com.norvetra.AppHost;
import com.norvetra.chat.ChatHost;
import com.norvetra.friendcircle.database.FriendCache;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.service.VideoUploadService;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The class circle from the School tab: the feed, a text post, comment, praise, delete, a user's posts, new messages. */
@RunWith(RobolectricTestRunner.class)
public class FriendCircleJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    private static Activity feed() throws Exception {
        return ChatHost.show(new Intent(RuntimeEnvironment.getApplication(), FriendCircleActivity.class).putExtra("Title", "Class circle"));
    }

    private static VideoUploadService upload;

    @Before
    public void uploadServiceRuns() {
        upload = Robolectric.buildService(VideoUploadService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoUploadService.class), upload.onBind(new Intent()));
    }

    /** Hands the upload the feed started to the running service, as Android would (the feed's bind is not a start). */
    private static void runStartedService() {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("no upload started", started);
        } while (!started.hasExtra("dynamic_id"));
        upload.onStartCommand(started, 0, 1);
    }

    /** Taps the "more" button of the post that shows the text and picks an entry of its menu. */
    private static void postMenu(Activity feed, String post, int entry) {
        View row = row(feed, post);
        assertNotNull(post, row);
        row.findViewById(R.id.more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(entry).performClick();
    }

    /** The post showing the text, scrolling the feed down to it as a user would. */
    private static View row(Activity feed, String text) {
        ListView list = (ListView) feed.findViewById(R.id.pull_refresh_list);
        for (int p = 0; p < list.getCount(); p++) {
            list.setSelection(p);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppHost.findText(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    private static View waitPost(Activity feed, String text) throws Exception {
        View[] found = new View[1];
        assertTrue(text + " not in the feed", AppHost.runUntil(() -> (found[0] = row(feed, text)) != null, 15000));
        return found[0];
    }

    @Test
    public void aPupilPostsTextTheTeacherCommentsAndPraisesAndThePupilSeesTheNews() throws Exception {
        Activity circle = ChatHost.openFromSchoolTab("student01", "s123456", "Class circle", FriendCircleActivity.class);
        waitPost(circle, "Our class garden today!");
        waitPost(circle, "I read three books this week.");

        circle.findViewById(R.id.topbar_right_view_btn).performClick();
        ChatHost.choose(circle.getResources().getStringArray(R.array.add_dynamic_title)[2]);
        ShadowActivity.IntentForResult editing = AppHost.nextStarted(circle);
        Activity editor = ChatHost.show(editing.intent);
        ((EditText) editor.findViewById(R.id.write_edittext)).setText("We planted tomatoes.");
        editor.findViewById(R.id.topbar_right_text_btn).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(circle).receiveResult(editing.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        runStartedService();
        waitPost(circle, "We planted tomatoes.");
        // the upload's notice tells the user the post went out
        NotificationManager notices = (NotificationManager) upload.getSystemService(Context.NOTIFICATION_SERVICE);
        String released = circle.getString(R.string.release_success);
        assertTrue(AppHost.runUntil(() -> {
            for (Notification n : shadowOf(notices).getAllNotifications()) {
                if (n.tickerText != null && released.contentEquals(n.tickerText)) {
                    return true;
                }
            }
            return false;
        }, 15000));
        // under its server id the post stays in its class's own list
        ListView posts = (ListView) circle.findViewById(R.id.pull_refresh_list);
        DynamicItem sent = (DynamicItem) posts.getItemAtPosition(posts.getPositionForView(row(circle, "We planted tomatoes.")));
        FriendCache cache = new FriendCache(circle, String.valueOf(sent.getUserID()));
        boolean listed = false;
        for (DynamicItem item : cache.getDynamicListOfClassId(sent.getVisibleRange().split(",")[0], 1, 50)) {
            listed |= "We planted tomatoes.".equals(item.getContent());
        }
        cache.close();
        assertTrue(listed);

        AppHost.logIn("teacher01", "t123456");
        Activity teacher = feed();
        waitPost(teacher, "We planted tomatoes.");
        postMenu(teacher, "We planted tomatoes.", R.id.comment_view_btn);
        ((EditText) teacher.findViewById(R.id.text_content_edit)).setText("Well done!");
        teacher.findViewById(R.id.send_text_btn).performClick();
        assertTrue(AppHost.runUntil(() -> ChatHost.findPart(row(teacher, "We planted tomatoes."), "Well done!") != null, 15000));
        postMenu(teacher, "We planted tomatoes.", R.id.praise_view_btn);
        assertTrue(AppHost.runUntil(() -> ChatHost.findPart(row(teacher, "We planted tomatoes."), "Ms. Green") != null, 15000));
        teacher.finish();

        AppHost.logIn("student01", "s123456");
        Activity back = feed();
        waitPost(back, "We planted tomatoes.");
        // the header tells of the teacher's comment and praise and opens the message list
        ListView list = (ListView) back.findViewById(R.id.pull_refresh_list);
        list.setSelection(0);
        ChatHost.waitShows(back, String.format(back.getString(R.string.dyanmic_new_messages), 2));
        back.findViewById(R.id.new_msg_layout).performClick();
        ChatHost.next(back, NewMessageActivity.class);
        // (the feed empties its message list right after the start; Android has copied the intent by
        // then, the host has not, so the list's rows are not checked here)
        // a message opens its post in details mode, as the message list starts it
        View post = row(back, "We planted tomatoes.");
        DynamicItem item = (DynamicItem) list.getItemAtPosition(list.getPositionForView(post));
        Activity details = ChatHost.show(new Intent(back, FriendCircleActivity.class).putExtra(FriendCircleActivity.DYNAMIC_ID, item.getDynamicID()));
        post = waitPost(details, "We planted tomatoes.");
        assertTrue(ChatHost.findPart(post, "Well done!") != null);
        assertNull(row(details, "Our class garden today!"));

        // Lily deletes her post; it is gone from the feed and from the server
        post = row(back, "We planted tomatoes.");
        post.findViewById(R.id.album_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertTrue(AppHost.runUntil(() -> row(back, "We planted tomatoes.") == null, 15000));
        Activity later = feed();
        waitPost(later, "Our class garden today!");
        assertNull(row(later, "We planted tomatoes."));
    }

    @Test
    public void aTapOnAnAvatarShowsThatUsersPostsOnly() throws Exception {
        AppHost.logIn("teacher01", "t123456");
        Activity teacher = feed();
        View post = waitPost(teacher, "I read three books this week.");
        post.findViewById(R.id.avatar).performClick();
        Activity lilys = ChatHost.next(teacher, FriendCircleActivity.class);
        ChatHost.waitShows(lilys, "Lily");
        waitPost(lilys, "I read three books this week.");
        assertNull(row(lilys, "Our class garden today!"));
    }
}
