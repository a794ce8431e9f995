package com.duobei.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.lanberio.util.Constants;
import com.norvetra.AppHost;
import com.norvetra.WebActivity;
import com.norvetra.util.js.JSCallback;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * A page's bridge call joinRoom(lessonUrl, name) opens the live class, which joins the server
 * stand-in's lesson; the live SDK's configuration came from the server when the app started.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJoinLiveTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    @Test
    public void thePageJoinsTheLiveLesson() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // MyApplication's DBYHelper.initDBY fetched the client configuration at start.
        final String server = System.getProperty("stub.server");
        assertTrue(AppHost.runUntil(() -> (server + "/slides_pic/").equals(Constants.IMAGE_URL_HEADER_1), 15000));

        // The page the home tab's Classroom item opens, with the intent it builds.
        Activity web = AppHost.start(new Intent(app, WebActivity.class).putExtra("UrlPath", server + "/page/classroom")
                .putExtra("Title", "Classroom").putExtra("share", false));
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.web_webview)).getChildAt(0);
        ((JSCallback) shadowOf(page).getJavascriptInterface("external"))
                .joinRoom("https://api.liveclass.example/api/v3/room/enter?roomId=jz1001live", "Tom");

        ShadowActivity.IntentForResult next = AppHost.nextStarted(web);
        assertEquals(CustomizedLiveActivity.class.getName(), next.intent.getComponent().getClassName());
        // the room's announcement reaches the room-info text on the screen's thread; later room events replace it
        ActivityController<CustomizedLiveActivity> controller =
                Robolectric.buildActivity(CustomizedLiveActivity.class, next.intent).create();
        final Activity live = controller.get();
        final StringBuilder roomTexts = new StringBuilder();
        ((TextView) live.findViewById(R.id.live_room_info)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    roomTexts.append(s).append('\n');
                }
            }
        });
        controller.start().postCreate(null).resume().visible();
        final TextView status = (TextView) live.findViewById(R.id.live_status);
        assertTrue(AppHost.runUntil(() -> "已进入教室".equals(status.getText().toString())
                && roomTexts.indexOf("公告：欢迎来到英语口语直播课") >= 0, 15000));
        System.out.println("== live class shows: " + AppHost.visibleTexts(live));
        live.finish();
    }
}
