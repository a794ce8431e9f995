/*
 * Gives each subclass screen lifecycle logging, analytics page tracking, a single progress dialog,
 * a storage-permission request and a status bar color. onCreate sets the status bar color and asks
 * for read and write external storage. A grant calls the overridable checkStoragePermission hook.
 * A denial shows a dialog whose two buttons both finish the activity. The abstract main() runs on
 * the first onStart, and startLoadAnimation runs on the first window focus. onPause stores a
 * background timestamp through INorvetraAgent, and onResume checks it so that a return after more
 * than thirty seconds posts a home-tab message refresh.
 */
package com.norvetra.base;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norvetra.MyApplication;
import com.norvetra.base.model.MyPerson;
import com.norvetra.http.IhimeeClient;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.PermissionUtil;
import com.norvetra.util.loaction.LocationStatistics;
import com.norvetra.util.view.CustomProgressDialog;
import com.ihimee.chs.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

public abstract class BaseActivity extends AppCompatActivity {
    protected MyApplication application;
    private CustomProgressDialog mProgressDialog;
    /**
     * True until the first onStart has run main(). It is never set back, so later onStart calls
     * after onStop do not repeat main() on this instance.
     */
    private boolean init = true;
    /**
     * Stays null until the window first gains focus, so startLoadAnimation is called at most once
     * per instance.
     */
    private Handler pHandler;//加载动画
    public boolean PERMISSION_SDCARD_PARENT = true;
    /**
     * Built with this activity at construction, so the request made from onCreate can use it.
     */
    final RxPermissions rxPermissions = new RxPermissions(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.logLifecycle(getClass().getSimpleName() + "-->onCreate()");
        // The cast needs the application object to be a MyApplication. isLogin, getPerson and
        // getKey depend on this field, so they must not be called before onCreate.
        application = (MyApplication) getApplication();

        setDarkStatusColor();
        // Runs on every onCreate, including a recreation after a configuration change. The answer
        // arrives later through the subscriber, not before onCreate returns.
        requestSDCardPermission();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Helper.logLifecycle(getClass().getSimpleName() + "-->onNewIntent()");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Application state comes back here, after super, from the same bundle that
        // onSaveInstanceState filled.
        application.onRestoreInstanceState(savedInstanceState);
        Helper.logLifecycle(getClass().getSimpleName() + "-->onRestoreInstanceState()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Helper.logLifecycle(getClass().getSimpleName() + "-->onSaveInstanceState()");
        application.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // main() runs after super.onStart(). Clearing the flag afterwards keeps it to one call per
        // instance.
        if (init) {
            main();
            init = false;
        }
        Helper.logLifecycle(getClass().getSimpleName() + "-->onStart()");
    }


    /**
     * 首次 onStart 时调用一次
     */
    protected abstract void main();

    protected boolean isLogin() {
        return application.isLogin();
    }

    protected final MyPerson getPerson() {
        return application.getPerson();
    }

    protected final String getKey() {
        return application.getKey();
    }

    protected void startLoadAnimation() {
    }

    /**
     * Builds and shows a dialog only when none is held. Repeated calls while one exists do
     * nothing, so the activity holds at most one progress dialog.
     */
    protected final synchronized void showCustomDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = getDefaultDialog();
            mProgressDialog.show();
        }
    }

    protected final synchronized void showCustomDialog(String titleStr) {
        if (mProgressDialog == null) {
            mProgressDialog = getDefaultDialog();
            mProgressDialog.show();
        }
        // The title is applied even when the dialog already existed, so this overload can also
        // retitle a dialog that is already showing.
        mProgressDialog.setTitle(titleStr);
    }

    protected final boolean isCustomDialogShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    protected final void removeCustomDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the field makes the next showCustomDialog build a new dialog. Calling this
            // again while the field is null does nothing.
            mProgressDialog = null;
        }
    }

    private CustomProgressDialog getDefaultDialog() {
        CustomProgressDialog mProgressDialog = new CustomProgressDialog(this, R.style.myDialog);
        // Outside touches cannot close the dialog. Only back handling or removeCustomDialog can.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Key repeats from a held back key are ignored. If onDialogBackPressed returns
                // true the key is consumed; false leaves the dialog's own back handling in place.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return onDialogBackPressed();
                }
                return false;
            }
        });
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Without this, a dialog closed by cancel would stay in the field, and
                // showCustomDialog would never show a new one.
                removeCustomDialog();
            }
        });
        return mProgressDialog;
    }

    /**
     * The default does not consume back, so the dialog handles the key itself. Subclasses return
     * true to keep the dialog open.
     */
    protected boolean onDialogBackPressed() {
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        Helper.logLifecycle(getClass().getSimpleName() + "-->onResume()");
        // The page name is the class simple name, and onPause ends the page under the same name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // Reads and clears the timestamp stored by the last onPause. It posts a tab-message
        // refresh when more than thirty seconds have passed.
        INorvetraAgent.getHomeTabMessageResume(application);
        LocationStatistics.statistics(application);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Helper.logLifecycle(getClass().getSimpleName() + "-->onPause()");
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
        // Every pause overwrites one shared timestamp. Moving from one screen to the next
        // therefore leaves only a short gap before the next screen's onResume, so no refresh is
        // posted.
        INorvetraAgent.getHomeTabMessagePause(application);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Helper.logLifecycle(getClass().getSimpleName() + "-->onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Helper.logLifecycle(getClass().getSimpleName() + "-->onDestroy()");
        // The dialog is dismissed here so it is not left attached to a destroyed window.
        removeCustomDialog();
        IhimeeClient.cancel(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Helper.logLifecycle(getClass().getSimpleName() + "onActivityResult:" + requestCode + " " + resultCode);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        //首次获得焦点时开始加载动画
        if (pHandler == null && hasFocus) {
            pHandler = new Handler();
            startLoadAnimation();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * <p>检查读写权限</p>
     */
    private void requestSDCardPermission() {
        // RxPermissions emits one Boolean for both permissions, and it is true only when both are
        // granted.
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            checkStoragePermission();
                        } else {
                            storagePermissionDenied();
                        }
                    }
                });
    }

    /**
     * <p>读写权限已授予时回调，子类可重写</p>
     */
    public void checkStoragePermission() {
    }

    /**
     * <p>读写 Sd卡 被拒绝</p>
     */
    private void storagePermissionDenied() {
        // Both buttons finish the activity. The confirm button first opens the permission settings
        // screen.
        PermissionUtil.showPermissionDialog(this, getString(R.string.permission_sdcard),
                new DialogUtil.AlertDialogListener() {
            @Override
            public void onSureClick() {
                PermissionUtil.openPermissionSettings(BaseActivity.this);
                BaseActivity.this.finish();
            }

            @Override
            public void onClearClick() {
                BaseActivity.this.finish();
            }
        });
    }

    /*设置状态栏黑色字体图标，*/
    public void setDarkStatusColor() {
        // Passes the primary color, so dark status bar icons are used only if primary resolves to
        // exactly white.
        setDarkStatusColor(ContextCompat.getColor(this, R.color.primary));
    }

    /*设置状态栏颜色，
	 *颜色为白色时使用黑色字体图标*/
    public void setDarkStatusColor(int color) {
        boolean bDark = false;  // 状态栏字体颜色是否设置为暗色
        // Only an exact match with white switches to dark icons. A near-white color keeps light
        // icons, which may be hard to read on it.
        if (color == ContextCompat.getColor(this, R.color.white)) {
            bDark = true;
        }
        // The light-status-bar flag exists from API 23, so on older versions neither the color nor
        // the icon style is changed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = getWindow();
            // The status bar color only applies when the window draws the system bar backgrounds
            // and is not translucent, so both flags are set first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);

            View decorView = window.getDecorView();
            if (decorView != null) {
                // The current flags are read and only the light-status-bar bit is changed, which
                // keeps other system UI flags intact.
                int vis = decorView.getSystemUiVisibility();
                if (bDark) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }
}
