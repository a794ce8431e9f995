package com.norvetra.priview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ihimee.chs.R;
import com.norvetra.AppHost;
import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.util.view.TopBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** The picture viewers: paging, saving to the device, to the album and deleting from it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoBrowseJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    static BaseImage image(int id, String file) {
        BaseImage image = new BaseImage();
        image.setId(id);
        String url = System.getProperty("stub.server") + "/files/" + file;
        image.setSmallImage(url);
        image.setBigImage(url);
        return image;
    }

    /** The viewer as its callers start it: the list under "PhotoList" and the page to show. */
    static Activity open(Class<? extends Activity> viewer, int position, BaseImage... images) throws Exception {
        ArrayList<BaseImage> list = new ArrayList<>();
        for (BaseImage i : images) list.add(i);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), viewer)
                .putParcelableArrayListExtra("PhotoList", list).putExtra("position", position);
        return AppHost.start(intent);
    }

    static String title(Activity viewer) {
        return ((TopBar) viewer.findViewById(R.id.image_preview_topbar)).getTitleView().getText().toString();
    }

    static ViewPager pager(Activity viewer) {
        return (ViewPager) viewer.findViewById(R.id.viewPager);
    }

    static boolean toastStarts(String text) {
        String last = ShadowToast.getTextOfLatestToast();
        return last != null && last.startsWith(text);
    }

    @Test
    public void aChatPictureIsPagedAndSavedToTheDevice() throws Exception {
        Activity viewer = open(ChatBrowseActivity.class, 0, image(0, "seed_photo1.png"), image(0, "seed_photo2.png"));
        assertEquals("1/2", title(viewer));
        pager(viewer).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", title(viewer));

        // a long press on the picture shown (the viewer takes the pager's current page)
        final android.widget.ImageView big = (android.widget.ImageView) pager(viewer).getChildAt(0).findViewById(R.id.big_image);
        assertTrue(AppHost.runUntil(() -> big.getDrawable() != null, 15000));
        long now = android.os.SystemClock.uptimeMillis();
        big.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        big.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 1000, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), viewer.getString(R.string.image_opt_save)));
        String saved = viewer.getString(R.string.save_position);
        assertTrue(AppHost.runUntil(() -> toastStarts(saved), 15000));
        File file = new File(ShadowToast.getTextOfLatestToast().substring(saved.length()));
        assertTrue(file.length() > 0);
    }

    private final ArrayList<Integer> deleted = new ArrayList<>();

    @Subscribe
    public void onDeleted(com.norvetra.notice.event.DeleteFavoritesEvent event) {
        deleted.add(event.id);
    }

    @Test
    public void aFriendCirclePictureGoesToTheAlbumAndIsDeletedThere() throws Exception {
        AppHost.logIn("student02", "s654321");
        final Activity viewer = open(DynamicBrowseActivity.class, 0, image(82, "seed_photo1.png"));
        viewer.findViewById(R.id.save_to_album_btn).performClick();
        String done = viewer.getString(R.string.favorites_success_str);
        assertTrue(AppHost.runUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()), 15000));

        // the album (as MyAlbumActivity lists it) holds it now; delete it there
        String album = get("getAlbumList.ashx");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"PictureId\":(\\d+)").matcher(album);
        assertTrue(album, m.find());
        int favId = Integer.parseInt(m.group(1));
        BaseImage fav = image(favId, "seed_photo1.png");
        java.util.regex.Matcher t = java.util.regex.Pattern.compile("\"PictureTime\":\"([^\"]+)\"").matcher(album);
        assertTrue(t.find());
        fav.setCreateTime(t.group(1));
        final Activity albumViewer = open(AlbumBrowseActivity.class, 0, fav);
        assertTrue(title(albumViewer), title(albumViewer).matches("\\d{4}年\\d{2}月\\d{2}日"));
        EventBus.getDefault().register(this);
        try {
            assertTrue(AppHost.clickText(albumViewer.getWindow().getDecorView(), albumViewer.getString(R.string.delete)));
            ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
            assertTrue(AppHost.runUntil(albumViewer::isFinishing, 15000));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(favId, (int) deleted.get(0));
        assertEquals(0, shadowOf(albumViewer).getResultIntent().getParcelableArrayListExtra("PhotoList").size());
        assertFalse(get("getAlbumList.ashx").contains("\"PictureId\":" + favId + ","));
    }

    static String get(String path) throws Exception {
        String key = ((com.norvetra.MyApplication) RuntimeEnvironment.getApplication()).getKey();
        java.net.URLConnection c = new java.net.URL(System.getProperty("stub.server") + "/api/" + path + "?Key=" + key).openConnection();
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }
}
