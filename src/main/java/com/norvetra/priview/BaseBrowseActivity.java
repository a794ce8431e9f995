/*
 * Full-screen image browser that reads an image list and a start position and feeds them to a
 * PhotoBrowseAdapter inside a ViewPager. It keeps a position/total title in a top bar. Subclasses
 * hook in through firstTimeTitle, onImagePageSelected, onImageClick and onImageLongClick, which
 * the tap, long-press and page listeners call with the current pager index. The list and current
 * index are saved and restored across recreation. Subclasses add their own buttons to bottomLayout
 * after onCreate has found it.
 */
package com.norvetra.priview;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.base.BaseActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.view.CustomViewPager;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 表态，我的相册, 收藏图片列表，聊天展示图片列表
 * 显示title:当前位置/总数
 */
public class BaseBrowseActivity extends BaseActivity {
    /**
     * Key used both for the incoming list and for the list subclasses return as a result.
     */
    public static final String PHOTO_LIST = "PhotoList";
    public static final String POSITION = "position";

    protected TopBar mTopBar;
    protected CustomViewPager mViewPager;
    protected PhotoBrowseAdapter mAdapter;
    protected LinearLayout bottomLayout;

    /**
     * Shared with the adapter by reference, so subclasses that edit it must notify the adapter.
     */
    protected ArrayList<BaseImage> photoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_browse_layout);
        int positon = 0;
        // A fresh start reads the caller's intent; a recreation reads the bundle written by
        // onSaveInstanceState, so the shown page survives rotation.
        if (savedInstanceState == null) {
            photoList = getIntent().getParcelableArrayListExtra(PHOTO_LIST);
            positon = getIntent().getIntExtra(POSITION, 0);
        } else {
            photoList = savedInstanceState.getParcelableArrayList(PHOTO_LIST);
            positon = savedInstanceState.getInt(POSITION, 0);
        }
        // initLayout needs photoList already set, because the adapter and the title both read it.
        initLayout(positon);

        //沉浸式状态栏(5.0  / 4.4)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.setStatusBarColor(Color.BLACK);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams winParams = getWindow().getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            getWindow().setAttributes(winParams);
        }
    }

    /**
     * Left empty; setup for this screen happens in onCreate.
     */
    @Override
    protected void main() {

    }

    private void initLayout(int position) {
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_option_layout);
        mTopBar = (TopBar) findViewById(R.id.image_preview_topbar);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
            }

            @Override
            public void leftBtnClick() {
                // The back arrow goes through onBackPressed so subclass overrides can return
                // results.
                onBackPressed();
            }
        });
        mTopBar.getTitleView().setTextColor(Color.WHITE);
        mTopBar.setLeftTextColor(Color.WHITE);
        mTopBar.setRightTextColor(Color.WHITE);

        mViewPager = (CustomViewPager) findViewById(R.id.viewPager);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mAdapter = new PhotoBrowseAdapter(this, photoList, mOnViewTapListener, mOnLongClickListener);
        mViewPager.setAdapter(mAdapter);
        // The start page is set before the title, so both refer to the same index.
        mViewPager.setCurrentItem(position);
        firstTimeTitle(position);
    }

    protected void firstTimeTitle(int currentPosition) {
        // Shows a 1-based index, so position 2 in a list of 5 reads 3/5.
        mTopBar.setTitle((currentPosition + 1) + "/" + photoList.size());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(PHOTO_LIST, photoList);
        // Stores the page showing now, not the start position, so recreation reopens where the
        // user was.
        outState.putInt(POSITION, mViewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    PhotoViewAttacher.OnViewTapListener mOnViewTapListener = new PhotoViewAttacher.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
            int index = mViewPager.getCurrentItem();
            onImageClick(index);
        }
    };

    View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int index = mViewPager.getCurrentItem();
            onImageLongClick(index);
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };

    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            Helper.log("ViewPage.size:" + mViewPager.getChildCount() + "  onPageSelected:" + arg0);
            // Title is written here first; subclasses overriding onImagePageSelected may replace
            // it.
            mTopBar.setTitle((arg0 + 1) + "/" + photoList.size());
            onImagePageSelected(arg0);
            // Resets the zoom of the newly selected page's big image if the adapter has built that
            // page.
            mAdapter.resetView(arg0);
        }
    };

    protected void onImagePageSelected(int currentItem) {

    }

    protected void onImageLongClick(int currentPosition) {

    }

    protected void onImageClick(int currentPosition) {
        // By default a tap leaves the screen.
        onBackPressed();
    }
}
