package com.zalnotra.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velmeren.media.TKMediaConfiguration;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.R;
import com.norvetra.AppHost;
import com.zalnotra.viewutils.FullScreenControlUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RoomClientTest {

    private Activity activity;
    private final List<Integer> codes = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RoomClient.getInstance().regiestInterface(codes::add, null);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.settle();
        TKRoomManager.getInstance().leaveRoom();
    }

    @Test
    public void joinReportsTheServersRoomCheck() throws Exception {
        assertEquals(0, join("20002", null, 2, "Lily"));
        assertEquals("20002", TKRoomManager.getInstance().getRoomSerial());
        assertEquals(4110, join("20001", null, 2, "Tom"));
        assertEquals(4008, join("20001", "0000", 2, "Tom"));
        assertEquals(4007, join("99999", null, 2, "Tom"));
        assertEquals(0, join("20001", "1234", 2, "Tom"));
        assertEquals("20001", TKRoomManager.getInstance().getRoomSerial());
    }

    @Test
    public void playVideoShowsAPeerAttachedBeforeItsStreamArrives() throws Exception {
        assertEquals(0, join("20002", null, 2, "Lily"));
        final String teacherId = new JSONObject(post("/ClientAPI/checkroom",
                "serial=20002&userrole=0&nickname=Wang")).getString("peerid");

        SurfaceViewRenderer early = renderer();
        final AtomicBoolean earlyShown = shows(early);
        TKRoomManager.getInstance().playVideo(teacherId, early, RendererCommon.ScalingType.SCALE_ASPECT_FIT);

        // The teacher's client offers its camera to the class through the server.
        final AtomicReference<String> offer = new AtomicReference<>();
        final TKMediaEngine[] teacher = new TKMediaEngine[1];
        TKMediaEngine.Observer observer = (TKMediaEngine.Observer) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{TKMediaEngine.Observer.class}, (p, m, args) -> {
                    if (m.getName().equals("onInitialize")) {
                        teacher[0].generateOffer(teacherId, true, true, true);
                    } else if (m.getName().equals("onLocalSdpOfferGenerated")) {
                        offer.set((String) args[0]);
                    }
                    return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        teacher[0] = new TKMediaEngine(new TKMediaConfiguration(), activity.getApplicationContext(), observer,
                teacherId, null);
        teacher[0].initialize();
        waitFor(() -> offer.get() != null);
        post("/ClientAPI/signal", "serial=20002&from=" + teacherId + "&to=&type=offer&data="
                + URLEncoder.encode(offer.get(), "UTF-8"));

        waitFor(earlyShown::get);

        // Once the stream is there, the full-screen item plays it too.
        waitFor(() -> TKRoomManager.getInstance().getUser(teacherId) != null
                && TKRoomManager.getInstance().getUser(teacherId).publishState == 3);
        RoomUser user = TKRoomManager.getInstance().getUser(teacherId);
        RelativeLayout item = new RelativeLayout(activity);
        SurfaceViewRenderer full = renderer();
        full.setId(R.id.fullscreen_sf_video);
        item.addView(full);
        ImageView bg = new ImageView(activity);
        bg.setId(R.id.fullscreen_bg_video_back);
        item.addView(bg);
        ImageView img = new ImageView(activity);
        img.setId(R.id.fullscreen_img_video_back);
        item.addView(img);
        AtomicBoolean fullShown = shows(full);
        FullScreenControlUtil.changeFullSreenSate(item, user, true);
        assertEquals(View.VISIBLE, item.getVisibility());
        assertEquals(View.VISIBLE, full.getVisibility());
        waitFor(fullShown::get);
        teacher[0].close();
    }

    private SurfaceViewRenderer renderer() {
        return new SurfaceViewRenderer(activity);
    }

    private static AtomicBoolean shows(SurfaceViewRenderer view) {
        final AtomicBoolean shown = new AtomicBoolean();
        view.init(null, new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
                shown.set(true);
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
            }
        });
        return shown;
    }

    private int join(String serial, String password, int role, String nickname) throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("host", RoomClient.webServer);
        map.put("port", 80);
        map.put("serial", serial);
        map.put("nickname", nickname);
        map.put("clientType", "2");
        map.put("servername", "");
        map.put("userrole", role);
        if (password != null) {
            map.put("password", password);
        }
        final int before = codes.size();
        RoomClient.getInstance().joinRoom(activity, map);
        waitFor(() -> codes.size() > before);
        return codes.get(codes.size() - 1);
    }

    private String post(String path, String form) throws Exception {
        String answer = AppHost.post(path, form);
        assertTrue(answer, new JSONObject(answer).getInt("result") == 0);
        return answer;
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        if (!AppHost.runUntil(condition::getAsBoolean, 15000)) {
            fail("timed out");
        }
    }
}
