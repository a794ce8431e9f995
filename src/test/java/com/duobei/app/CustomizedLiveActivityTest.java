package com.duobei.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.lanberio.util.Constants;
import com.norvetra.AppHost;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CustomizedLiveActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        if (!AppHost.runUntil(condition, 15000)) {
            fail("timed out");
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
