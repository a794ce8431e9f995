/*
 * ImageView that shows the current slide image. Every slide-change, initialisation or finish
 * callback loads the given local path through ImageLoader. onMeasure makes images that are no
 * wider than 4:3 fill the available width at their own aspect ratio, so the overlay drawn above
 * can line up with the page.
 */
package com.lanberio.widget.PPTDraw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lanberio.callback.DuobeiNativeViewCallback;
import com.lanberio.util.ImageLoader;

@SuppressLint("AppCompatCustomView")
public class PPTPageView extends ImageView implements DuobeiNativeViewCallback.PPTPageCallback {
    /**
     * 重写onMeasure 方法 ，为了让 图片和 画板 很好的粘在一起，画图的时候会判断对应的宽高
     */
    private int width, height;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (null == getDrawable()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            return;
        }
        int rh = getDrawable().getIntrinsicHeight();
        int rw = getDrawable().getIntrinsicWidth();
        // Images wider than 4:3 use normal ImageView measuring. Example: 1600x900 gives 1200 >
        // 900, so normal measuring is used. 1024x768 gives 768 > 768, which is false, so with a
        // width of 1080 the height becomes 1080*768/1024 = 810.
        if (rw * 3 / 4 > rh) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            width = getMeasuredWidth();
            height = getMeasuredHeight();
        } else {
            // The spec's size is used whatever its mode.
            width = View.MeasureSpec.getSize(widthMeasureSpec);
            // A zero intrinsic width falls back to normal measuring, which avoids a division by
            // zero.
            if (rw != 0) {
                height = width * rh / rw;
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                width = getMeasuredWidth();
                height = getMeasuredHeight();
            }
        }
    }

    public PPTPageView(Context context) {
        this(context, null);
    }

    public PPTPageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PPTPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void slideChange(int currentPage, String imagePath) {
        loadImage(imagePath);
    }


    @Override
    public void pptChanged(int currentPage, String imagePath) {
        loadImage(imagePath);
    }


    @Override
    public void playFinish(String imagePath) {
        loadImage(imagePath);
    }

    @Override
    public void setInitImageURI(String imagePath) {
        loadImage(imagePath);
    }

    @Override
    public void initPlayer(String duration, String totalPage, String currentPage, String imagePath) {
        loadImage(imagePath);
    }

    @Override
    public ImageView getPPTView() {
        return this;
    }

    @Override
    public PPTDrawView getmPPTDrawView() {
        // This view supplies no draw view.
        return null;
    }

    private void loadImage(String imagePath) {
        ImageLoader.getinstance().setImageAndUrl(this, imagePath).loadLocalImage();
    }

}
