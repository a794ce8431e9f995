package com.norvetra.activity.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechUtility;
import com.norvetra.AppHost;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Speech scoring rows (SpeechAdapter with SpeechWordView): nothing in the app creates the adapter,
 * so it is hosted here in a plain screen. A row is picked, its sentence recorded from the microphone
 * and scored by the scoring service; the row shows the score its XML answer gives.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    /** The microphone: a voiced tone for voicedMillis, then silence (16 kHz, 16 bit mono). */
    private static void microphone(final int voicedMillis) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    short v = sample < voicedMillis * 16L ? (short) (8000 * Math.sin(sample * 2 * Math.PI * 220 / 16000)) : 0;
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                return size;
            }
        });
    }

    @After
    public void microphoneOff() throws Exception {
        AppHost.settle();
        ShadowAudioRecord.clearSource();
    }

    private static SpeechWordView speak(int voicedMillis) throws Exception {
        microphone(voicedMillis);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // the scoring SDK is set up as the app's SpeechEvaluatorHelper does
        SpeechUtility.createUtility(host, "appid=YOUR_APP_ID");
        SpeechEvaluator ise = SpeechEvaluator.createEvaluator(host, null);
        List<SpeechItem> items = new ArrayList<>();
        for (String text : new String[]{"Good morning teacher", "How are you"}) {
            SpeechItem item = new SpeechItem();
            item.setTitle(text);
            items.add(item);
        }
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new SpeechAdapter(host, items, ise));
        host.setContentView(list);
        AppHost.runUntil(() -> list.getChildCount() == 2, 2000);

        list.getChildAt(0).performClick();
        AppHost.runUntil(() -> false, 300);
        final SpeechWordView row = (SpeechWordView) list.getChildAt(0);
        assertTrue(row.getSpeechViewEnable());
        row.findViewById(R.id.record_btn).performClick();
        AppHost.runUntil(() -> !ise.isEvaluating(), 15000);
        AppHost.runUntil(() -> false, 300);
        return row;
    }

    @Test
    public void aSpokenSentenceShowsTheScoreOfTheServicesAnswer() throws Exception {
        SpeechWordView row = speak(1500);
        Result result = row.getSpeechItem().getResult();
        assertNotNull(result);
        TextView score = (TextView) row.findViewById(R.id.score_view);
        assertEquals(View.VISIBLE, score.getVisibility());
        assertEquals(String.valueOf((int) (result.total_score * 20)), score.getText().toString());
        assertTrue(result.total_score > 0);
        assertEquals(3, result.sentences.get(0).words.size());
        assertNotNull(row.getSpeechItem().getAudioPath());
    }

    @Test
    public void silenceGivesNoScore() throws Exception {
        SpeechWordView row = speak(0);
        assertNull(row.getSpeechItem().getResult());
        assertTrue(((TextView) row.findViewById(R.id.score_view)).getText().toString().isEmpty()
                || row.findViewById(R.id.score_view).getVisibility() != View.VISIBLE);
    }
}
