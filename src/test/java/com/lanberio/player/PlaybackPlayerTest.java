package com.lanberio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.lanberio.bean.ChatBean;
import com.lanberio.callback.PlaybackMessageCallback;
import com.lanberio.widget.PlaybackPlayerView;
import com.norvetra.AppHost;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaybackPlayerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        if (!AppHost.runUntil(condition, 15000)) {
            fail("timed out");
        }
    }

    static class Recorder implements PlaybackMessageCallback {
        final List<String> events = new ArrayList<>();
        final List<String> chat = new ArrayList<>();
        String total;
        String current;

        @Override public void networkNotConnected() { events.add("noNetwork"); }
        @Override public void loadStart() { events.add("loadStart"); }
        @Override public void playFinish() { events.add("finish"); }
        @Override public void currentTime(String time) { current = time; }
        @Override public void playPuase(boolean playing) { events.add("playing " + playing); }
        @Override public void getTotalTime(String time) { total = time; }
        @Override public void pptMessage(int currentPage, int slideCount) { events.add("page " + currentPage + "/" + slideCount); }
        @Override public void kickoff() { events.add("kickoff"); }
        @Override public void handleContent(ArrayList<ChatBean> list) {
            for (ChatBean b : list) chat.add(b.getUsername() + ": " + b.getMessage());
        }
        @Override public void connected() { events.add("connected"); }
        @Override public void statusCode(int code, String msg) { events.add("status " + code); }
        @Override public void connectFail(String msg) { events.add("fail " + msg); }
        @Override public void handleClearChat() { chat.clear(); }
    }

    @Test
    public void downloadsTheRecordingAndPlaysItToTheEnd() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PlaybackPlayer player = new PlaybackPlayer(context, new PlaybackPlayerView(context));
        final Recorder cb = new Recorder();
        player.initPlayInfo("s2001", "Tom", "jz1002record", 0, 2, 30000, cb);
        player.startPlayback();

        waitFor(() -> cb.events.contains("connected") && cb.total != null && cb.events.contains("page 1/3"));
        assertEquals("00:00:30", cb.total);
        waitFor(() -> cb.chat.contains("Mr. Wang: Good morning, class!"));

        player.setProgress("00:00:29");
        waitFor(() -> cb.events.contains("finish"));
        assertTrue(cb.chat.contains("Tom: Good morning!"));
        assertEquals("00:00:30", cb.current);
        player.release();
    }
}
