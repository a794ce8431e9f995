/*
 * Pager adapter that builds one page per image. Each page holds a small and a big PhotoView loaded
 * by Glide, and both carry the activity's tap and long-press listeners. Built holders are kept by
 * position so resetView can undo zoom on a page's big image. Returning POSITION_NONE makes every
 * notifyDataSetChanged rebuild all pages, which lets removals from the shared list show up.
 */
package com.norvetra.priview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoBrowseAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private ArrayList<BaseImage> photoItems;
    private PhotoViewAttacher.OnViewTapListener clickListener;
    private View.OnLongClickListener mLongClickListener;
    /**
     * Holder per position, filled in instantiateItem and read by resetView; a rebuilt position
     * overwrites its entry.
     */
    private HashMap<Integer,ViewHolder> mapView;

    public PhotoBrowseAdapter(Context context, ArrayList<BaseImage> photoItems, PhotoViewAttacher.OnViewTapListener onClickListener, View.OnLongClickListener mLongClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.photoItems = photoItems;
        this.clickListener = onClickListener;
        this.mLongClickListener = mLongClickListener;
        mapView = new HashMap<>();
    }

    @Override
    public int getItemPosition(Object object) {
        // Treats every page as changed, so a deleted image's page is not kept after
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; the holder for this position stays in mapView.
        container.removeView((View) object);
        Helper.log("destroyItem()   ViewGroup.size()--"+container.getChildCount()+"   position:"+position);
    }

    @Override
    public int getCount() {
        return photoItems.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Works because instantiateItem returns the page view itself as its key.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseImage item = photoItems.get(position);
        ViewHolder viewHolder = new ViewHolder();
        View view = inflater.inflate(R.layout.photo_browse_item, null);
        viewHolder.smallImage = (PhotoView) view.findViewById(R.id.small_image);
        viewHolder.bigImage = (PhotoView) view.findViewById(R.id.big_image);
        viewHolder.smallImage.setOnViewTapListener(clickListener);
        viewHolder.smallImage.setOnLongClickListener(mLongClickListener);
        viewHolder.bigImage.setOnViewTapListener(clickListener);
        viewHolder.bigImage.setOnLongClickListener(mLongClickListener);

        mapView.put(position,viewHolder);
        // 使用Glide加载图片
        Glide.with(container.getContext()).load(item.getSmallImage()).into(viewHolder.smallImage);
        // Both sizes are loaded into the same page, each into its own PhotoView.
        Glide.with(container.getContext()).load(item.getBigImage()).into(viewHolder.bigImage);

        container.addView(view);
        // Returning the view makes it the page key that isViewFromObject compares.
        return view;
    }

    protected class ViewHolder{
        private PhotoView smallImage;
        private PhotoView bigImage;
    }

    public void resetView(int position){
        // Positions not yet built are skipped; only the big image's scale is reset, to 1.0.
        if(mapView.containsKey(position)){
            ViewHolder viewHolder = mapView.get(position);
            viewHolder.bigImage.setScale(1.0f);
        }
    }
}
