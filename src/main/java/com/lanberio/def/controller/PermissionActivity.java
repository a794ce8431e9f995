/*
 * Requests a batch of runtime permissions from a short-lived activity. reqeustPermission launches
 * it with the list in its intent, onCreate decides whether to show the system prompt, and every
 * path ends in finish(). If any listed permission is both denied and flagged by the system as
 * needing a rationale, no prompt is shown for any of them. Otherwise all are requested at once and
 * the result callback closes the activity. Before anything else, the window is made edge-to-edge
 * with a transparent status bar.
 */
package com.lanberio.def.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

public class PermissionActivity extends Activity {

    /**
     * These extra keys are shared by the launcher below and onCreate, which reads the list and the
     * code back under the same names.
     */
    public static final String PERMISSION_LIST_KEY = "request_permission_list";
    public static final String PERMISSION_LIST_REQUEST_CODE = "request_permission_code";
    private ArrayList<String> permissions;
    /**
     * Defaults to 0 when the extra is absent, and reqeustPermission never sets it, so activities
     * it launches request and match results with code 0.
     */
    private int requestCode;
    /**
     * Collects permissions that are not granted and for which the system says a rationale should
     * be shown.
     */
    private ArrayList<String> needExplainPermissions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        invasionStatusBar(this);
        Intent intent = getIntent();
        needExplainPermissions = new ArrayList<String>();
        // size() is called on this list directly, so the activity expects the list extra to be
        // present.
        permissions = intent.getStringArrayListExtra(PERMISSION_LIST_KEY);
        requestCode = intent.getIntExtra(PERMISSION_LIST_REQUEST_CODE, 0);
        if(permissions.size() > 0){
            String[] permissionsString = new String[permissions.size()];
            int i = 0;
            for(String per : permissions){
                permissionsString[i++] = per;
                // A granted permission is never added; a denied one is added only when the
                // rationale check is true, e.g. after the user has refused once without choosing
                // never ask again.
                boolean shouldProviderExplain =
                        ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED &&
                        shouldRequest(per);
                if(shouldProviderExplain){
                    needExplainPermissions.add(per);
                }
            }
            // A single such permission is enough to close the activity without requesting any of
            // the list, including ones that would not need a rationale.
            if(needExplainPermissions.size() > 0){
                finish();
            }else {
                // Every listed permission is requested, including ones already granted; the answer
                // arrives in onRequestPermissionsResult with this requestCode.
                ActivityCompat.requestPermissions(this, permissionsString, requestCode);
            }

        }else{
            finish();
        }
    }

    private boolean shouldRequest(String permission){
        return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
    }

    @Override
    public void onRequestPermissionsResult(int resultRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(resultRequestCode, permissions, grantResults);
        // Results are examined only for the matching code on API 23 and later, but finish() below
        // runs in every case.
        if(resultRequestCode == requestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            ArrayList<String> denyPermissionList = new ArrayList<String>();
            ArrayList<String> denyGrantResults = new ArrayList<String>();
            for(int i = 0; i < grantResults.length; ++i){
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    denyPermissionList.add(permissions[i]);
                    denyGrantResults.add(""+grantResults[i]);
                }
            }
        }
        finish();
    }


    /**
     * On API 21 and later, lets content lay out behind the status bar and paints the bar
     * transparent; older versions are left unchanged.
     */
    private static void invasionStatusBar(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Returns silently on a null context or list, and sets only the list extra, not the request
     * code.
     */
    public static void reqeustPermission(Context context, ArrayList<String> permissions){
        if(context == null || permissions == null){
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(PERMISSION_LIST_KEY, permissions);
        intent.setClass(context, PermissionActivity.class);
        context.startActivity(intent);
    }
}
