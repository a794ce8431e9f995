/*
 * Defines the view-side callbacks. A base interface covers playback end, page changes and slide
 * URLs. One sub-interface extends it for the slide image view and player setup, and another for
 * the drawing layer: watermark, text, strokes, clearing, teardown and the client-draw switch.
 */
package com.lanberio.callback;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.lanberio.bean.DrawObj;
import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.widget.PPTDraw.PPTDrawView;

import java.util.ArrayList;
import java.util.List;

public interface DuobeiNativeViewCallback {

    /**
     * 播放视频结束
     * @param mName
     */
    public void playFinish(String mName);

    /**
     * 页码发生变化
     * @param pptDegree
     * @param mName
     */
    public void pptChanged(int pptDegree, String mName);

    /**
     * url
     * @param new_num
     * @param url
     */
    public void slideChange(int new_num, String url);

    /**
     * Extends the outer interface, so implementers must also supply the three base methods.
     */
    interface PPTPageCallback extends DuobeiNativeViewCallback {
        /**
         * 异步获取图片设置背景
         */
        void setImageBitmap(Bitmap bitmap);
        /**
         * 同步获取图片设置背景
         */
        void setImageURI(Uri uri);

        void setInitImageURI(String base_url);

        public ImageView getPPTView();

        PPTDrawView getmPPTDrawView();

        void initPlayer(String mchannelId, String mSlide, String name, String mVideoUrl);
    }

    interface DrawViewCallback extends DuobeiNativeViewCallback {

        void setWatermarkContent(String text, int lineheight);

        void drawText(DrawTextBean bean);

        /**
         * Takes the stroke points together with a separate height value.
         */
        void drawLine(ArrayList<DrawPointBean> arrays, int height);

        void drawclean();
        void onDestory();

        void draw(List<DrawObj> objs);

        void canClientDraw(boolean canclientDraw);

    }
}
