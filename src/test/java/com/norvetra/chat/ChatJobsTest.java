package com.norvetra.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.ihimee.chs.R;
import com.norvetra.AppHost;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Contacts, chat and the principal's mailbox, from the School tab, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.text_content_edit)).setText(text);
        chat.findViewById(R.id.send_text_btn).performClick();
    }

    /** The contact list as the School tab opens it, for the user logged in now. */
    private static Activity contacts(int mailbox) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatLinkActivity.class).putExtra("Title", "Contacts");
        if (mailbox != 0) {
            intent.putExtra("mailbox_principal", mailbox);
        }
        return ChatHost.show(intent);
    }

    private static Activity openChat(Activity link, String name) throws Exception {
        ChatHost.waitShows(link, name);
        ChatHost.tapRow((ExpandableListView) link.findViewById(R.id.chat_link_lv), name);
        return ChatHost.next(link, ChatActivity.class);
    }

    @Test
    public void aPupilWritesToTheTeacherWhoReadsItInHisContacts() throws Exception {
        Activity link = ChatHost.openFromSchoolTab("student01", "s123456", "Class contacts", ChatLinkActivity.class);
        ChatHost.waitShows(link, "Class 3-1");
        Activity chat = openChat(link, "Ms. Green");
        ChatHost.waitShows(chat, "Welcome to Class 3-1, Lily!");
        send(chat, "Can I bring my book?");
        ChatHost.waitShows(chat, "Can I bring my book?");

        AppHost.logIn("teacher01", "t123456");
        Activity teacherLinks = contacts(0);
        ChatHost.waitShows(teacherLinks, "Can I bring my book?");
        Activity teacherChat = openChat(teacherLinks, "Lily");
        ChatHost.waitShows(teacherChat, "Can I bring my book?");
    }

    @Test
    public void aPupilWritesToThePrincipalsMailboxAndTheTeacherAnswers() throws Exception {
        Activity chat = ChatHost.openFromSchoolTab("student01", "s123456", "Principal's mailbox", ChatActivity.class);
        send(chat, "The swings are broken.");
        ChatHost.waitShows(chat, "The swings are broken.");

        AppHost.logIn("teacher01", "t123456");
        Activity mailbox = contacts(18);
        Activity thread = openChat(mailbox, "Lily");
        ChatHost.waitShows(thread, "The swings are broken.");
        send(thread, "We will fix them.");
        ChatHost.waitShows(thread, "We will fix them.");
        // once the answer is sent, back in the mailbox, Lily's row shows the last message kept
        // on the phone
        AppHost.settle();
        ShadowActivity.IntentForResult opened = new ShadowActivity.IntentForResult(thread.getIntent(), 101, null);
        thread.finish();
        shadowOf(mailbox).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        ChatHost.waitShows(mailbox, "We will fix them.");

        AppHost.logIn("student01", "s123456");
        Activity again = ChatHost.show(new Intent(chat.getIntent()));
        ChatHost.waitShows(again, "We will fix them.");
    }

    @Test
    public void aTeacherForwardsAMessageToAnotherPupil() throws Exception {
        Activity link = ChatHost.openFromSchoolTab("teacher01", "t123456", "Class contacts", ChatLinkActivity.class);
        Activity chat = openChat(link, "Lily");
        send(chat, "Look at our garden");
        ChatHost.waitShows(chat, "Look at our garden");
        AppHost.settle(); // the send to Lily is answered before the forward starts

        // forward the text to Tom
        ChatHost.longPress(chat.getWindow().getDecorView(), "Look at our garden");
        ChatHost.choose(chat.getString(R.string.jx_forward_send));
        ShadowActivity.IntentForResult pick = AppHost.nextStarted(chat);
        Activity group = ChatHost.show(pick.intent);
        ChatHost.waitShows(group, "Tom");
        ChatHost.tapRow((ExpandableListView) group.findViewById(R.id.chat_link_group_lv), "Tom");
        group.findViewById(R.id.group_chat_btn).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        alert.findViewById(R.id.sure_btn).performClick();
        shadowOf(chat).receiveResult(pick.intent, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
        assertTrue(AppHost.runUntil(() -> "已转发".equals(ShadowToast.getTextOfLatestToast()), 15000));
        chat.finish();

        AppHost.logIn("student02", "s654321");
        Activity tomsChat = openChat(contacts(0), "Ms. Green");
        ChatHost.waitShows(tomsChat, "Look at our garden");
        AppHost.logIn("student01", "s123456");
        Activity lilysChat = openChat(contacts(0), "Ms. Green");
        ChatHost.waitShows(lilysChat, "Look at our garden");
    }
}
