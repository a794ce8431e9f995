/*
 * Builds the dialogs around picture-book recording and playback for one activity and user:
 * confirming exit from recording, deciding what to do with a finished recording, and announcing
 * the end of playback. showRecordDialog can replay the recording, delete its audio file, or save
 * it. savePictureBook stores the book through CachePictureBookManager and, only if that succeeds,
 * records it in the user's StudyPictureCache under an id from getMinDynamicId. showPlayFinish and
 * getDialogWidth are static and need only a Context.
 */
package com.norvetra.activity.picturebook.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvetra.activity.picturebook.CPictureBook;
import com.norvetra.activity.picturebook.CachePictureBookManager;
import com.norvetra.activity.picturebook.StudyPictureActivity;
import com.norvetra.activity.study.database.StudyPictureCache;
import com.norvetra.activity.study.model.StudyItemType;
import com.norvetra.activity.study.model.StudyPictureItem;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

public class PictureBookHelper {

    private Activity activity;
    /**
     * Chooses whose StudyPictureCache savePictureBook writes to.
     */
    private String   userID;

    public PictureBookHelper(Activity activity, String userID) {
        this.activity = activity;
        this.userID = userID;
    }

    /**
     * Each button dismisses the dialog before calling the listener: exit maps to onClearClick,
     * continue to onSureClick.
     */
    public void exitRecordDialog(final DialogUtil.AlertDialogListener listener) {
        final Dialog mDialog = new Dialog(activity, R.style.myDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.study_pic_book_record_exit, null);
        view.findViewById(R.id.pic_exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                listener.onClearClick();
            }
        });
        view.findViewById(R.id.pic_continue_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                listener.onSureClick();
            }
        });
        // Back and outside touches do not close the dialog, so the user must pick one of the two
        // buttons.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams param = dialogWindow.getAttributes();
        // Width is screen width minus 50 dp; for example a 1080 px screen at density 3 gives 1080
        // - 150 = 930 px.
        int pad = DeviceUtil.getDisplayWidth(activity) - Helper.dip2px(activity, 50);
        param.width = pad;
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(param);
        mDialog.show();
    }

    public void showRecordDialog(final String coverUrl, final CPictureBook mRecordPictureBook,
            final IPictureBookRecordListener listener) {
        final Dialog mDialog = new Dialog(activity, R.style.myDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.study_picture_save, null);
        view.findViewById(R.id.pic_play_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play leaves the dialog open, so the choice is still pending on return; "-1" is
                // passed as the book id instead of a cache row id.
                StudyPictureActivity.startCachePicture(activity, mRecordPictureBook.getResID(), "-1",
                        mRecordPictureBook.getName(), coverUrl, mRecordPictureBook.getAudioUrl(),
                        mRecordPictureBook.getContent());
            }
        });
        view.findViewById(R.id.pic_delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The recorded audio file is removed before the listener hears of the deletion.
                FileManager.getInstance().deleteSingleFile(mRecordPictureBook.getAudioUrl());
                listener.onClickDelBook();
            }
        });
        view.findViewById(R.id.pic_save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                savePictureBook(coverUrl, mRecordPictureBook);
            }
        });
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams param = dialogWindow.getAttributes();
        int padding = DeviceUtil.getDisplayWidth(activity) - Helper.dip2px(activity, 40);
        // The save dialog uses a fixed 260 by 180 dp size regardless of screen width.
        param.width = Helper.dip2px(activity, 260);
        param.height = Helper.dip2px(activity, 180);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(param);
        mDialog.show();
    }

    private void savePictureBook(String coverUrl, CPictureBook pictureBook) {
        StudyPictureCache mStudyPictureCache = new StudyPictureCache(activity, userID);
        // The same id serves as the cache row id and as the key CachePictureBookManager stores the
        // book under.
        int id = mStudyPictureCache.getMinDynamicId();
        StudyPictureItem cachePictureItem = new StudyPictureItem();
        // Integer.valueOf throws NumberFormatException if the resource id is not a decimal integer
        // string, before anything is stored.
        cachePictureItem.setResId(Integer.valueOf(pictureBook.getResID()));
        cachePictureItem.setId(String.valueOf(id));
        cachePictureItem.setFileType(StudyItemType.PICTURE_BOOK);
        cachePictureItem.setImageUrl(coverUrl);
        cachePictureItem.setTitle(pictureBook.getName());
        // Two-digit year, then month, day, hour and minute, stored as display text.
        String time = Helper.getCurrentTime("yy-MM-dd HH:mm");
        cachePictureItem.setTime(time);
        boolean saveSuccess = CachePictureBookManager.getInstance().savePictureBook(String.valueOf(id), pictureBook);
        // No cache row is added for a book whose content failed to save, so listed rows point at
        // stored content.
        if (saveSuccess) {
            mStudyPictureCache.insert(cachePictureItem);
            mStudyPictureCache.updateCacheBookId(id, Integer.valueOf(pictureBook.getResID()), pictureBook.getShareUrl());
        }
        // The cache is closed on both the success and failure paths; the toast then reports which
        // one happened.
        mStudyPictureCache.close();
        Helper.toast(activity,
                saveSuccess ? activity.getString(R.string.study_save_already) : activity
                        .getString(R.string.study_save_error));
    }

    public static void showPlayFinish(Context context, final String title, final String coverUrl, final String alertMsg) {
        final Dialog mDialog = new Dialog(context, R.style.myDialog);

        View view = LayoutInflater.from(context).inflate(R.layout.study_picture_play_finish, null);
        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.icon_imageview);
        ImageView closeView = (ImageView) view.findViewById(R.id.btn_close);
        // A null or empty cover URL leaves the image view's default content and skips corner
        // rounding.
        if (!TextUtils.isEmpty(coverUrl)) {
            // Corners are rounded by 5 dp converted to pixels.
            int radius = Helper.dip2px(context, 5);
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(radius);
            GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
            hierarchy.setRoundingParams(roundingParams);
            Uri uri = Uri.parse(coverUrl);
            imageView.setImageURI(uri);
        }

        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText(title);
        TextView finishView = (TextView) view.findViewById(R.id.btn_finish);
        finishView.setText(alertMsg);
        finishView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });
        mDialog.setContentView(view);
        // Unlike the recording dialogs, this one closes on an outside touch; finish and close also
        // just dismiss it.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        // The window attributes are set after show().
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getDialogWidth(context);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

    }

    private static int getDialogWidth(Context context) {
        // Width minus a 4.4th of itself, about 77% of the screen: 1080 px gives 1080 - 245.45 =
        // 834.55, truncated to 834.
        float width = DeviceUtil.getDisplayWidth(context) - DeviceUtil.getDisplayWidth(context) / 4.4f;
        return (int) width;
    }

    /**
     * Called after the delete button has removed the recording's audio file.
     */
    public interface IPictureBookRecordListener {

        public void onClickDelBook();
    }
}
