package com.norvetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.ServerMain;

/**
 * Hosts the app under Robolectric as Android would: starts the server stand-in on a free port and
 * points the app at it through stub.server, runs the main looper while the app's own timers and
 * network answers come in, follows the activities the app starts, and reads what a screen shows.
 */
public final class AppHost {
    private static HttpServer server;
    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    private AppHost() {
    }

    /**
     * Starts the server stand-in once per JVM, unless stub.server already names one; its console
     * (SMS codes) is kept for smsCode().
     */
    public static synchronized void startServer() throws Exception {
        if (server == null && System.getProperty("stub.server") != null) {
            return;
        }
        if (server == null) {
            final PrintStream out = System.out;
            System.setOut(new PrintStream(new java.io.OutputStream() {
                @Override
                public void write(int b) {
                    out.write(b);
                    synchronized (console) {
                        console.write(b);
                    }
                }
            }, true));
            server = ServerMain.start(0);
        }
        System.setProperty("stub.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** The last verification code the server's SMS gateway printed for this phone number. */
    public static String smsCode(String tel) {
        String text;
        synchronized (console) {
            text = console.toString();
        }
        int i = text.lastIndexOf("to " + tel + ":");
        if (i < 0) {
            return null;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{4,})").matcher(text.substring(i + tel.length() + 4));
        return m.find() ? m.group(1) : null;
    }

    /** Posts a form to the server stand-in, as another device would, and returns its answer. */
    public static String post(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("stub.server") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    /** Runs the main looper (advancing the clock) until the condition holds or realMillis pass. */
    public static boolean runUntil(Callable<Boolean> condition, long realMillis) throws Exception {
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.call();
    }

    /** Logs in through the app's own LoginHelper (as the login screen does) and waits for it. */
    public static void logIn(String userName, String password) throws Exception {
        final boolean[] done = new boolean[1];
        com.norvetra.login.LoginHelper.requestLoginServer(RuntimeEnvironment.getApplication(), userName, password,
                new com.norvetra.login.LoginHelper.LoginListener() {
                    @Override
                    public void onSuccess(com.norvetra.login.model.LoginModel model) {
                        done[0] = true;
                    }

                    @Override
                    public void onError(String message) {
                        throw new AssertionError("log in failed: " + message);
                    }
                });
        if (!runUntil(() -> done[0], 15000)) {
            throw new AssertionError("log in did not answer");
        }
    }

    /**
     * Lets the requests still in flight answer before a test ends, so that no answer reaches the
     * next test's app.
     */
    public static void settle() throws Exception {
        final okhttp3.Dispatcher dispatcher = com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        runUntil(() -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0, 10000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher intent, as the home screen sends it. */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0).activityInfo.name;
        return intent.setClassName(RuntimeEnvironment.getApplication(), name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Answers the last permission request as a user who taps Allow. */
    public static void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = PackageManager.PERMISSION_GRANTED;
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen of the app this one started (for a result or not), or null. */
    public static ShadowActivity.IntentForResult nextStarted(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult forResult;
        while ((forResult = shadow.getNextStartedActivityForResult()) != null) {
            shadow.getNextStartedActivity();
            if (forResult.intent.getComponent() != null) {
                return forResult;
            }
        }
        Intent intent = shadow.getNextStartedActivity();
        return intent == null ? null : new ShadowActivity.IntentForResult(intent, -1, null);
    }

    /** The texts the screen shows, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Taps the text shown under root (its nearest clickable view), as a user would. */
    public static boolean clickText(View root, String text) {
        View view = findText(root, text);
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view != null && view.performClick();
    }

    /** The shown TextView with exactly this text under view, or null. */
    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
