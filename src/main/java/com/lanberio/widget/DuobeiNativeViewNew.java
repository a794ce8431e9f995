/*
 * A full-size container that stacks a drawing layer over a slide image view and passes each player
 * callback to the right one. Image and player setup calls go to the page view, while strokes,
 * text, watermark and drawing permission go to the draw view. Slide, deck and playback-finish
 * changes go to both, so the drawing stays matched to the shown page. Both children are created in
 * the constructor and released in onDestory, which also runs when the view leaves the window.
 */
package com.lanberio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duobei.dbysdk.R;
import com.lanberio.bean.DrawObj;
import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.callback.ClientCallback;
import com.lanberio.callback.DuobeiNativeViewCallback;
import com.lanberio.widget.PPTDraw.PPTDrawView;
import com.lanberio.widget.PPTDraw.PPTPageView;

import java.util.ArrayList;
import java.util.List;

public class DuobeiNativeViewNew extends FrameLayout implements DuobeiNativeViewCallback.DrawViewCallback, DuobeiNativeViewCallback.PPTPageCallback {

    public PPTDrawView mPPTDrawView;
    public PPTPageView mPPTPageView;
    private Context context;

    public DuobeiNativeViewNew(Context context) {
        this(context, null);
    }

    public DuobeiNativeViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuobeiNativeViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // The page view is added first and the draw view second, so strokes are drawn over the
        // slide; both share one match-parent LayoutParams.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPPTPageView = new PPTPageView(context);
        mPPTPageView.setLayoutParams(params);
        addView(mPPTPageView);
        mPPTDrawView = new PPTDrawView(context);
        mPPTDrawView.setLayoutParams(params);
        // The fixed id lets the draw layer be found by id in the view tree.
        mPPTDrawView.setId(R.id.ppt_drawline_view);
        addView(mPPTDrawView);
    }

    public void setClientCallback(ClientCallback callback) {
        // The client callback goes only to the draw view.
        mPPTDrawView.setClientCallback(callback);
    }

    @Override
    public void drawclean() {
        mPPTDrawView.drawclean();
    }

    @Override
    public void drawLine(ArrayList<DrawPointBean> drawLineList, int id) {
        mPPTDrawView.drawLine(drawLineList, id);
    }

    @Override
    public void drawText(DrawTextBean bean) {
        mPPTDrawView.drawText(bean);
    }

    @Override
    public void draw(List<DrawObj> draws) {
        mPPTDrawView.draw(draws);
    }

    @Override
    public void canClientDraw(boolean canClientDraw) {
        mPPTDrawView.canClientDraw(canClientDraw);
    }

    @Override
    public void onDestory() {
        if (mPPTDrawView != null) {
            mPPTDrawView.onDestory();
            mPPTDrawView = null;
        }
        if (mPPTPageView != null) {
            mPPTPageView = null;
        }
    }

    @Override
    public void setWatermarkContent(String watermarkContent, int opacity) {
        mPPTDrawView.setWatermarkContent(watermarkContent, opacity);
    }

    @Override
    public void slideChange(int index, String url) {
        // The page view is updated first, then the draw view, each with the same index and url.
        mPPTPageView.slideChange(index, url);
        mPPTDrawView.slideChange(index, url);

    }

    @Override
    public void pptChanged(int totalpage, String pagepixel) {
        mPPTPageView.pptChanged(totalpage, pagepixel);
        mPPTDrawView.pptChanged(totalpage, pagepixel);
    }

    @Override
    public void playFinish(String key) {
        mPPTPageView.playFinish(key);
        mPPTDrawView.playFinish(key);
    }

    @Override
    public void setInitImageURI(String key) {
        mPPTPageView.setInitImageURI(key);
    }

    @Override
    public void initPlayer(String duration, String totalpage, String currentPage, String url) {
        mPPTPageView.initPlayer(duration, totalpage, currentPage, url);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mPPTPageView.setImageBitmap(bitmap);
    }

    @Override
    public ImageView getPPTView() {
        // Returns the page view typed as ImageView.
        return mPPTPageView;
    }

    @Override
    public PPTDrawView getmPPTDrawView() {
        return mPPTDrawView;
    }

    @Override
    public void setImageURI(Uri imageurl) {
        mPPTPageView.setImageURI(imageurl);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching from the window triggers the same cleanup as an explicit onDestory.
        onDestory();
    }
}
