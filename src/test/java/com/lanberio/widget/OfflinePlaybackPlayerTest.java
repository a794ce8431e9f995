package com.lanberio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.lanberio.bean.ChatBean;
import com.lanberio.callback.OfflinePlaybackMessageCallback;
import com.lanberio.common.DBYHelper;
import com.lanberio.util.LanbeRioClient;
import com.norvetra.AppHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class OfflinePlaybackPlayerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String KEY = "k3y-for-class";
    private static final long START = 1700000000000L;

    static void waitFor(Callable<Boolean> condition) throws Exception {
        if (!AppHost.runUntil(condition, 15000)) {
            fail("timed out");
        }
    }

    private static JSONObject event(long at, String type, Object... args) throws Exception {
        JSONArray arguments = new JSONArray();
        for (Object a : args) arguments.put(a);
        return new JSONObject().put("recordTime", START + at).put("type", type).put("arguments", arguments);
    }

    /** A downloaded class as the download leaves it: {savePath}/normal/{roomId}/... */
    private File writeClass(String roomId) throws Exception {
        File dir = new File(tmp.getRoot(), "normal/" + roomId);
        String audio = roomId + "_audio_" + START + "_to_" + (START + 120000) + ".mp3";
        JSONArray events = new JSONArray()
                .put(event(0, "presentationChanged", new JSONObject().put("uuid", "doc1").put("slideCount", 2).put("currentSlidePageNumber", 1)))
                .put(event(1000, "clientPublicChat", new JSONObject().put("username", "Ms. Li").put("uid", "t1").put("role", 1)
                        .put("message", "Open your books").put("timestamp", START + 1000)))
                .put(event(2000, "presentationSlideChanged", "doc1", 2));
        String json = new JSONObject().put("audios", new JSONArray().put(audio)).put("videos", new JSONArray())
                .put("events", events).toString();
        int half = json.length() / 2;
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
        String part1 = Base64.getEncoder().encodeToString(des.doFinal(json.substring(0, half).getBytes(StandardCharsets.UTF_8)));
        new File(dir, "doc1").mkdirs();
        Files.write(new File(dir, "playback_mb_1.json").toPath(), part1.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "playback_mb_2.json").toPath(), json.substring(half).getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "config.json").toPath(),
                new JSONObject().put("playStartTime", START).put("playEndTime", START + 120000).toString().getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, audio.replace("mp3", "m4a")).toPath(), new byte[]{0});
        Files.write(new File(dir, "doc1/slide-1.jpg").toPath(), new byte[]{0});
        Files.write(new File(dir, "doc1/slide-2.jpg").toPath(), new byte[]{0});
        return dir;
    }

    @Test
    public void playsADownloadedClass() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DBYHelper.getInstance().initDBY(context, false, true);
        writeClass("jz3001");
        LanbeRioClient.setSavePath(tmp.getRoot().getAbsolutePath() + File.separator);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 10));

        OfflinePlaybackPlayer player = new OfflinePlaybackPlayer(context, new OfflinePlayerView(context));
        final List<String> events = new ArrayList<>();
        final List<String> chat = new ArrayList<>();
        final String[] time = new String[1];
        player.setCallback("jz3001", new OfflinePlaybackMessageCallback() {
            @Override public void statusCode(int code) { events.add("status " + code); }
            @Override public void loadStart() { events.add("loadStart"); }
            @Override public void loadFinish() { events.add("loadFinish"); }
            @Override public void initPPT(String duration, String totalPage, String currentPage) {
                events.add("ppt " + duration + " " + totalPage + " " + currentPage);
            }
            @Override public void handleContentList(ArrayList<ChatBean> list) {
                for (ChatBean b : list) chat.add(b.getUsername() + ": " + b.getMessage());
            }
            @Override public void handleErrorMessage(Exception e) { events.add("error " + e.getMessage()); }
            @Override public void currentTime(String t, int progress) { time[0] = t; }
            @Override public void playFinish() { events.add("finish"); }
        });
        player.init(KEY);
        player.play();

        waitFor(() -> events.contains("status 256"));
        assertTrue(events.contains("ppt 00:02:00 2 1"));
        waitFor(() -> time[0] != null && time[0].compareTo("00:00:02") >= 0);
        // chat said before a seek point is shown at once
        player.setProgress("00:00:05");
        waitFor(() -> chat.contains("Ms. Li: Open your books"));
        assertEquals(-1, events.toString().indexOf("error"));
        player.destroy();
    }
}
