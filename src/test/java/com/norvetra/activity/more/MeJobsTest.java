package com.norvetra.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ihimee.chs.R;
import com.norvetra.AppHost;
import com.norvetra.AppStartTest;
import com.norvetra.LogoActivity;
import com.norvetra.MyApplication;
import com.norvetra.WebActivity;
import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.more.favorite.MyAlbumActivity;
import com.norvetra.priview.AlbumBrowseActivity;
import com.norvetra.priview.DynamicBrowseActivity;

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

/** The Me tab and the screens it opens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    private static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    static Activity meTab() throws Exception {
        AppHost.logIn("student01", "s123456");
        final Activity main = AppStartTest.startToMain(true);
        ((ViewGroup) main.findViewById(R.id.bottom_nav_layout)).getChildAt(3).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(main).contains("Lily"), 15000));
        return main;
    }

    /** Scrolls the list under root (as a finger would) until the text shows. */
    static void scrollTo(Activity act, String text) {
        android.support.v7.widget.RecyclerView list = findList(act.getWindow().getDecorView());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; list != null && i < list.getAdapter().getItemCount() && !AppHost.visibleTexts(act).contains(text); i++) {
            list.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    private static android.support.v7.widget.RecyclerView findList(android.view.View v) {
        if (v instanceof android.support.v7.widget.RecyclerView && v.isShown()) {
            return (android.support.v7.widget.RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.support.v7.widget.RecyclerView r = findList(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    static ShadowActivity.IntentForResult tap(Activity act, String text, Class<?> opens) {
        scrollTo(act, text);
        assertTrue(text, AppHost.clickText(act.getWindow().getDecorView(), text));
        ShadowActivity.IntentForResult next = AppHost.nextStarted(act);
        assertNotNull(text + " opened nothing", next);
        assertEquals(opens.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    private static boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static void changePassword(Activity main, String from, String to) throws Exception {
        Activity account = AppHost.start(tap(main, "My account", MyAccountActivity.class).intent);
        assertTrue(AppHost.visibleTexts(account).contains("student01"));
        final Activity pwd = AppHost.start(tap(account, "Change password", UpdatePWDActivity.class).intent);
        ((EditText) pwd.findViewById(R.id.change_oldpwd_edit)).setText(from);
        ((EditText) pwd.findViewById(R.id.change_newpwd_edit)).setText(to);
        ((EditText) pwd.findViewById(R.id.change_repeatpwd_edit)).setText(to);
        pwd.findViewById(R.id.topbar_right_text_btn).performClick();
        assertTrue(AppHost.runUntil(pwd::isFinishing, 15000));
    }

    @Test
    public void aChangedPasswordIsTheOneTheServerTakesNext() throws Exception {
        Activity main = meTab();
        changePassword(main, "s123456", "s777777");
        AppHost.logIn("student01", "s777777");
        changePassword(main, "s777777", "s123456");
        AppHost.logIn("student01", "s123456");
    }

    @Test
    public void theMeListOpensItsScreensAndTheInviteShare() throws Exception {
        Activity main = meTab();
        assertTrue(AppHost.visibleTexts(main).contains("Lily"));
        tap(main, "Switch account", AccountManagerActivity.class);
        tap(main, "My favourites", MyAlbumActivity.class);
        assertTrue(tap(main, "Study report", WebActivity.class).intent.getStringExtra("UrlPath").contains("/page/report"));
        tap(main, "Lily", MySelfActivity.class);
        scrollTo(main, "Invite friends");
        assertTrue(AppHost.clickText(main.getWindow().getDecorView(), "Invite friends"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exitInTheSettingsLogsOutAndRestartsTheApp() throws Exception {
        Activity main = meTab();
        ShadowActivity.IntentForResult set = tap(main, "Settings", SetActivity.class);
        Activity settings = AppHost.start(set.intent);
        settings.findViewById(R.id.set_table_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(app().isLogin());
        shadowOf(main).receiveResult(set.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(LogoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSavedPictureIsListedInTheFavouritesUntilDeleted() throws Exception {
        AppHost.logIn("student01", "s123456");
        BaseImage image = new BaseImage();
        image.setId(82);
        image.setBigImage(System.getProperty("stub.server") + "/files/seed_photo1.png");
        image.setSmallImage(image.getBigImage());
        ArrayList<BaseImage> images = new ArrayList<>();
        images.add(image);
        final Activity browse = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), DynamicBrowseActivity.class)
                .putParcelableArrayListExtra("PhotoList", images).putExtra("position", 0));
        browse.findViewById(R.id.save_to_album_btn).performClick();
        assertTrue(AppHost.runUntil(() -> toastIs(browse.getString(R.string.favorites_success_str)), 15000));

        Activity main = meTab();
        final Activity album = AppHost.start(tap(main, "My favourites", MyAlbumActivity.class).intent);
        album.onWindowFocusChanged(true); // the window takes focus, as on a device
        final ListView groups = (ListView) album.findViewById(R.id.pull_refresh_list);
        assertTrue(AppHost.runUntil(() -> groups.getAdapter().getCount() == 1, 15000));
        ArrayList<BaseImage> saved = ((com.norvetra.activity.more.favorite.AlbumItem) groups.getAdapter().getItem(0)).getFolderData();
        assertEquals(1, saved.size());

        groups.getChildAt(0).findViewById(R.id.album_gridview).findViewById(R.id.album_gridview);
        ((ViewGroup) groups.getChildAt(0).findViewById(R.id.album_gridview)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult preview = AppHost.nextStarted(album);
        assertEquals(AlbumBrowseActivity.class.getName(), preview.intent.getComponent().getClassName());
        final Activity albumBrowse = AppHost.start(preview.intent);
        albumBrowse.findViewById(R.id.save_to_album_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertTrue(AppHost.runUntil(() -> groups.getAdapter().getCount() == 0
                || ((com.norvetra.activity.more.favorite.AlbumItem) groups.getAdapter().getItem(0)).getFolderData().isEmpty(), 15000));

        final Activity later = AppHost.start(new Intent(main, MyAlbumActivity.class));
        later.onWindowFocusChanged(true);
        assertTrue(AppHost.runUntil(() -> toastIs(later.getString(R.string.no_content)), 15000));
    }
}
