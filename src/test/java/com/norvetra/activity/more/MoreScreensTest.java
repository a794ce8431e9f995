package com.norvetra.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ihimee.chs.R;
import com.norvetra.AppHost;
import com.norvetra.MyApplication;
import com.norvetra.friendcircle.database.LastIDCache;
import com.norvetra.util.LanguageUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens under Settings and the account screens, each from the intent its caller builds,
 * and the rules they check before calling the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    private static Activity open(Class<? extends Activity> cls) throws Exception {
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    private static boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static void rightButton(Activity act) {
        act.findViewById(R.id.topbar_right_text_btn).performClick();
    }

    @Test
    public void settingsClearsTheCacheChecksTheVersionAndOpensAbout() throws Exception {
        AppHost.logIn("student01", "s123456");
        final Activity set = open(SetActivity.class);
        set.findViewById(R.id.update_version_view).performClick();
        assertTrue(AppHost.runUntil(() -> toastIs(set.getString(R.string.more_refresh_already_latest)), 15000));

        // the class circle's paging marker, as the feed keeps it, goes with the cache
        String personId = ((MyApplication) set.getApplication()).getPerson().getId();
        LastIDCache.saveLastIDByDynamic(set, personId, 7);
        set.findViewById(R.id.clear_cache_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(set).contains(set.getString(R.string.more_cache_size_str) + "0 B"), 15000));
        assertEquals(-1, LastIDCache.getLastByDynamic(set, personId));

        set.findViewById(R.id.about_view).performClick();
        ShadowActivity.IntentForResult about = AppHost.nextStarted(set);
        Activity aboutScreen = AppHost.start(about.intent);
        assertTrue(AppHost.visibleTexts(aboutScreen).contains(com.norvetra.util.Helper.getVersionName(aboutScreen)));
        for (int i = 0; i < 4; i++) {
            aboutScreen.findViewById(R.id.more_about_icon).performClick();
        }
        assertEquals(View.GONE, aboutScreen.findViewById(R.id.debug_desc).getVisibility());
        aboutScreen.findViewById(R.id.more_about_icon).performClick();
        assertEquals(View.VISIBLE, aboutScreen.findViewById(R.id.debug_desc).getVisibility());
    }

    @Test
    public void feedbackIsSentAndBlankFeedbackIsNot() throws Exception {
        AppHost.logIn("student01", "s123456");
        final Activity feedback = open(FeedbackActivity.class);
        rightButton(feedback);
        assertNull(ShadowDialog.getLatestDialog());
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("More stories please");
        rightButton(feedback);
        assertTrue(AppHost.runUntil(() -> toastIs("Thank you for your feedback"), 15000));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void theLanguageRowsSelectOneAndTheChoiceIsSaved() throws Exception {
        Activity language = open(LanguageActivity.class);
        language.findViewById(R.id.radio_chinese).performClick();
        language.findViewById(R.id.auto_view).performClick();
        assertTrue(((RadioButton) language.findViewById(R.id.radio_auto)).isChecked());
        assertFalse(((RadioButton) language.findViewById(R.id.radio_chinese)).isChecked());
        language.findViewById(R.id.radio_english).performClick();
        rightButton(language);
        assertEquals(Activity.RESULT_OK, shadowOf(language).getResultCode());
        assertEquals(LanguageUtil.ENGLISH, new LanguageUtil().getAppLanguage(language));
    }

    @Test
    public void aNicknameIsHandedBackAndABlankOneRefused() throws Exception {
        Activity nick = open(ChangeNickNameActivity.class);
        rightButton(nick);
        assertTrue(toastIs(nick.getString(R.string.people_empty_nickname_str)));
        assertFalse(nick.isFinishing());
        ((EditText) nick.findViewById(R.id.change_nickname_edit)).setText(" Lily B ");
        rightButton(nick);
        assertEquals("Lily B", shadowOf(nick).getResultIntent().getStringExtra("nickname"));
    }

    @Test
    public void theAccountManagerSwitchesToASavedAccount() throws Exception {
        AppHost.logIn("student02", "s654321");
        AppHost.logIn("student01", "s123456");
        final Activity manager = open(AccountManagerActivity.class);
        assertTrue(AppHost.visibleTexts(manager).toString(), AppHost.clickText(manager.getWindow().getDecorView(), "student02")
                || tapRow((ListView) manager.findViewById(R.id.account_manager_listview), "student02"));
        assertTrue(AppHost.runUntil(manager::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        assertEquals("student02", ((MyApplication) RuntimeEnvironment.getApplication()).getPerson().getUserName());
    }

    private static boolean tapRow(ListView list, String userName) {
        for (int i = 0; i < list.getCount(); i++) {
            if (userName.equals(((com.norvetra.base.model.UserInfo) list.getItemAtPosition(i)).getUserName())) {
                return list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        return false;
    }

    @Test
    public void aPasswordChangeIsCheckedBeforeAndByTheServer() throws Exception {
        AppHost.logIn("student01", "s123456");
        final Activity pwd = open(UpdatePWDActivity.class);
        EditText old = (EditText) pwd.findViewById(R.id.change_oldpwd_edit);
        EditText now = (EditText) pwd.findViewById(R.id.change_newpwd_edit);
        EditText again = (EditText) pwd.findViewById(R.id.change_repeatpwd_edit);
        old.setText("s123456");
        now.setText("abc");
        again.setText("abc");
        rightButton(pwd);
        assertTrue(toastIs(pwd.getString(R.string.pwd_alert)));
        now.setText("abcdef1");
        again.setText("abcdef2");
        rightButton(pwd);
        assertTrue(toastIs(pwd.getString(R.string.pwd_not_same)));
        old.setText("s000000");
        again.setText("abcdef1");
        rightButton(pwd);
        assertTrue(AppHost.runUntil(() -> toastIs("The old password is wrong"), 15000));
        assertFalse(pwd.isFinishing());
        AppHost.logIn("student01", "s123456");
    }
}
