package com.norvetra.activity.study;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.ihimee.chs.R;
import com.norvetra.AppHost;
import com.norvetra.AppStartTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StudyExploreTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    interface Step { void run() throws Exception; }
    static void step(String name, Step s) {
        System.out.println("STEP " + name);
        try { s.run(); } catch (Throwable t) { System.out.println("FAIL " + name); t.printStackTrace(System.out); }
    }
    static Activity open(Activity from) throws Exception {
        ShadowActivity.IntentForResult n = AppHost.nextStarted(from);
        System.out.println("NEXT " + (n == null ? null : n.intent + " " + n.intent.getExtras()));
        if (n == null) return null;
        Activity a = AppHost.start(n.intent);
        AppHost.runUntil(() -> false, 2000);
        AppStartTest.show(a);
        return a;
    }

    @Test
    public void explore() throws Exception {
        AppHost.logIn("student01", "s123456");
        final Activity main = AppStartTest.startToMain(true);
        ((ViewGroup) main.findViewById(R.id.bottom_nav_layout)).getChildAt(1).performClick();
        AppHost.runUntil(() -> AppHost.visibleTexts(main).toString().contains("Good Morning Song"), 15000);
        AppStartTest.show(main);
        final android.view.View root = main.getWindow().getDecorView();
        step("video", () -> { System.out.println(AppHost.clickText(root, "Hello Video")); open(main); });
        step("audio", () -> { System.out.println(AppHost.clickText(root, "Good Morning Song")); Activity m = open(main);
            AppHost.runUntil(() -> false, 3000); AppStartTest.show(m);
            m.findViewById(R.id.next).performClick(); AppHost.runUntil(() -> false, 2000); AppStartTest.show(m); });
        step("category", () -> { System.out.println(AppHost.clickText(root, "Unit 1 Animals")); Activity a = open(main);
            AppHost.runUntil(() -> false, 3000); AppStartTest.show(a);});
        step("book", () -> { System.out.println(AppHost.clickText(root, "The Little Cat"));
            Dialog d = ShadowDialog.getLatestDialog(); System.out.println("DIALOG " + d);
            d.findViewById(R.id.dialog_sure_btn).performClick();
            AppHost.runUntil(() -> false, 5000);
            System.out.println(AppHost.clickText(root, "The Little Cat")); Activity b = open(main);
            b.findViewById(R.id.pic_book_dubbing_btn).performClick();
            Activity p = open(b);
        });
        step("word", () -> { System.out.println(AppHost.clickText(root, "Animal Words"));
            Dialog d = ShadowDialog.getLatestDialog();
            d.findViewById(R.id.dialog_sure_btn).performClick();
            AppHost.runUntil(() -> false, 5000);
            System.out.println(AppHost.clickText(root, "Animal Words")); Activity w = open(main);
        });
        step("cache", () -> { System.out.println(AppHost.clickText(root, "Downloads")); open(main); });
    }
}
