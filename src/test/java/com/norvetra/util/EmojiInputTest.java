package com.norvetra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.AppHost;
import com.norvetra.AppStartTest;
import com.norvetra.util.expression.EmojiUtil;
import com.norvetra.util.view.FlowIndicator;
import com.norvetra.util.expression.EmojiconSpan;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The emoji panel of the chat input bar: emoji go into the text as pictures and travel as keys. */
@RunWith(RobolectricTestRunner.class)
public class EmojiInputTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    private static Activity openMailbox(Activity main) throws Exception {
        ((ViewGroup) main.findViewById(R.id.bottom_nav_layout)).getChildAt(2).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(main).contains("Principal's mailbox"), 15000));
        assertTrue(AppHost.clickText(main.getWindow().getDecorView(), "Principal's mailbox"));
        Activity chat = AppHost.start(AppHost.nextStarted(main).intent);
        AppHost.allowPermissions(chat);
        return chat;
    }

    /** The shown text that reads text, with the emoji spans it holds. */
    private static EmojiconSpan[] shownSpans(View view, String text) {
        if (view instanceof TextView && !(view instanceof EditText) && text.equals(((TextView) view).getText().toString())
                && view.isShown()) {
            CharSequence shown = ((TextView) view).getText();
            return shown instanceof Spanned ? ((Spanned) shown).getSpans(0, shown.length(), EmojiconSpan.class) : new EmojiconSpan[0];
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EmojiconSpan[] found = shownSpans(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void emojiTappedInAreSentAndShownAsPictures() throws Exception {
        AppHost.logIn("student01", "s123456");
        Activity main = AppStartTest.startToMain(true);
        final Activity chat = openMailbox(main);
        chat.findViewById(R.id.emoji_model_btn).performClick();
        final ViewPager pager = (ViewPager) chat.findViewById(R.id.emoji_vpager);
        assertTrue(pager.isShown());
        assertTrue(AppHost.runUntil(() -> pager.getChildCount() > 0 && ((GridView) pager.getChildAt(0)).getChildCount() > 0, 15000));
        GridView grid = (GridView) pager.getChildAt(pager.getCurrentItem());
        String smile = grid.getChildAt(0).getContentDescription().toString();
        String laugh = grid.getChildAt(1).getContentDescription().toString();
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        EditText edit = (EditText) chat.findViewById(R.id.text_content_edit);
        assertEquals(smile + laugh, edit.getText().toString());
        assertEquals(2, edit.getText().getSpans(0, edit.length(), EmojiconSpan.class).length);
        // the panel's last cell deletes the last emoji as a whole
        View delete = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (EmojiUtil.DEL_KEY.equals(String.valueOf(grid.getChildAt(i).getContentDescription()))) {
                delete = grid.getChildAt(i);
            }
        }
        delete.performClick();
        assertEquals(smile, edit.getText().toString());
        // the second page, with the dots below following it
        FlowIndicator dots = (FlowIndicator) chat.findViewById(R.id.emoji_point);
        assertEquals(pager.getAdapter().getCount(), dots.getCount());
        assertEquals(0, dots.getCurrentPos());
        pager.setCurrentItem(1);
        assertEquals(1, dots.getCurrentPos());
        edit.append(" hello");
        chat.findViewById(R.id.send_text_btn).performClick();
        final String sent = smile + " hello";
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(chat).contains(sent), 15000));
        assertEquals(1, shownSpans(chat.getWindow().getDecorView(), sent).length);

    }
}
