package com.zalnotra.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.AppHost;
import com.norvetra.AppStartTest;
import com.norvetra.WebActivity;
import com.norvetra.util.js.JSCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The classroom page's bridge call joinRoom(room, name, role), from the Classroom item of the home
 * tab, against the server stand-in's rooms (20001 with password 1234, 20002 open).
 */
@RunWith(RobolectricTestRunner.class)
public class WebJoinRoomTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    /** Logs in, taps Classroom on the home tab and opens the page it starts. */
    private static Activity openClassroomPage() throws Exception {
        AppHost.logIn("student01", "s123456");
        final Activity main = AppStartTest.startToMain(true);
        final GridView grid = (GridView) main.findViewById(R.id.function_gridview);
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(main).contains("Classroom"), 20000));
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (find(grid.getChildAt(i), "Classroom") != null) {
                grid.performItemClick(grid.getChildAt(i), i, 0);
                break;
            }
        }
        ShadowActivity.IntentForResult next = AppHost.nextStarted(main);
        assertEquals(WebActivity.class.getName(), next.intent.getComponent().getClassName());
        return AppHost.start(next.intent);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The bridge the page's script calls as "external". */
    static JSCallback bridge(Activity web) {
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.web_webview)).getChildAt(0);
        return (JSCallback) shadowOf(page).getJavascriptInterface("external");
    }

    /** The page asks to join a room as the student Tom; the user allows microphone and camera. */
    private static void join(Activity web, String room) {
        bridge(web).joinRoom(room, "Tom", "2");
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.allowPermissions(web);
    }

    private static PopupWindow popupShowing(final PopupWindow before) throws Exception {
        final PopupWindow[] popup = new PopupWindow[1];
        assertTrue(AppHost.runUntil(() -> {
            popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup[0] != null && popup[0] != before && popup[0].isShowing();
        }, 15000));
        return popup[0];
    }

    private static String popupText(PopupWindow popup) {
        return ((TextView) popup.getContentView().findViewById(com.zalnotra.R.id.tv_room_need_pwd)).getText().toString();
    }

    private static JSONObject post(String path, String form) throws Exception {
        return new JSONObject(AppHost.post(path, form));
    }

    private static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinsThePasswordRoomAndShowsWhatTheTeacherDoes() throws Exception {
        Activity web = openClassroomPage();
        join(web, "20001");
        PopupWindow popup = popupShowing(null);
        assertEquals("This room needs a password", popupText(popup));

        ((EditText) popup.getContentView().findViewById(R.id.et_psd)).setText("1234");
        popup.getContentView().findViewById(R.id.room_needs_pwd_ok).performClick();
        final View loading = web.findViewById(R.id.loading_gif);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertNotNull(web.findViewById(R.id.loadingImageView).getAnimation());
        assertTrue(AppHost.runUntil(() -> loading.getVisibility() == View.GONE, 15000));
        assertEquals(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // The teacher joins and sees Tom in the room, begins and ends the class, then removes him.
        JSONObject teacher = post("/ClientAPI/checkroom", "serial=20001&password=1234&userrole=0&nickname=Wang");
        JSONArray users = teacher.getJSONArray("users");
        String tom = null;
        for (int i = 0; i < users.length(); i++) {
            if ("Tom".equals(users.getJSONObject(i).getString("nickname"))) {
                tom = users.getJSONObject(i).getString("peerid");
            }
        }
        assertNotNull("Tom is not in the room", tom);
        String wang = "serial=20001&peerid=" + teacher.getString("peerid");
        post("/ClientAPI/roomstart", wang);
        assertTrue(AppHost.runUntil(() -> toasted("The class has started"), 15000));
        post("/ClientAPI/roomover", wang);
        assertTrue(AppHost.runUntil(() -> toasted("The class has ended"), 15000));
        post("/ClientAPI/kickout", wang + "&target=" + tom);
        assertTrue(AppHost.runUntil(() -> toasted("The teacher has removed you from the room"), 15000));
    }

    @Test
    public void aWrongPasswordAsksAgainAnUnknownRoomIsNamedAndAnOpenRoomJoinsAtOnce() throws Exception {
        Activity web = openClassroomPage();
        join(web, "20001");
        PopupWindow popup = popupShowing(null);
        ((EditText) popup.getContentView().findViewById(R.id.et_psd)).setText("0000");
        popup.getContentView().findViewById(R.id.room_needs_pwd_ok).performClick();
        PopupWindow again = popupShowing(popup);
        assertEquals("Wrong room password, please enter it again", popupText(again));
        assertEquals(View.VISIBLE, again.getContentView().findViewById(R.id.icon_error).getVisibility());
        again.getContentView().findViewById(R.id.iv_close_popup).performClick();

        join(web, "99999");
        PopupWindow error = popupShowing(again);
        assertNotNull(error.getContentView().findViewById(R.id.room_needs_pwd_ok));
        assertEquals("This room does not exist", popupText(error));
        error.getContentView().findViewById(R.id.room_needs_pwd_ok).performClick();

        // The open room takes Tom with no popup; Tom joining it on another device pushes this one out.
        join(web, "20002");
        assertTrue(AppHost.runUntil(() -> post("/ClientAPI/checkroom", "serial=20002&userrole=0&nickname=Li")
                .getJSONArray("users").toString().contains("\"Tom\""), 15000));
        assertEquals(error, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        post("/ClientAPI/checkroom", "serial=20002&userrole=2&nickname=Tom");
        assertTrue(AppHost.runUntil(() -> toasted("You have joined this room on another device"), 15000));
    }
}
