/*
 * Loads slide images with Picasso into a shared ImageView and, when a download fails, retries
 * against other base URLs. The single instance holds all the state, so setImageAndUrl must run
 * before load, which fetches baseUrl plus the stored path into an ImageTarget. On each failure the
 * target first moves through the configured slide URL list, then retries the resource URL, and at
 * the end shows an error image and calls fail. A successful load sets the bitmap, calls success
 * and reports the elapsed milliseconds with the document id and page parsed from the path.
 */
package com.lanberio.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.duobei.dbysdk.R;
import com.lanberio.analysis.AnalysisCollectUtils;
import com.lanberio.common.DBYHelper;
import com.lanberio.configure.URLBean;
import com.lanberio.util.log.LogUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class ImageLoader {

    private ImageView image;
    private int placeholdreRid;
    private int errId;
    private String url;
    /**
     * Picasso keeps only a weak reference to a Target, so this field holds the ImageTarget
     * strongly until a callback arrives; load reuses it once it has been created.
     */
    private Target target;
    /**
     * Read when the singleton is built, so it holds IMAGE_URL_HEADER_1 as it was at that moment;
     * failed loads then replace it with other hosts.
     */
    private String baseUrl = Constants.IMAGE_URL_HEADER_1;
    /**
     * Retry counter for the slide URL list; it starts at 1 and each failed load raises it until it
     * reaches the list size.
     */
    private int imageLoadCount = 1;
    /**
     * Counts retries against the resource URL; values 0 to 3 each allow one more attempt, so four
     * are made before the error path.
     */
    private int sourceurlCount=0;
    private List<String> urllist = new ArrayList<>();//切换轮询播放地址列表;
    ImageLoadCallback mImageLoadCallback;
    private AnalysisCollectUtils mAnalysisCollectUtils;
    private String docId;
    private String pageNumber="1";
    private long startLoadTime=0;
    private long endLoadTime =0 ;

    private static class ImageLoaderHolder {
        private static ImageLoader instance = new ImageLoader();
    }

    /**
     * Copies the PPT_SLIDE_URL entries of the global configuration into urllist. If the
     * configuration has not been parsed yet, the list stays empty and the first failure goes
     * straight to the resource URL.
     */
    private ImageLoader() {
        if (urllist==null||urllist.size()==0){
            urllist=new ArrayList<>();
            if (Constants.GlobalConfigure!=null&&Constants.GlobalConfigure.comon!=null){
                ArrayList <URLBean> lists =Constants.GlobalConfigure.comon.PPT_SLIDE_URL;
                if (lists!=null){
                    for (URLBean item:lists){
                        urllist.add(item.url);
                    }
                }
            }
        }
    }

    public static ImageLoader getinstance() {
        return ImageLoaderHolder.instance;
    }

    public void setAnalysisCollectUtils(AnalysisCollectUtils utils){
        mAnalysisCollectUtils = utils;
    }

    /**
     * The path is parsed for analytics before it is stored; a null path throws from split.
     */
    public ImageLoader setImageAndUrl(ImageView pimageview, String purl) {
        spliturl(purl);
        image = pimageview;
        url = purl;
        return this;
    }

    public ImageLoader setImageAndUrl(ImageView pimageview, int placeholderRid, int errorId) {
        image = pimageview;
        placeholdreRid = placeholderRid;
        errId = errorId;
        return this;
    }

    /**
     * For example "doc/slide-3.jpg" gives docId "doc" and pageNumber "3"; a path without "/slide-"
     * leaves both fields as they were.
     */
    private void spliturl(String url){
        String[] str = url.split("/slide-");
        if (str!=null&&str.length>1){
            docId = str[0];
            String[] ss = str[1].split("\\.");
            if (ss!=null){
                pageNumber=ss[0];
            }
        }
    }

    public void setImageShowSuccessCallback(ImageLoadCallback callback) {
        mImageLoadCallback = callback;
    }
    /*加载本地图片*/
    public void loadLocalImage(){
        if (image!=null){
            // Both memory policies bypass Picasso's memory cache, and RGB_565 uses two bytes per
            // pixel instead of four.
            Picasso.with(DBYHelper.getInstance().context).load("file://"+url).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).into(image);
        }
    }
    /*加载本地图片*/
    public void loadLocalImage(Target target){
        Picasso.with(DBYHelper.getInstance().context).load("file://"+url).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).into(target);
    }
    /*加载占位图*/
    public void loadPlaceHolderImage(){
        if (image!=null){
            Picasso.with(DBYHelper.getInstance().context).load(placeholdreRid).placeholder(placeholdreRid).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).into(image);
        }
    }

    /*开始加载*/
    public void load() {
        // Start time for the load duration that onBitmapLoaded reports.
        startLoadTime = System.currentTimeMillis();
        if (target == null) {
            target = new ImageTarget();
        }
        Picasso.with(DBYHelper.getInstance().context).load(baseUrl+url).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).into(target);
    }

    /*销毁资源管理*/
    public void destoryImageLoader() {
        // Drops the target, view and callbacks, clearing the view first so it stops showing the
        // last bitmap. The singleton itself stays, so setImageAndUrl is needed again before
        // another load.
        if (target!=null){
            target=null;
        }
        if (image!=null) {
            image.setImageBitmap(null);
            image=null;
        }
        if (mAnalysisCollectUtils!=null){
            mAnalysisCollectUtils=null;
        }
        if (mImageLoadCallback!=null){
            mImageLoadCallback=null;
        }
    }

    private class ImageTarget implements Target {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (image != null) {
                image.setImageBitmap(bitmap);
            }
            if (mImageLoadCallback!=null){
                mImageLoadCallback.success();
            }
            endLoadTime = System.currentTimeMillis();
            if (mAnalysisCollectUtils!=null){
                // The long difference in milliseconds is narrowed to int before it is sent with
                // the document id and page.
                int loadTime = (int)(endLoadTime-startLoadTime);
                mAnalysisCollectUtils.sendPPTLoadTime(docId,pageNumber,loadTime);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // Trace with three slide URLs: two failures raise imageLoadCount from 1 to 3, and each
            // one retries on another host. The resource URL is then tried while sourceurlCount
            // goes from 0 to 3, four attempts in all. The fourth failed resource attempt shows the
            // error image.
            if (imageLoadCount<urllist.size()){
                LogUtils.d("ppt加载失败 baseUrl:"+baseUrl);
                baseUrl = CommonUtils.switchServer(baseUrl, urllist, imageLoadCount);
                imageLoadCount++;
                load();
            }else {
                if (sourceurlCount<=3){
                    baseUrl=Constants.RESOUCE_PPT_URL;
                    sourceurlCount++;
                    load();
                }else {
                    // Final failure: the slide counter goes back to 0, the error image is set only
                    // when Picasso supplied no error drawable, and return skips the failure report
                    // below.
                    imageLoadCount=0;
                    if (image != null) {
                        if (errorDrawable==null){
                            image.setImageResource(errId > 0 ? errId : R.drawable.load_ppt_fail);
                        }
                    }
                    if (mImageLoadCallback!=null){
                        mImageLoadCallback.fail();
                    }
                    return;
                }
            }
            // Reached only after a retry has been scheduled, so each retry reports the document,
            // the page and the current slide counter.
            if (mAnalysisCollectUtils!=null){
                mAnalysisCollectUtils.sendPPTFail(docId,pageNumber,imageLoadCount);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

    }

    public interface ImageLoadCallback{
        void success();
        void fail();
    }

}
