package com.duobei.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.lanberio.common.DBYHelper;
import com.lanberio.util.Constants;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.LiveRoutes;

@RunWith(RobolectricTestRunner.class)
public class CustomizedLiveActivityTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        LiveRoutes.register(server);
        server.start();
        System.setProperty("stub.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // as MyApplication does at start
        DBYHelper.getInstance().initDBY(RuntimeEnvironment.getApplication(), false, true);
    }

    @After
    public void stopServer() {
        System.clearProperty("stub.server");
        server.stop(0);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void joinsTheLessonAndShowsASentChatMessage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomizedLiveActivity.class)
                .putExtra(CustomizedLiveActivity.EXTRA_URL, Constants.ONLINEPLAYBACKURL + "roomId=jz1001live")
                .putExtra(CustomizedLiveActivity.EXTRA_NICKNAME, "Tom");
        ActivityController<CustomizedLiveActivity> controller =
                Robolectric.buildActivity(CustomizedLiveActivity.class, intent).setup();
        final CustomizedLiveActivity activity = controller.get();
        final TextView status = (TextView) activity.findViewById(R.id.live_status);
        waitFor(() -> "已进入教室".equals(status.getText().toString()));

        ((EditText) activity.findViewById(R.id.live_chat_input)).setText("Hello, Ms. Li!");
        activity.findViewById(R.id.live_chat_send).performClick();
        final ListAdapter chat = ((ListView) activity.findViewById(R.id.live_chat_list)).getAdapter();
        waitFor(() -> chat.getCount() > 0);
        assertEquals("Tom: Hello, Ms. Li!", chat.getItem(chat.getCount() - 1));
        assertTrue(((EditText) activity.findViewById(R.id.live_chat_input)).getText().toString().isEmpty());
        controller.pause().stop().destroy();
    }
}
