package com.norvetra.activity.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.AppHost;
import com.norvetra.activity.picturebook.PictureBookJobsTest;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Word cards from the Study tab: downloaded from the server, answered card by card, with details. */
@RunWith(RobolectricTestRunner.class)
public class WordJobsTest {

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
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static View card(Activity words) {
        ViewGroup cards = (ViewGroup) words.findViewById(R.id.card_layout);
        return cards.getChildAt(cards.getChildCount() - 1);
    }

    private static String progress(Activity words) {
        return ((TextView) words.findViewById(R.id.course_view)).getText().toString();
    }

    private static void answer(final Activity words, int optionId, final String next) throws Exception {
        card(words).findViewById(optionId).performClick();
        assertTrue(AppHost.runUntil(() -> next.equals(progress(words)), 15000));
    }

    @Test
    public void downloadedWordCardsAreAnsweredOneByOneWithTheirDetails() throws Exception {
        Activity main = PictureBookJobsTest.studyTab();
        final Activity words = PictureBookJobsTest.downloadAndOpen(main, "Animal Words", "15", 7);
        assertEquals(WordActivity.class, words.getClass());
        assertEquals("1/4", progress(words));
        assertEquals("cat", ((TextView) card(words).findViewById(R.id.word_content)).getText().toString());

        // the details of the card's word
        words.findViewById(R.id.word_details_view).performClick();
        Activity details = AppHost.start(AppHost.nextStarted(words).intent);
        assertTrue(AppHost.visibleTexts(details).containsAll(java.util.Arrays.asList("cat",
                "a small animal that says meow", "The cat is sleeping.")));
        details.finish();

        // a wrong picture is marked and the card stays
        card(words).findViewById(R.id.word_image_view2).performClick();
        assertEquals(View.VISIBLE, card(words).findViewById(R.id.word_state_view).getVisibility());
        AppHost.runUntil(() -> false, 1000);
        assertEquals("1/4", progress(words));
        assertEquals(View.GONE, card(words).findViewById(R.id.word_state_view).getVisibility());

        answer(words, R.id.word_image_view1, "2/4");  // the cat's picture
        answer(words, R.id.word_text_view2, "3/4");   // what "dog" means
        answer(words, R.id.word_text_view3, "4/4");   // the word heard: bird
        assertEquals("f_sh", ((TextView) card(words).findViewById(R.id.word_content)).getText().toString());
        card(words).findViewById(R.id.word_text_view4).performClick(); // the missing letter "i"
        assertEquals("fish", ((TextView) card(words).findViewById(R.id.word_content)).getText().toString());
        assertTrue(AppHost.runUntil(() -> PictureBookJobsTest.latestDialogWith(R.id.pic_save_btn) != null, 15000));
        PictureBookJobsTest.latestDialogWith(R.id.pic_save_btn).findViewById(R.id.pic_save_btn).performClick();
        assertTrue(words.isFinishing());
    }
}
