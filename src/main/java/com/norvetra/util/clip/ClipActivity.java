/*
 * Shows an image whose path comes in the launching Intent, under a crop frame, and returns the
 * cropped result. The CROP_MODE extra decides which image view and frame are stacked, and a
 * missing extra means SQUARE. Confirming in the top bar crops the image, saves it to a temporary
 * path, and returns that path under RESULT_IMAGE_PATH with RESULT_OK. The left button finishes
 * without setting a result.
 */
package com.norvetra.util.clip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

public class ClipActivity extends BaseActivity {
    private ImageView mImageView; // 原图
    private View mRectView;
    private FrameLayout clipLayout;
    public static final String CROP_MODE = "crop_mode";
    public static final String IMAGE_PATH = "imagePath";
    public static final String RESULT_IMAGE_PATH = "resultImagePath";
    private CropMode mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clip_layout);
        clipLayout = (FrameLayout) findViewById(R.id.clip_layout);
        if (getIntent().getSerializableExtra(CROP_MODE) == null) {
            mode = CropMode.SQUARE;
        } else {
            mode = (CropMode) getIntent().getSerializableExtra(CROP_MODE);
        }
        initTopBar();
        // SQUARE and CIRCLE use the square image and frame views, and RATIO_4_3 uses the 4:3 pair.
        if (mode == CropMode.SQUARE || mode == CropMode.CIRCLE) {
            initSquareClipLayout();
        } else if (mode == CropMode.RATIO_4_3) {
            initClipLayout();
        }
        String imagePath = getIntent().getStringExtra(IMAGE_PATH);
        // The views must already exist here, because the decoded bitmap goes onto whichever image
        // view the mode created.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        mImageView.setImageBitmap(bitmap);
    }

    private void initClipLayout() {
        mImageView = new ClipImageView(this);
        // The image view is added first and the frame view second, so the FrameLayout draws the
        // frame and its dimmed mask on top of the image.
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        clipLayout.addView(mImageView);
        mRectView = new ClipView(this);
        mRectView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        clipLayout.addView(mRectView);
    }

    private void initSquareClipLayout() {
        mImageView = new SquareImageView(this);
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        clipLayout.addView(mImageView);
        mRectView = new SquareClipView(this);
        mRectView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        clipLayout.addView(mRectView);
    }

    @Override
    protected void main() {
    }

    /**
     * Travels through the Intent as a Serializable; getId() gives 0, 1 or 2 for the three modes.
     */
    public static enum CropMode {
        RATIO_4_3(0), SQUARE(1), CIRCLE(2);
        private final int ID;

        CropMode(int ID) {
            this.ID = ID;
        }

        public int getId() {
            return ID;
        }
    }

    /*
     * 标题栏
     */
    private void initTopBar() {
        TopBar mTopBar = (TopBar) findViewById(R.id.clip_topbar);
        mTopBar.setRightBtnText(R.string.sure_str);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
                String picturePath = Helper.getTempImagePath();
                // The cast follows the view built in onCreate: the square layouts use
                // SquareImageView and the 4:3 layout uses ClipImageView.
                if (mImageView instanceof SquareImageView) {
                    Bitmap bitmap = ((SquareImageView) mImageView).clip();
                    Helper.savePic(bitmap, picturePath);
                } else {
                    Bitmap bitmap = ((ClipImageView) mImageView).clip();
                    Helper.savePic(bitmap, picturePath);
                }
                Intent intent = new Intent();
                intent.putExtra(RESULT_IMAGE_PATH, picturePath);
                // The caller reads the saved file path from RESULT_IMAGE_PATH when it handles the
                // result.
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void leftBtnClick() {
                finish();
            }
        });
    }
}
