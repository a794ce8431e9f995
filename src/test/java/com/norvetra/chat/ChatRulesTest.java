package com.norvetra.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.ihimee.chs.R;
import com.norvetra.AppHost;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.chat.model.ChatFileType;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.util.Helper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Rules the chat rests on: what a contact may be sent, and which local files a deleted message takes along. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    private static File file(String path) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return f;
    }

    @Test
    public void aDeletedVoiceTakesItsDownloadedRecordingAndADeletedVideoItsFiles() throws Exception {
        ChatCache cache = new ChatCache(RuntimeEnvironment.getApplication(), "rules_chat");
        ChatItem voice = new ChatItem();
        voice.setChatID(7);
        voice.setFileType(ChatFileType.CHAT_SOUND.value);
        voice.setPath("http://127.0.0.1/files/hello.amr");
        File recording = file(Helper.formatAudioUrl(voice.getPath()));
        cache.deleteChatItem(voice);
        assertFalse(recording.exists());

        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        ChatItem video = new ChatItem();
        video.setChatID(8);
        video.setFileType(ChatFileType.CHAT_VIDEO.value);
        File clip = file(new File(dir, "clip.mp4").getPath());
        File thumb = file(new File(dir, "clip.jpg").getPath());
        video.setPath(clip.getPath());
        video.setSmallImage(thumb.getPath());
        cache.deleteChatItem(video);
        assertFalse(clip.exists());
        assertFalse(thumb.exists());
        cache.close();
    }

    @Test
    public void aPupilMayWriteOnlyTextToAnotherPupil() throws Exception {
        AppHost.logIn("student01", "s123456");
        Activity link = ChatHost.show(new Intent(RuntimeEnvironment.getApplication(), ChatLinkActivity.class));
        ChatHost.waitShows(link, "Tom");
        ChatHost.tapRow((ExpandableListView) link.findViewById(R.id.chat_link_lv), "Tom");
        Activity chat = ChatHost.next(link, ChatActivity.class);
        chat.findViewById(R.id.plus_btn).performClick();
        AppHost.runUntil(() -> false, 500);
        assertFalse(ChatHost.shows(chat, chat.getString(R.string.image)));
        ((EditText) chat.findViewById(R.id.text_content_edit)).setText("Hi Tom");
        chat.findViewById(R.id.send_text_btn).performClick();
        ChatHost.waitShows(chat, "Hi Tom");
        assertTrue(ChatHost.shows(chat, "Hi Tom"));
    }
}
