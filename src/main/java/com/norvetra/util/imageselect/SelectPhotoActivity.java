/*
 * Hosts picking of images or one video from local media, returning the choice to the caller
 * through setResult and then finishing. Once storage access is confirmed the folder list is shown.
 * Tapping its first entry starts the camera or video recorder, while other folders open a file
 * list whose picks come back through the OnClickMediaListener methods. Images are returned as a
 * list under SELECT_IMAGES. A video first gets a thumbnail and is compressed behind a progress
 * dialog, then returned under SELECT_VIDEO. tempPath links each capture launch to its result.
 */
package com.norvetra.util.imageselect;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;

import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.PermissionHelper;
import com.norvetra.util.view.CustomProgressDialog;
import com.ihimee.chs.R;
import com.netcompss.loader.VideoCompressionUtil;

import java.io.File;
import java.util.ArrayList;

public class SelectPhotoActivity extends BaseFragmentActivity implements OnClickFolderListener, OnClickMediaListener {

    public static final String SELECT_TYPE = "select_type";
    public static final String SELECT_IMAGES = "select_images";
    public static final String SELECT_VIDEO = "select_video";
    public static final String MAX_NUMBER = "MaxNumber";
    public static final String VIDEO_MAX_DURATION = "video_max_duration";
    private VideoCompressionUtil compressionUtil;
    /**
     * Request codes that let onActivityResult tell a photo result from a video result.
     */
    private static final int PHOTO_CAPTURE_CODE = 101;//拍照图片Intent请求码
    private static final int VIDEO_CAPTURE_CODE = 102;//拍摄视频Intent请求码

    /**
     * In seconds. It is passed to the recorder as its duration limit and shown to the user in
     * whole minutes.
     */
    private int videoMaxDraution = 2 * 60;//录制视频的最大时长：单位秒
    /**
     * Target file of the running capture, set in openCamera or openVideo and read back in
     * onActivityResult. It is saved in instance state since the activity may be recreated while
     * the camera app is in front.
     */
    private String tempPath;
    private int maxNumber;
    private int selectType = SelectType.IMAGE.value;
    /**
     * Limit in whole minutes for a picked video; see selectVideoFinish.
     */
    private int SELECT_VIDEO_MAX_LENGTH = 5;
    private CustomProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle arg0) {
        setContentView(R.layout.image_select_activity);
        // Defaults are one item, 120 seconds and image mode.
        maxNumber = getIntent().getIntExtra(MAX_NUMBER, 1);
        videoMaxDraution = getIntent().getIntExtra(VIDEO_MAX_DURATION, 2 * 60);
        selectType = getIntent().getIntExtra(SELECT_TYPE, SelectType.IMAGE.value);
        super.onCreate(arg0);
    }

    @Override
    public void checkStoragePermission() {
        // The grant comes back on every resume: the folder list is started only the first time.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            startFragment();
        }
    }

    private void startFragment() {

        FolderListFragment folderList = FolderListFragment.getInstance(selectType, this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content, folderList);
        // The folder list is the first back-stack entry, so onBackPressed sees a count of one
        // while it is shown.
        ft.addToBackStack(null);
        ft.commit();
    }


    @Override
    public void onClickFileItem(FileItem fileItem, ArrayList<FileItem> itemListByChecked) {
    }

    @Override
    public void selectImageFinish(ArrayList<FileItem> list) {

        setImageSelectResult(list);

    }

    @Override
    public void selectVideoFinish(FileItem fileItem) {

        // Durations are cut to whole minutes, so with a limit of 5 a 299999 ms video (4 minutes)
        // passes and a 300000 ms one (5 minutes) is refused.
        if (changeMinute(fileItem.getDuration()) >= SELECT_VIDEO_MAX_LENGTH) {
            Helper.toast(this, getString(R.string.video_duration_over));
        } else {
            // 获取视频缩略图路径
            String thumPath = MediaUtil.getVideoThumbnail(this, fileItem.getPath(), fileItem.getId());
            fileItem.setThumbnailPath(thumPath);
            startCompressVideo(fileItem);
        }
    }

    @Override
    public void onClickFolder(FolderInfo folder) {

        // The two capture kinds come only from the entry FolderListFragment puts first. Every real
        // folder opens its file list, with maxNumber capping the picks.
        if (folder.getFolderFunType() == FolderInfo.FolderFunType.PHOTOGRAPH) {
            startImageCapture();
        } else if (folder.getFolderFunType() == FolderInfo.FolderFunType.RECORD_VIDEO) {
            startVideoCapture();
        } else {

            FileItemFragment firstFragment = FileItemFragment.getInstance(folder, maxNumber, this);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim
                    .slide_right_out);
            ft.replace(R.id.content, firstFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Added to the back stack, so back returns to the folder list instead of ending the
            // activity.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    private int changeMinute(int time) {
        // Treats time as milliseconds and drops any remainder, so 150000 gives 2.
        return time / 1000 / 60;// 获取分钟
    }

    /**
     * 请求拍照
     */
    private void startImageCapture() {
        // The camera opens only once the camera permission is granted, through the accept
        // listener.
        PermissionHelper.with().setAcceptListener(new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionAccept() {
                openCamera();
            }
        }).request(this, getString(R.string.permission_camera), Manifest.permission.CAMERA);
    }

    /**
     * 请求录制视频
     */
    private void startVideoCapture() {
        PermissionHelper.with().setAcceptListener(new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionAccept() {
                openVideo();
            }
        }).request(this, getString(R.string.permission_camera), Manifest.permission.CAMERA);
    }

    @SuppressWarnings("deprecation")
    private void openCamera() {
        tempPath = Helper.getTempImagePath();
        File sdcardTempFile = new File(tempPath);
        Uri uri;
        // From API 24 the platform can reject a file URI handed to another app, so a content URI
        // from this package's FileProvider is used instead.
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", sdcardTempFile);
        } else {
            uri = Uri.fromFile(sdcardTempFile);
        }
        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(mIntent, PHOTO_CAPTURE_CODE);

    }

    @SuppressWarnings("deprecation")
    private void openVideo() {
        // Sent before recording. The matching finish broadcast goes out in onActivityResult
        // whatever the result.
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        tempPath = Helper.getTempVideoPath();
        File sdcardTempFile = new File(tempPath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", sdcardTempFile);
        } else {
            uri = Uri.fromFile(sdcardTempFile);
        }
        Intent mIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        mIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoMaxDraution);
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(mIntent, VIDEO_CAPTURE_CODE);
        // Shows the limit in minutes: 120 seconds appears as 2, and a limit under 60 seconds shows
        // 0.
        Helper.toast(this, String.format(getString(R.string.record_video_maxtime), videoMaxDraution / 60));

    }

    /**
     * Returns the video with only a thumbnail added and its path unchanged.
     */
    private void skipVideoCompress(FileItem fileItem) {

        String targetFilePath = Helper.getTempVideoPath();
        Helper.log("video path:" + targetFilePath.toString());

        // 获取视频缩略图路径
        String thumbnailPath = MediaUtil.getVideoThumbnail(this, fileItem.getPath(), fileItem.getId());
        fileItem.setThumbnailPath(thumbnailPath);

        setVideoSelectResult(fileItem);
    }

    /**
     * The method is synchronized, and the dialog is created only when none exists, so a second
     * call reuses the shown dialog. Canceling the dialog stops compression and drops the dialog,
     * and the activity stays open.
     */
    private synchronized void startCompressVideo(final FileItem fileItem) {

        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(this, R.style.myDialog);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    compressionUtil.exit(SelectPhotoActivity.this);
                    mProgressDialog = null;
                }
            });
            mProgressDialog.setTitle(String.format(getString(R.string.compressing), 0));
            mProgressDialog.show();
        }

        String targetFilePath = Helper.getTempVideoPath();
        Helper.log("video path:" + targetFilePath.toString());

        // 获取视频缩略图路径
        String thumbnailPath = MediaUtil.getVideoThumbnail(this, fileItem.getPath(), fileItem.getId());
        fileItem.setThumbnailPath(thumbnailPath);

        compressionUtil = new VideoCompressionUtil(this, fileItem.getPath(), targetFilePath,
                new VideoCompressionUtil.VideoCompressionListener() {

                    @Override
                    public void onSuccess(String sourceVideoPath, String targetVideoPath) {

                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                            // Cleared so that a later call builds a new dialog.
                            mProgressDialog = null;
                        }

                        // Success swaps in the compressed file. On failure the item keeps its
                        // source path, so the picker still returns a video in both cases.
                        fileItem.setPath(targetVideoPath);

                        setVideoSelectResult(fileItem);
                    }

                    @Override
                    public void onProgress(int progress) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.setTitle(String.format(getString(R.string.compressing), progress));
                        }
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onFailed() {

                        Helper.log(" Compression Error");

                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }

                        setVideoSelectResult(fileItem);
                    }
                });
        compressionUtil.compress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A photo result is a single item whose thumbnail is the photo file itself. A canceled
        // capture leaves the activity open.
        if (requestCode == PHOTO_CAPTURE_CODE) {
            if (resultCode == RESULT_OK) {
                ArrayList<FileItem> itemList = new ArrayList<FileItem>();
                FileItem mFileItem = new FileItem();
                mFileItem.setPath(tempPath);
                mFileItem.setThumbnailPath(tempPath);
                itemList.add(mFileItem);

                setImageSelectResult(itemList);
            }

        } else if (requestCode == VIDEO_CAPTURE_CODE) {
            //开启音乐播放
            sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));

            if (resultCode == RESULT_OK) {

                // The recorded item carries only tempPath, and its thumbnail is made in the
                // compress or skip step that follows.
                FileItem mFileItem = new FileItem();
                mFileItem.setPath(tempPath);

                // On this one device model, named by Build.MODEL, compression is skipped and the
                // recording is returned as is.
                if (Build.MODEL.equals("LON-AL00")) {
                    skipVideoCompress(mFileItem);
                } else {
                    startCompressVideo(mFileItem);
                }
            }

        }
    }

    private void setVideoSelectResult(FileItem item) {
        // Every video path ends here: the item goes back under SELECT_VIDEO and the activity
        // closes.
        Intent intent = new Intent();
        intent.putExtra(SELECT_VIDEO, item);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setImageSelectResult(ArrayList<FileItem> list) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(SELECT_IMAGES, list);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // maxNumber, selectType and tempPath are saved. The first two are restored with the same
        // defaults used for the intent extras.
        outState.putInt(MAX_NUMBER, maxNumber);
        outState.putInt(SELECT_TYPE, selectType);
        outState.putString("temp_path", tempPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        maxNumber = savedInstanceState.getInt(MAX_NUMBER, 1);
        selectType = savedInstanceState.getInt(SELECT_TYPE, SelectType.IMAGE.value);
        tempPath = savedInstanceState.getString("temp_path");
    }

    @Override
    public void onBackPressed() {
        // More than one entry means a file list is on top, so it is popped back to the folder
        // list. Otherwise back cancels the pick and closes the activity rather than emptying the
        // container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

}
