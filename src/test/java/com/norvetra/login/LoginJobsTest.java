package com.norvetra.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ihimee.chs.R;
import com.norvetra.AppHost;
import com.norvetra.AppStartTest;
import com.norvetra.MyApplication;
import com.norvetra.RegisterActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in and register, from the main screen's tabs, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    private static Activity openLoginFromStudyTab(Activity main, ShadowActivity.IntentForResult[] started) throws Exception {
        ((ViewGroup) main.findViewById(R.id.bottom_nav_layout)).getChildAt(1).performClick();
        started[0] = AppHost.nextStarted(main);
        assertNotNull("the study tab opened nothing", started[0]);
        assertEquals(LoginActivity.class.getName(), started[0].intent.getComponent().getClassName());
        return AppHost.start(started[0].intent);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static boolean loggedIn() {
        return ((MyApplication) RuntimeEnvironment.getApplication()).isLogin();
    }

    @Test
    public void aTabThatNeedsLogInOpensLoginWhereASeededUserLogsIn() throws Exception {
        Activity main = AppStartTest.startToMain(true);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        final Activity login = openLoginFromStudyTab(main, started);

        type(login, R.id.username_edit, "");
        type(login, R.id.password_edit, "");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(toastIs(login.getString(R.string.username_is_null)));
        type(login, R.id.username_edit, "student01");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(toastIs(login.getString(R.string.password_is_null)));

        type(login, R.id.password_edit, "wrong1");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(AppHost.runUntil(() -> toastIs("Wrong user name or password"), 15000));
        assertFalse(login.isFinishing());
        assertFalse(loggedIn());

        type(login, R.id.password_edit, "s123456");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(AppHost.runUntil(login::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(loggedIn());

        shadowOf(main).receiveResult(started[0].intent, Activity.RESULT_OK, null);
        ((ViewGroup) main.findViewById(R.id.bottom_nav_layout)).getChildAt(1).performClick();
        assertNull(AppHost.nextStarted(main));
    }

    @Test
    public void aNewUserRegistersWithTheSmsCodeAndIsLoggedInWithTheServersPassword() throws Exception {
        Activity main = AppStartTest.startToMain(true);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        Activity login = openLoginFromStudyTab(main, started);
        AppHost.clickText(login.findViewById(R.id.login_topbar), login.getString(R.string.register));
        ShadowActivity.IntentForResult toRegister = AppHost.nextStarted(login);
        assertEquals(RegisterActivity.class.getName(), toRegister.intent.getComponent().getClassName());
        final Activity register = AppHost.start(toRegister.intent);

        type(register, R.id.mobile_number, "13912345678");
        register.findViewById(R.id.get_verify_number).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.smsCode("13912345678") != null, 15000));
        type(register, R.id.verify_number, AppHost.smsCode("13912345678"));
        type(register, R.id.name, "Amy");
        type(register, R.id.age, "8");
        AppHost.clickText(register.getWindow().getDecorView(), register.getString(R.string.core_submit));
        // the success dialog (not the loading one) shows the server's password; the user taps OK
        final String sure = register.getString(R.string.sure_str);
        assertTrue(AppHost.runUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && AppHost.clickText(dialog.getWindow().getDecorView(), sure);
        }, 15000));
        assertTrue(AppHost.runUntil(register::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(loggedIn());

        // the login screen waits for request 10 and closes with OK
        shadowOf(login).receiveResult(toRegister.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }
}
