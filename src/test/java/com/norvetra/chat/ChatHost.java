package com.norvetra.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.AppHost;
import com.norvetra.AppStartTest;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Steps the chat and class-circle tests share: open a School tab entry, pick list rows and dialog items. */
public final class ChatHost {

    private ChatHost() {
    }

    /** Starts the screen and gives its window the focus, as the window manager does once it shows. */
    public static Activity show(Intent intent) throws Exception {
        Activity activity = AppHost.start(intent);
        activity.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        return activity;
    }

    public static Activity next(Activity from, Class<?> expected) throws Exception {
        ShadowActivity.IntentForResult next = AppHost.nextStarted(from);
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        assertTrue(next.intent.getComponent().getClassName(), next.intent.getComponent().getClassName().equals(expected.getName()));
        // Android hands the new screen a copy of the intent, made when it was started
        Parcel parcel = Parcel.obtain();
        next.intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return show(copy);
    }

    /** Logs in, starts the app to its main screen and taps an entry of the School tab. */
    public static Activity openFromSchoolTab(String user, String password, String entry, Class<?> expected) throws Exception {
        AppHost.logIn(user, password);
        final Activity main = AppStartTest.startToMain(true);
        ((ViewGroup) main.findViewById(R.id.bottom_nav_layout)).getChildAt(2).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(main).contains(entry), 15000));
        assertTrue(AppHost.clickText(main.getWindow().getDecorView(), entry));
        return next(main, expected);
    }

    public static boolean shows(Activity activity, String text) {
        return AppHost.visibleTexts(activity).contains(text);
    }

    public static void waitShows(Activity activity, String text) throws Exception {
        assertTrue(text + " not in " + AppHost.visibleTexts(activity), AppHost.runUntil(() -> shows(activity, text), 15000));
    }

    /** Taps the list row that shows the text. */
    public static void tapRow(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (has(row, text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Long-presses the view that shows the text. */
    public static void longPress(View root, String text) {
        View view = AppHost.findText(root, text);
        while (view != null && !view.isLongClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertNotNull("nothing to long-press at " + text, view);
        view.performLongClick();
    }

    /** Picks an item of the list dialog shown last. */
    public static void choose(String item) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        ListView list = findList(dialog.getWindow().getDecorView());
        assertNotNull("the dialog has no list", list);
        tapRow(list, item);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean has(View view, String text) {
        return AppHost.findText(view, text) != null;
    }

    /** The shown text view whose text contains the part. */
    public static View findPart(View view, String part) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findPart(((ViewGroup) view).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
