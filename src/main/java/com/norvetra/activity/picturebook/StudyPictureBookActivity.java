/*
 * Shows a picture book's title and a cover sized to the screen width, with buttons to go back,
 * play the book video, or open StudyPictureActivity for dubbing. The book, resource id and cover
 * URL arrive as Intent extras under three keys and are saved and restored under the same keys.
 * While the screen is alive it listens on EventBus for the play-finished event and then shows a
 * finish dialog.
 */
package com.norvetra.activity.picturebook;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.norvetra.activity.picturebook.view.PicBookTabView;
import com.norvetra.activity.picturebook.view.PictureBookHelper;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.base.BaseActivity;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.ihimee.chs.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyPictureBookActivity extends BaseActivity implements View.OnClickListener {
    private ImageView coverView;
    private TextView titleView;
    private PictureBook mPictureBook;
    private String resID, coverUrl;
    /**
     * Bundle keys shared by the launcher, onCreate and the save and restore methods; all of them
     * must use the same keys.
     */
    private static final String PICTURE_TAG = "PictureItem";
    private static final String PICTURE_RES = "PictureRes";
    private static final String PICTURE_COVER = "PictureCover";

    /**
     * The intended way to open this screen, because onCreate reads the book, resource id and cover
     * URL from these extras.
     */
    public static void startStudyPicture(final Activity activity, PictureBook mPictureBook, String resID, String coverUrl) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(PICTURE_TAG, mPictureBook);
        bundle.putString(PICTURE_RES, resID);
        bundle.putString(PICTURE_COVER, coverUrl);
        IntentUtil.start_activity(activity, StudyPictureBookActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_picture_book_layout);
        // initData reads the book's name straight away, so the screen needs the book extra to be
        // present.
        mPictureBook = getIntent().getParcelableExtra(PICTURE_TAG);
        resID = getIntent().getStringExtra(PICTURE_RES);
        coverUrl = getIntent().getStringExtra(PICTURE_COVER);
        initLayout();
        initData();
        // Registration comes after the views and data are set up, so an event never reaches a
        // screen that is only partly built.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void main() {

    }

    private void initLayout() {
        findViewById(R.id.pic_book_back_btn).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.pic_book_title_tv);
        coverView = (ImageView) findViewById(R.id.pic_book_cover);
        findViewById(R.id.pic_book_watch_btn).setOnClickListener(this);
        findViewById(R.id.pic_book_dubbing_btn).setOnClickListener(this);

        PicBookTabView mMenuView = (PicBookTabView) findViewById(R.id.study_draw_menu);
        mMenuView.setFunVisable(false);
    }

    private void initData() {
        titleView.setText(mPictureBook.getName());
        // Example: at density 3 with a 1080 px wide display, padding is 150 px, width is 930 px,
        // height is 930 / 1.604 = 579 px, and the corner radius is 9 px.
        int padding = Helper.dip2px(this, 50);
        int radius = Helper.dip2px(this, 3);
        int width = DeviceUtil.getDisplayWidth(this) - padding;
        int height = (int) (width / 1.604f);

        RoundedCorners roundedCorners = new RoundedCorners(radius);
        // Glide decodes the cover at 300 x 300 with rounded corners, shows pic_book_card while
        // loading and picture_fail if loading fails.
        RequestOptions options = RequestOptions.bitmapTransform(roundedCorners).override(300, 300);
        options.placeholder(R.drawable.pic_book_card).error(R.drawable.picture_fail);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
        param.gravity = Gravity.CENTER_HORIZONTAL;
        coverView.setLayoutParams(param);
        // The cover comes from the book's ImgUrl; the coverUrl extra is only passed on to the
        // dubbing screen.
        Glide.with(this).load(mPictureBook.getImgUrl()).apply(options).into(coverView);
    }

    @Override
    public void onClick(View view) {
        // Branches on the id of the clicked view; clicks from other views are ignored.
        if (view.getId() == R.id.pic_book_back_btn) {
            onBackPressed();
        } else if (view.getId() == R.id.pic_book_watch_btn) {
            VideoPlayActivity.startPlayVideo(this, mPictureBook.getName(), mPictureBook.getVideoUrl(), true);
        } else if (view.getId() == R.id.pic_book_dubbing_btn) {
            StudyPictureActivity.startStudyPicture(this, mPictureBook,resID,coverUrl, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys as the launch extras, so the restore method reads them back
        // the same way.
        outState.putParcelable(PICTURE_TAG,mPictureBook);
        outState.putString(PICTURE_RES, resID);
        outState.putString(PICTURE_COVER,coverUrl);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, which has already used the intent values; the restored values
        // are the ones later clicks and events use.
        mPictureBook = savedInstanceState.getParcelable(PICTURE_TAG);
        resID = savedInstanceState.getString(PICTURE_RES);
        coverUrl = savedInstanceState.getString(PICTURE_COVER);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayPictureFinish(PushNoticeEvent pushNoticeEvent) {
        // Only the play-finished action is handled; other actions are ignored.
        if (pushNoticeEvent.actionType == PushNoticeEvent.ACTION_PLAY_PICTURE_FINISH) {
            String title = mPictureBook.getName();
            String cover = mPictureBook.getImgUrl();
            String content = getString(R.string.study_play_sccess);
            PictureBookHelper.showPlayFinish(this, title, cover, content);
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate; without it EventBus would keep a reference to
        // the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
