/*
 * Shows a swipeable series of full-screen guidance images and reports back whether the user
 * finished it. The image resource ids come from the GUIDANCE_PAGE array, and each id becomes an
 * ImageView that Glide loads into a ViewPager, with a FlowIndicator following the page. The start
 * button appears only on the last page and returns RESULT_OK. An empty array finishes at once with
 * RESULT_OK, and the back key returns RESULT_CANCELED.
 */
package com.norvetra;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.norvetra.base.BaseActivity;
import com.norvetra.util.view.FlowIndicator;
import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 *
 * 引导页（欢迎页面）
 *
 */
public class BaseGuidancePageActivity extends BaseActivity {

    /**
     * Page dots; the count is set from the number of pages and the selection follows the pager in
     * onPageSelected.
     */
    private FlowIndicator point;
    /**
     * Hidden except on the last or only page; clicking it ends the guide with RESULT_OK.
     */
    private Button startBtn;

    /**
     * Resolves every entry of the GUIDANCE_PAGE typed array to a resource id, and an entry that is
     * not a resource yields 0. The TypedArray is recycled before returning, so it must not be read
     * afterwards.
     */
    public int[] getImageData() {
        TypedArray imgs = getResources().obtainTypedArray(R.array.GUIDANCE_PAGE);
        int len = imgs.length();

        int[] resIds = new int[len];

        for (int i = 0; i < len; i++) {
            resIds[i] = imgs.getResourceId(i, 0);
        }

        imgs.recycle();

        return resIds;
    }

    private int[] imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate so the flag already holds false while the base class's
        // onCreate runs.
        PERMISSION_SDCARD_PARENT = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_guidance_page);
        startBtn = (Button) findViewById(R.id.welcome_start);
        startBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        point = (FlowIndicator) findViewById(R.id.welcome_point);

        imageList = getImageData();


        // Having no guidance images counts as completed: the caller gets RESULT_OK and the window
        // changes below are skipped.
        if (null == imageList || imageList.length == 0) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        initViewPager();

        // From API 21 the content is laid out behind fully transparent status and navigation bars;
        // on API 19 and 20 the translucent flags are ORed into the existing window flags instead.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | localLayoutParams.flags);
            getWindow().setAttributes(localLayoutParams);
        }
    }

    private void initViewPager() {
        ViewPager mPager = (ViewPager) findViewById(R.id.welcome_vPager);
        ArrayList<View> mViews = new ArrayList<View>();

        // One full-size ImageView per resource id, so page index i shows imageList[i].
        for (int i = 0; i < imageList.length; i++) {
            ImageView icon = new ImageView(this);
            ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            icon.setLayoutParams(mParams);

            // Center-cropped, with black shown while loading and on a load failure.
            RequestOptions radiusOptions = new RequestOptions().
                    apply(new RequestOptions().centerCrop()).
                    placeholder(com.zalnotra.R.color.black).
                    error(com.zalnotra.R.color.black).
                    priority(Priority.HIGH);

            Glide.with(this).load(imageList[i]).apply(radiusOptions).into(icon);

            mViews.add(icon);
        }

        PagerAdapter adapter = new MyPagerAdapter(mViews);
        mPager.setAdapter(adapter);
        mPager.setCurrentItem(0);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int position) {
                point.setSeletion(position);
                // Example: with 4 images only position 3 shows the button, and swiping back to
                // position 2 hides it again.
                startBtn.setVisibility(position == (imageList.length - 1) ? View.VISIBLE : View.GONE);
            }

            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {

            }
        });

        point.setCount(mViews.size());

        // The listener was added after setCurrentItem(0), so it has not run for the first page; a
        // single-page guide needs the button shown here.
        if (imageList.length == 1) //如果只有一个
            startBtn.setVisibility(View.VISIBLE);

    }

    @Override
    protected void main() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }
}
