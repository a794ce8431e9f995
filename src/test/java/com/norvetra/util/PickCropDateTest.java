package com.norvetra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ihimee.chs.R;
import com.norvetra.AppHost;
import com.norvetra.AppStartTest;
import com.norvetra.MyApplication;
import com.norvetra.util.dateselect.WheelView;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * The Me tab's profile screen: a new avatar picked from the device's images and cropped square,
 * the birthday from the wheel date picker; and the picker's multi-select as the other screens
 * open it.
 */
@RunWith(RobolectricTestRunner.class)
public class PickCropDateTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    @Before
    public void deviceImages() throws Exception {
        DeviceMedia.install();
        DeviceMedia.addImage("DCIM/Camera", "a.png", 800, 600, 0xFFFF0000);
        DeviceMedia.addImage("DCIM/Camera", "b.png", 640, 480, 0xFF00FF00);
        DeviceMedia.addImage("Pictures/School", "c.jpg", 300, 300, 0xFF0000FF);
        DeviceMedia.addImage("DCIM/Camera", "d.png", 640, 480, 0xFF00FF00);
    }

    private static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Logs in, opens the Me tab and taps the user's own row. */
    private static Activity openProfile() throws Exception {
        AppHost.logIn("student01", "s123456");
        final Activity main = AppStartTest.startToMain(true);
        ((ViewGroup) main.findViewById(R.id.bottom_nav_layout)).getChildAt(3).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(main).contains("Lily"), 15000));
        assertTrue(AppHost.clickText(main.getWindow().getDecorView(), "Lily"));
        return AppHost.start(AppHost.nextStarted(main).intent);
    }

    private static RecyclerView list(Activity picker) {
        return (RecyclerView) picker.findViewById(R.id.recycler_view);
    }

    private static Activity openPicker(Intent intent) throws Exception {
        final Activity picker = AppHost.start(intent);
        AppHost.allowPermissions(picker);
        assertTrue(AppHost.runUntil(() -> list(picker).getChildCount() == 3, 10000));
        return picker;
    }

    @Test
    public void aPickedImageIsCroppedSquareAndBecomesTheAvatarOnTheServer() throws Exception {
        Activity self = openProfile();
        String oldAvatar = app().getPerson().getAvatar();
        self.findViewById(R.id.self_upload_photo).performClick();
        ShadowActivity.IntentForResult toPicker = AppHost.nextStarted(self);
        Activity picker = openPicker(toPicker.intent);
        // the take-photo row, then the folders by name with their counts
        assertEquals(java.util.Arrays.asList(picker.getString(R.string.select_album), picker.getString(R.string.photograph),
                "Camera", "(3)", "School", "(1)"), AppHost.visibleTexts(picker));

        AppHost.clickText(picker.getWindow().getDecorView(), "Camera");
        AppHost.runUntil(() -> list(picker).getChildCount() == 3, 5000);
        assertTrue(AppHost.visibleTexts(picker).contains("Camera"));
        // one image to pick: a tap picks it, the newest first
        list(picker).getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        ArrayList<FileItem> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra(SelectPhotoActivity.SELECT_IMAGES);
        assertEquals(1, picked.size());
        assertTrue(picked.get(0).getPath().endsWith("DCIM/Camera/d.png"));

        shadowOf(self).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowActivity.IntentForResult toClip = AppHost.nextStarted(self);
        Activity clip = AppHost.start(toClip.intent);
        assertTrue(AppHost.clickText(clip.getWindow().getDecorView(), clip.getString(R.string.sure_str)));
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        shadowOf(self).receiveResult(toClip.intent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());

        assertTrue(AppHost.runUntil(() -> !oldAvatar.equals(app().getPerson().getAvatar()), 15000));
        assertEquals(self.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        Bitmap onServer;
        try (InputStream in = new URL(app().getPerson().getAvatar()).openStream()) {
            onServer = BitmapFactory.decodeStream(in);
        }
        assertNotNull(onServer);
        assertEquals(onServer.getWidth(), onServer.getHeight());
        int middle = onServer.getPixel(onServer.getWidth() / 2, onServer.getHeight() / 2);
        assertTrue(Color.green(middle) > 200 && Color.red(middle) < 50);
    }

    /** Drags the wheel up by the given number of rows, as a finger does, and lets it settle. */
    private static void drag(View wheel, int rows) throws Exception {
        int step = ((WheelView) wheel).TEXT_SIZE * 2;
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f + rows * step;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= rows * 4; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * step / 4f, 0));
        }
        float end = y - rows * step;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + rows * 400 + 500, MotionEvent.ACTION_MOVE, x, end, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + rows * 400 + 1000, MotionEvent.ACTION_UP, x, end, 0));
        AppHost.runUntil(() -> false, 600);
    }

    @Test
    public void theBirthdayIsChosenOnTheWheelsAndSavedOnTheServer() throws Exception {
        final Activity self = openProfile();
        assertTrue(AppHost.visibleTexts(self).contains("2017-09-10"));
        AppHost.clickText(self.getWindow().getDecorView(), "2017-09-10");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        drag(dialog.findViewById(R.id.month), 2);
        drag(dialog.findViewById(R.id.day), 25);
        dialog.findViewById(R.id.sure_btn).performClick();
        assertFalse(dialog.isShowing());
        // 10 September + 2 months = November, day 10 + 25 = 35 wraps round the 30 days to 5
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(self).contains("2017-11-05"), 15000));
        assertEquals("2017-11-05", app().getPerson().getBirthday());
    }

    @Test
    public void theMultiPickerKeepsToItsLimitAndItsOpenFolderAcrossAResume() throws Exception {
        AppHost.logIn("student01", "s123456");
        // as the post editor opens it with two places left
        Intent intent = new Intent(app(), SelectPhotoActivity.class).putExtra("MaxNumber", 2);
        ActivityController<SelectPhotoActivity> controller = Robolectric.buildActivity(SelectPhotoActivity.class, intent).setup();
        final Activity picker = controller.get();
        AppHost.allowPermissions(picker);
        assertTrue(AppHost.runUntil(() -> list(picker).getChildCount() == 3, 10000));
        AppHost.clickText(picker.getWindow().getDecorView(), "Camera");
        assertTrue(AppHost.runUntil(() -> list(picker).getChildCount() == 3, 15000));
        View top = picker.findViewById(R.id.picture_topbar);
        AppHost.clickText(top, picker.getString(R.string.album_sure, 0));
        assertEquals(picker.getString(R.string.select_image_alert), ShadowToast.getTextOfLatestToast());

        list(picker).getChildAt(0).performClick();
        list(picker).getChildAt(2).performClick();
        list(picker).getChildAt(1).performClick();
        assertEquals(picker.getString(R.string.album_select_limit), ShadowToast.getTextOfLatestToast());
        list(picker).getChildAt(0).performClick();
        list(picker).getChildAt(1).performClick();

        // the screen goes off and on: the open folder and its choice stay
        controller.pause().stop().restart().start().resume();
        AppHost.allowPermissions(picker);
        assertTrue(AppHost.visibleTexts(picker).contains(picker.getString(R.string.album_sure, 2)));
        assertTrue(AppHost.clickText(top, picker.getString(R.string.album_sure, 2)));
        ArrayList<FileItem> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra(SelectPhotoActivity.SELECT_IMAGES);
        assertEquals(2, picked.size());
        assertTrue(picked.get(0).getPath().endsWith("a.png"));
        assertTrue(picked.get(1).getPath().endsWith("b.png"));
    }

    @Test
    public void backLeavesTheFolderThenCancelsThePicker() throws Exception {
        Intent intent = new Intent(app(), SelectPhotoActivity.class).putExtra("MaxNumber", 2);
        ActivityController<SelectPhotoActivity> controller = Robolectric.buildActivity(SelectPhotoActivity.class, intent).setup();
        final Activity picker = controller.get();
        AppHost.allowPermissions(picker);
        assertTrue(AppHost.runUntil(() -> list(picker).getChildCount() == 3, 10000));
        AppHost.clickText(picker.getWindow().getDecorView(), "School");
        assertTrue(AppHost.runUntil(() -> list(picker).getChildCount() == 1, 15000));
        controller.pause().resume();
        AppHost.allowPermissions(picker);
        picker.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(AppHost.runUntil(() -> list(picker).getChildCount() == 3, 15000));
        assertFalse(picker.isFinishing());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}
