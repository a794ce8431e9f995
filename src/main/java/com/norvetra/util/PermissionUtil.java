/*
 * Builds the permission explanation dialogs and opens the system settings screens that the
 * permission flow sends users to. showPermissionDialog wraps getPermissionDialog and shows it; the
 * two open methods launch settings intents.
 */
package com.norvetra.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ihimee.chs.R;

public class PermissionUtil {
    /**
     * 显示定位服务需开启的提示
     * @param context 当前activity
     * @param title 标题
     * @param listener 点击事件监听
     */
    public static void showLocationPermissionDialog(Context context, String title, DialogUtil.AlertDialogListener listener){
        // Both buttons use the given listener; the title is shown exactly as passed.
        Dialog dialog = DialogUtil.getDialog(
                context, title,
                context.getString(R.string.permission_sett_btn),
                context.getString(R.string.clear_str),listener);
        dialog.setCanceledOnTouchOutside(false);
        // Together with the previous line, the dialog can be closed only through one of its
        // buttons, not by the back key or an outside touch.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 获取显示给定提示的对话框
     * @param context 当前activity
     * @param permission 权限名称
     * @param listener 点击事件监听
     */
    public static Dialog getPermissionDialog(Context context, String permission, DialogUtil.AlertDialogListener listener){
        // The tip text is formatted with the app name as the first argument and the permission
        // description as the second.
        String title = String.format(context.getString(R.string.permission_tips),context.getString(skin.support.R.string.app_name),permission);
        Dialog dialog = DialogUtil.getDialog(
                context, title,
                context.getString(R.string.permission_sett_btn),
                context.getString(R.string.clear_str),listener);
        // Only outside touches are blocked; the back key still closes the dialog unless the caller
        // also sets it non-cancelable.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 显示给定的提示信息
     * @param context 当前的activity
     * @param permission 具体的权限注释
     * @param listener 点击事件监听
     */
    public static void showPermissionDialog(Context context, String permission, DialogUtil.AlertDialogListener listener){
        Dialog dialog = getPermissionDialog(context,permission,listener);
        // Blocks the back key as well, so the user must choose one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 跳到设置详情界面
     * @param context 当前activity
     */
    public static  final void openPermissionSettings(Context context) {
        // The "package:" Uri opens the details page of this app, where its permissions can be
        // changed.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,Uri.parse("package:" + context.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK allows the settings screen to be started from a context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /**
     * 定位服务跳到设置界面
     * @param context 当前activity
     */
    public static final void openLocationServiceSettings(Context context) {
        // Opens the system location settings, not the settings page for this app.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
