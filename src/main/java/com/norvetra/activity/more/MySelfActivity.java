/*
 * Lets the user view their nickname and edit their birthday and avatar. For the avatar,
 * SelectPhotoActivity returns one picked image. The image is scaled into a temp file and cropped
 * square in ClipActivity, then the cropped file is uploaded behind a progress dialog. On success
 * the new URL is stored in the current person and the login cache, and a PushNoticeEvent tells
 * listeners such as the "me" list to refresh. For the birthday, a date dialog is seeded from the
 * stored birthday or today, and a changed date is posted to the server, then saved and redisplayed
 * on success.
 */
package com.norvetra.activity.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.UserInfo;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.database.LoginCache;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.util.DateFormat;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.clip.ClipActivity;
import com.norvetra.util.dateselect.DateSelectUtil;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.tabview.UISingleView;
import com.norvetra.util.view.CustomProgressDialog;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MySelfActivity extends BaseActivity {

    private ImageView photoImage;
    private UISingleView myNickNameView;
    private UISingleView myBirthdayView;

    /**
     * Null whenever no progress dialog exists; showDialogView creates it and removeDialog
     * dismisses it and resets it to null.
     */
    private CustomProgressDialog mDialog;

    /**
     * 请求码,选择照片
     */
    private static final int SELECT_PICTURE = 102;

    /**
     * 请求码,图片裁剪
     */
    private static final int PICTURE_CROP = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_self_layout);
        initTopBar();
        photoImage = (ImageView) findViewById(R.id.more_photo_img_view);
        myNickNameView = (UISingleView) findViewById(R.id.self_nickname_view);
        myNickNameView.haveChild(false);
        myBirthdayView = (UISingleView) findViewById(R.id.self_birthday_view);
        initListener();
    }

    private void initTopBar() {
        TopBar mTopBar = (TopBar) findViewById(R.id.topbar_widget);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {

            }

            @Override
            public void leftBtnClick() {
                finish();
            }
        });
    }

    @Override
    protected void main() {
        // Fills the rows from the current person; changeUserInfoHttpSuccess calls the same method
        // again to redraw after an update.
        initUserInfo();
    }

    private void initListener() {
        findViewById(R.id.self_upload_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoDialog();
            }
        });

        myBirthdayView.setClickListener(new UISingleView.ClickListener() {
            @Override
            public void onClick(int index) {
                showDateDialog();

            }
        });
    }

    private void initUserInfo() {
        myNickNameView.setRightSubTitle(getPerson().getNickName());
        // An empty birthday shows the unset placeholder text instead of a blank value.
        if (TextUtils.isEmpty(getPerson().getBirthday())) {
            myBirthdayView.setRightSubTitle(getString(R.string.unset_birthday));
        } else {
            myBirthdayView.setRightSubTitle(getPerson().getBirthday());
        }

        loadAvatar(getPerson().getAvatar());

    }


    private void loadAvatar(String avatarPath) {
        // Loads a circular avatar. It is called with the server URL on open and with the local
        // cropped file after an upload.
        NorvetraImageLoader.getInstance().loadAvatarCircular(this, avatarPath, photoImage);
    }

    private void showPhotoDialog() {
        Intent intent = new Intent();
        // Limiting the selection to one image is what lets the result handler read only index 0.
        intent.putExtra("MaxNumber", 1);// 设置最大选择的图片
        intent.setClass(this, SelectPhotoActivity.class);
        startActivityForResult(intent, SELECT_PICTURE);
    }

    private void startPhotoZoom(String filePath) {
        String imagePath = Helper.getTempImagePath();
        // The crop works on a scaled copy in a temp path, so the picked original file is left
        // untouched.
        ScalePhoto.scalePhoto(filePath, imagePath);
        Intent intent = new Intent(this, ClipActivity.class);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("crop_mode", ClipActivity.CropMode.SQUARE);
        startActivityForResult(intent, PICTURE_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_PICTURE:
                if (resultCode == RESULT_OK) {
                    ArrayList<FileItem> imageList = data
                            .getParcelableArrayListExtra("select_images");
                    // Takes the single selected image. File.length returns 0 for a missing or
                    // empty file, so both cases are rejected with a toast instead of being
                    // cropped.
                    FileItem mFileItem = imageList.get(0);
                    File file = new File(mFileItem.getPath());
                    if (file.length() > 0) {
                        startPhotoZoom(mFileItem.getPath());
                    } else {
                        Helper.toast(this, getString(R.string.image_invalid));
                    }
                }
                break;
            case PICTURE_CROP:// 裁剪后
                if (resultCode == RESULT_OK) {
                    // The cropped file's path comes back under resultImagePath; a cancelled crop
                    // returns another result code and uploads nothing.
                    String resultPath = data.getStringExtra("resultImagePath");
                    requestUploadAvatar(resultPath);
                }
                break;
        }
    }

    private void showDateDialog() {
        // Defaults to today's formatted date and switches to the stored birthday when one exists.
        // The onDateSelected check sends a request only when the chosen date differs from the
        // stored one.
        String current = DateFormat.date(System.currentTimeMillis());
        if (!TextUtils.isEmpty(getPerson().getBirthday())) {
            current = getPerson().getBirthday();
        }
        DateSelectUtil.showDateDialog(this, current, new DateSelectUtil.OnDateSelectListener() {
            @Override
            public void onDateSelected(String currentTime) {
                if (!currentTime.equals(getPerson().getBirthday())) {
                    requestChangeUserInfo(currentTime);
                }
            }
        });
    }


    private void requestUploadAvatar(final String localAvatarPath) {
        try {
            // The dialog is shown at 0% before posting. onProgress rewrites its title with each
            // percent, and onFinish removes it whether the upload succeeded or failed.
            showDialogView(getString(R.string.upload_image_now) + " 0%");
            IhimeeHttpParams params = new IhimeeHttpParams();
            params.put("Key", getKey());
            params.put("file1", new File(localAvatarPath));
            IhimeeClient.post(this, "http://mapi.example/api/UpdateHeadImg_7_0.ashx", params,
                    new RequestInterface() {

                        @Override
                        public void onSuccess(int statusCode, JSONObject jsonObject) {
                            super.onSuccess(statusCode, jsonObject);
                            // The local file path is passed along so that success can show the
                            // cropped image at once instead of fetching the new URL.
                            uploadAvatarHttpSuccess(jsonObject, localAvatarPath);
                        }

                        @Override
                        public void onProgress(int percent) {
                            super.onProgress(percent);
                            showDialogView(MySelfActivity.this.getString(R.string.upload_image_now) + " " + percent + "%");
                        }

                        @Override
                        public void onFailure(String errorResponse) {
                            super.onFailure(errorResponse);
                            Helper.toast(MySelfActivity.this, errorResponse);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            removeDialog();
                        }
                    });
        } catch (FileNotFoundException e) {
            // If the file cannot be attached, no request is sent, so the dialog opened above is
            // removed here.
            e.printStackTrace();
            removeDialog();
        }
    }


    /**
     * 头像上传成功
     */
    private void uploadAvatarHttpSuccess(JSONObject jsonObject, String localAvatarPath) {

        BaseModel model = ParseJSON.baseValidate(jsonObject);

        // Validation and error reporting happen in ParseJSON. The new URL is read from the Avatar
        // field of the Result object.
        if (ParseJSON.baseModel(this, model)) {
            //store avatar local
            String avatarUrl = jsonObject.optJSONObject("Result").optString("Avatar");
            // The person and login cache are updated before the event is posted, because
            // MyFragment2 reads the avatar from getPerson() when it handles that event.
            updateLocalAvatar(avatarUrl);
            EventBus.getDefault().post(new PushNoticeEvent(PushNoticeEvent.ACTION_UPDATE_AVATAR));
            Helper.toast(this, R.string.update_success);
            loadAvatar(localAvatarPath);
        }
    }

    private void updateLocalAvatar(String avatarUrl) {
        getPerson().setAvatar(avatarUrl);
        // Updates the persisted last-login user as well as the in-memory person, so the new avatar
        // survives a restart. The cache is closed once the save is done.
        LoginCache cache = new LoginCache(this);
        UserInfo userInfo = cache.getLastLoginUser();
        userInfo.setAvatar(avatarUrl);
        cache.saveUser(userInfo);
        cache.close();
    }


    private void requestChangeUserInfo(final String mDate) {

        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        params.put("Birthday", mDate);

        // Unlike the avatar upload, this request shows no progress dialog, so onFinish has nothing
        // to clean up.
        IhimeeClient.post(this, "http://mapi.example/api/UpdateUserInfo_7_0.ashx", params,
                new RequestInterface() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject jsonObject) {
                        super.onSuccess(statusCode, jsonObject);
                        changeUserInfoHttpSuccess(mDate, jsonObject);
                    }

                    @Override
                    public void onFailure(String errorResponse) {
                        super.onFailure(errorResponse);
                        Helper.toast(MySelfActivity.this, errorResponse);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                    }
                });
    }

    /**
     * 用户信息修改成功
     */
    private void changeUserInfoHttpSuccess(final String mDate, JSONObject jsonObject) {
        BaseModel model = ParseJSON.baseValidate(jsonObject);

        if (ParseJSON.baseModel(this, model)) {
            // The stored birthday changes only after the server accepts it. initUserInfo then
            // redraws the nickname, birthday and avatar together.
            getPerson().setBirthday(mDate);
            initUserInfo();
            Helper.toast(this, R.string.update_success);
        }
    }


    private void showDialogView(String title) {
        // The first call creates and shows the dialog. Later calls only retitle it while it is
        // showing, which is how progress updates reuse one dialog.
        if (mDialog == null) {
            mDialog = new CustomProgressDialog(this, R.style.myDialog);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setTitle(title);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    Helper.log("onProgress onCancel");
                    // Cancelling the dialog with back cancels every request this activity started
                    // and drops the dialog, since it ignores outside touches.
                    IhimeeClient.cancel(MySelfActivity.this);
                    removeDialog();

                }
            });
            mDialog.show();
        } else if (mDialog.isShowing()) {
            mDialog.setTitle(title);
        }
    }

    private void removeDialog() {
        // After the first call the field is null, so a second call does nothing, for example
        // onFinish running after a cancel.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any requests still running for this activity when it is destroyed.
        IhimeeClient.cancel(this);
    }

}
