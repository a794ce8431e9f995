package com.norvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.ihimee.chs.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The start: the launcher opens LogoActivity, whose own flow goes on (storage permission allowed,
 * the guide pages on a first run, silent log in, the ad) to MainActivity with the home tab's
 * content from the server stand-in. Prints what each screen shows and saves the main screen as
 * target/screens/main.png. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    public static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " shows: " + AppHost.visibleTexts(activity));
    }

    public static ShadowActivity.IntentForResult waitStarted(final Activity activity, long millis) throws Exception {
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        AppHost.runUntil(() -> (next[0] = AppHost.nextStarted(activity)) != null, millis);
        return next[0];
    }

    /** Launches the app and goes through the guide pages (if shown) up to the main screen. */
    public static Activity startToMain(boolean expectGuide) throws Exception {
        Activity logo = AppHost.start(AppHost.launcherIntent());
        show(logo);
        AppHost.allowPermissions(logo);
        ShadowActivity.IntentForResult next = waitStarted(logo, 20000);
        assertNotNull("LogoActivity started nothing", next);
        System.out.println("== LogoActivity starts " + next.intent.getComponent().getShortClassName());
        boolean guideShown = next.intent.getComponent().getClassName().equals(BaseGuidancePageActivity.class.getName());
        assertEquals(expectGuide, guideShown);
        if (guideShown) {
            Activity guide = AppHost.start(next.intent);
            ViewPager pager = (ViewPager) guide.findViewById(R.id.welcome_vPager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            show(guide);
            guide.findViewById(R.id.welcome_start).performClick();
            shadowOf(logo).receiveResult(next.intent, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
            next = waitStarted(logo, 20000);
            assertNotNull(next);
        }
        assertEquals(MainActivity.class.getName(), next.intent.getComponent().getClassName());
        Activity main = AppHost.start(next.intent);
        AppHost.allowPermissions(main);
        return main;
    }

    @Test
    public void startReachesTheMainScreenWithTheHomeTabFromTheServer() throws Exception {
        final Activity main = startToMain(true);
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(main).toString().contains("School sports day is coming"), 20000));
        show(main);
        AppHost.screenshot(main, new File("target/screens/main.png"));

        // the guide pages show on the first run of a version only
        startToMain(false);
    }
}
