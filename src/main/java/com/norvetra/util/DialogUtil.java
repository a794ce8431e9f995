/*
 * Builds the app's styled dialogs: one-button prompts, confirm/cancel prompts, a save-image prompt
 * and list pickers. Each method inflates a layout into a `Dialog` using the `myDialog` style and
 * wires its buttons so that a click both dismisses the dialog and forwards to the caller's
 * callback. Every dialog's width comes from `getDialogWidth`: the screen width less 50dp. The
 * `show*` methods display the dialog themselves. `getDialog` only builds and returns it, so the
 * caller must call `show()`. No state is kept between calls; each call creates a fresh dialog.
 */
package com.norvetra.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ihimee.chs.R;

import java.util.Arrays;
import java.util.List;

public class DialogUtil {


    /**
     * The title string becomes the button label. The listener must be non-null, because the click
     * handler calls it unconditionally.
     */
    public static void showSimpleDialog(Context context, String title, final View.OnClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.myDialog);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_button_layout, null);
        Button okButton = (Button) layout.findViewById(R.id.dialog_sure_btn);
        okButton.setText(title);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The callback runs before `dismiss`, so the dialog is still showing while the
                // caller's code executes.
                listener.onClick(v);
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        // Tapping outside dismisses the dialog without calling the listener.
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();

        // The window attributes are read after `show()`. Example width: a 1080px screen at density
        // 3 gives 50dp = 150px, so the dialog is 930px wide.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = getDialogWidth(context);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
    }

    /**
     * Reuses the confirm layout with the second button hidden, leaving a title and one labelled
     * button. Unlike `showSimpleDialog`, a null listener is allowed.
     */
    public static void showSimpleSureDialog(Context context, String title, String sureText, final View.OnClickListener listener) {
        final Dialog mDialog = new Dialog(context, R.style.myDialog);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sure_alert, null);

        TextView mTextView = (TextView) view.findViewById(R.id.title_view);
        mTextView.setText(title);

        Button sureBtn = (Button) view.findViewById(R.id.sure_btn);
        sureBtn.setText(sureText);

        Button clearBtn = (Button) view.findViewById(R.id.clear_btn);
        clearBtn.setVisibility(View.GONE);

        sureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Here the dialog is dismissed before the callback, the reverse of the order in
                // `showSimpleDialog`.
                mDialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);

        mDialog.show();

        Window window = mDialog.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getDialogWidth(context);
        // The height wraps its content, so the window is only as tall as the title and button
        // need.
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Returns the dialog unshown, so the caller can keep a reference and decide when to show it.
     * The listener may be null, in which case clicks only dismiss.
     */
    public static Dialog getDialog(Context context, String title, String sureText, String clearText, final AlertDialogListener mAlertDialogListener) {
        final Dialog mDialog = new Dialog(context, R.style.myDialog);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sure_alert, null);

        TextView mTextView = (TextView) view.findViewById(R.id.title_view);
        mTextView.setText(title);

        Button sureBtn = (Button) view.findViewById(R.id.sure_btn);
        sureBtn.setText(sureText);

        Button clearBtn = (Button) view.findViewById(R.id.clear_btn);
        clearBtn.setText(clearText);
        // `TextUtils.isEmpty` is true for both null and "", so either value hides the second
        // button; its click handler is still attached below.
        clearBtn.setVisibility(TextUtils.isEmpty(clearText)?View.GONE:View.VISIBLE);

        sureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buttons dismiss first and then report which one was pressed. Cancelling by
                // touching outside reports neither.
                mDialog.dismiss();
                if (mAlertDialogListener != null) {
                    mAlertDialogListener.onSureClick();
                }
            }
        });
        clearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mAlertDialogListener != null) {
                    mAlertDialogListener.onClearClick();
                }
            }
        });

        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);

        // The width and wrap-content height are set on the window before the caller shows it.
        Window window = mDialog.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getDialogWidth(context);
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        return mDialog;
    }

    /**
     * Fills the two button labels from the `sure_str` and `clear_str` string resources. The second
     * button is therefore visible unless that resource resolves to an empty string.
     */
    public static Dialog getDialog(Context context, String title, AlertDialogListener mAlertDialogListener) {
        String sureStr = context.getString(R.string.sure_str);
        String clearStr = context.getString(R.string.clear_str);
        return DialogUtil.getDialog(context, title, sureStr, clearStr, mAlertDialogListener);
    }

    public static void showSureDialog(Context context, String title, final AlertDialogListener mAlertDialogListener) {
        // Shows the dialog immediately and discards the reference, so the caller cannot dismiss it
        // programmatically.
        final Dialog mDialog = getDialog(context, title, mAlertDialogListener);
        mDialog.show();
    }

    /**
     * 保存网络图片到本地
     */
    public static void showSavePhoto(final Context context, final String imageURL) {

        // A single button that, when tapped, dismisses the dialog and hands the URL to
        // `Helper.savePhoto`, which downloads the image to a path derived from the URL.
        final Dialog mDialog = new Dialog(context, R.style.myDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_save_image, null);
        Button mButton = (Button) view.findViewById(R.id.save_image_btn);
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Helper.savePhoto(context, imageURL);
            }
        });
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.width = getDialogWidth(context);

        mDialog.show();
    }

    /**
     * `Arrays.asList` wraps the array as a fixed-size list backed by the same array, without
     * copying it.
     */
    public static void showListDialog(Context context, String title, String[] items, AdapterView.OnItemClickListener itemListener) {
        showListDialog(context, true, title, Arrays.asList(items), itemListener);
    }

    /**
     * Both public overloads pass `cancel=true`, so their pickers can be dismissed with Back or by
     * touching outside.
     */
    public static void showListDialog(Context context, String title, List<String> itemList, AdapterView.OnItemClickListener itemListener) {
        showListDialog(context, true, title, itemList, itemListener);
    }


    /**
     * `cancel` controls both back-button and outside-touch cancellation. `itemListener` must be
     * non-null, because it is called without a check.
     */
    private static void showListDialog(Context context, boolean cancel, String title, List<String> itemList,
                                   final AdapterView.OnItemClickListener itemListener) {
        final Dialog mDialog = new Dialog(context, R.style.myDialog);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
        TextView itemTitleView = (TextView) view.findViewById(R.id.item_title_view);

        TextView itemGapView = (TextView) view.findViewById(R.id.item_gap_view);

        // A null or empty title hides both the title view and its gap view, so the list starts at
        // the top of the dialog.
        if (TextUtils.isEmpty(title)) {
            itemGapView.setVisibility(View.GONE);
            itemTitleView.setVisibility(View.GONE);
        } else {
            itemGapView.setVisibility(View.VISIBLE);
            itemTitleView.setVisibility(View.VISIBLE);
            itemTitleView.setText(title);

        }
        ListView itemList_listView = (ListView) view.findViewById(R.id.dialog_list_view);
        DialogListAdapter mAdapter = new DialogListAdapter(itemList);
        itemList_listView.setAdapter(mAdapter);
        itemList_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // All four arguments are forwarded unchanged, so `position` indexes directly into
                // `itemList`.
                mDialog.dismiss();
                itemListener.onItemClick(parent, view, position, id);
            }
        });

        mDialog.setCancelable(cancel);
        mDialog.setCanceledOnTouchOutside(cancel);
        mDialog.setContentView(view);

        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = getDialogWidth(context);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);

        mDialog.show();
    }

    /**
     * Converts 50dp to pixels and subtracts it from the display width. For example, a 720px screen
     * at density 2 gives 720 − 100 = 620px.
     */
    private static int getDialogWidth(Context context) {
        int pd = Helper.dip2px(context, 50);
        return DeviceUtil.getDisplayWidth(context) - pd;
    }

    @SuppressWarnings("unused")
    private static int getDialogMaxHeight(Context context) {
        // Same scheme with 100dp: display height 1280 at density 2 gives 1280 − 200 = 1080px.
        int pd = Helper.dip2px(context, 100);
        return DeviceUtil.getDispalyHeight(context) - pd;
    }

    /**
     * Callback pair for `getDialog`: `onSureClick` fires for the first button and `onClearClick`
     * for the second. A cancel by outside touch calls neither.
     */
    public interface AlertDialogListener {
        void onSureClick();

        void onClearClick();
    }
}
