package com.norvetra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvetra.AppHost;
import com.norvetra.base.BasePath;
import com.norvetra.util.audiopaly.AudioPlayerCallback;
import com.norvetra.util.audiopaly.VoicePlayerManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A voice clip on the server is fetched once into the chat cache and played; played again, it
 * comes from the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceClipTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static List<String> play(String url) throws Exception {
        final List<String> events = new ArrayList<>();
        VoicePlayerManager.getInstance().play(url, new AudioPlayerCallback() {
            @Override
            public void onDownloadStart() {
                events.add("download");
            }

            @Override
            public void onDownloadSuccess() {
                events.add("downloaded");
            }

            @Override
            public void onPlay() {
                events.add("play");
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }
        });
        assertTrue(AppHost.runUntil(() -> events.contains("complete"), 15000));
        return events;
    }

    @Test
    public void aClipIsFetchedOnceThenPlayedFromTheCache() throws Exception {
        // the device's player takes every clip as 3 seconds long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        String url = System.getProperty("stub.server") + "/files/seed_story.wav";

        assertEquals(java.util.Arrays.asList("download", "downloaded", "play", "complete"), play(url));
        File cached = new File(BasePath.CHAT_PATH + url.hashCode());
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(readAll(in), readAll(new FileInputStream(cached)));
        }

        assertEquals(java.util.Arrays.asList("play", "complete"), play(url));
    }
}
