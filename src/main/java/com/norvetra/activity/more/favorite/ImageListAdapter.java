/*
 * Binds a list of albums to list rows, each showing the album title above a non-scrolling grid of
 * that album's images. Every row is built by loadMoreLayout, which reuses recycled row views
 * through a MoreHolder kept in the view tag and gives the grid a fresh ImageGridAdapter over the
 * album's images. A tap on a grid cell is forwarded to the OnGroupClickListener as the pair of
 * album position and image position within that album. The adapter keeps the list passed to its
 * constructor rather than a copy, so the caller edits that list and then calls
 * notifyDataSetChanged.
 */
package com.norvetra.activity.more.favorite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.view.NonScrollableGridView;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class ImageListAdapter extends BaseAdapter {

    /**
     * Shared with the caller; getCount, getItem and every bind read it directly, so it must not
     * change without notifying the adapter.
     */
    private ArrayList<AlbumItem> mDatas;
    private final int SINGLE_IMAGE = 0;
    private final int MORE_IMAGE = 1;
    private int itemMaxWidth = 0; //图片的显示宽度

    /**
     * May be null; the child-click callback checks it before forwarding.
     */
    private OnGroupClickListener mOnGroupClickListener;

    public ImageListAdapter(ArrayList<AlbumItem> datas, OnGroupClickListener clickListener) {
        super();
        mDatas = datas;
        this.mOnGroupClickListener = clickListener;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row uses the title-plus-grid layout, whatever the number of images in the album.
        return loadMoreLayout(position, convertView, parent);
    }

    class SingleHolder {
        TextView titleView;
        ImageView imageView;
    }

    class MoreHolder {
        TextView titleView;
        NonScrollableGridView gridView;
    }

    /**
     * Inflates with attachToRoot false so the ListView attaches the row itself; a recycled view
     * already carries its MoreHolder in the tag, which skips the findViewById lookups.
     */
    private View loadMoreLayout(final int position, View convertView, ViewGroup parent) {
        MoreHolder holder;
        if (convertView == null) {
            holder = new MoreHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_album_item_more_line, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.categroy_title);
            holder.gridView = (NonScrollableGridView) convertView.findViewById(R.id.album_gridview);
            convertView.setTag(holder);
        } else {
            holder = (MoreHolder) convertView.getTag();
        }

        AlbumItem data = mDatas.get(position);
        holder.titleView.setText(data.getTitle());

        // A new grid adapter is built on every bind because a recycled row may have shown a
        // different album; the listener captures this row's position so the callback can report
        // which album the tapped image belongs to.
        ImageGridAdapter adapter = new ImageGridAdapter(data.getFolderData(), new ImageGridAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(View v, int position_child) {
                if (mOnGroupClickListener != null) {
                    mOnGroupClickListener.onGroupClick(v, position, position_child);
                }
            }
        });

        // Replacing the grid's adapter drops any cells left over from the album the recycled row
        // showed before.
        holder.gridView.setAdapter(adapter);
        return convertView;
    }

    /**
     * Chooses a display box for an image of the given size, keeping the longer side at
     * itemMaxWidth. A larger image is scaled down proportionally and its shorter side is raised to
     * at least itemMaxWidth / 3 (integer division); a smaller image gets a fixed 2:1 or 1:2 box.
     * Example with itemMaxWidth 300 and a 600x100 image: preHeight = 300 / 600 * 100 = 50, which
     * is below 100, so the result is {300, 100}.
     */
    private int[] getViewSize(float dwidth, float dheight) {
        int[] size;
        if (dwidth == 0 || dheight == 0) {
            size = new int[]{itemMaxWidth, itemMaxWidth}; //图片宽或高为0，显示正方形占位图
        } else {
            if (dwidth > dheight) { //图片宽度大于高度
                if (dwidth > itemMaxWidth) { //图片宽度大于最大显示宽度
                    float preHeight = ((float) itemMaxWidth / dwidth) * dheight; //计算等比压缩后图片的高度
                    if (preHeight < (itemMaxWidth / 3)) { //高度小于最大宽度1/3，只显示1/3
                        preHeight = (float) (itemMaxWidth / 3);
                    }
                    size = new int[]{itemMaxWidth, (int) preHeight}; //显示处理后的等比效果图
                } else {
                    size = new int[]{itemMaxWidth, itemMaxWidth / 2}; //高度等于宽度的1/2
                }
            } else if (dwidth < dheight) { //与上面类似，按高度计算
                if (dheight > itemMaxWidth) {
                    float preWidth = ((float) itemMaxWidth / dheight) * dwidth;
                    if (preWidth < (itemMaxWidth / 3)) {
                        preWidth = (float) (itemMaxWidth / 3);
                    }
                    size = new int[]{(int) preWidth, itemMaxWidth};
                } else {
                    size = new int[]{itemMaxWidth / 2, itemMaxWidth};
                }
            } else {
                size = new int[]{itemMaxWidth, itemMaxWidth}; //宽高相等，正方形效果
            }
        }
        return size;
    }

    //只按宽高比例选择固定尺寸，不按图片大小缩放
    private int[] getViewSize2(float dwidth, float dheight) {
        // Only which side is longer matters here. Example with itemMaxWidth 300: a 600x100 image
        // and a 200x100 image both give {300, 150}.
        int[] size;
        if (dwidth == 0 || dheight == 0) {
            size = new int[]{itemMaxWidth, itemMaxWidth}; //图片宽或高为0，显示正方形占位图
        } else {
            if (dwidth > dheight) { //图片宽度大于高度
                size = new int[]{itemMaxWidth, itemMaxWidth / 2}; //高度等于宽度的1/2
            } else if (dwidth < dheight) { //与上面类似
                size = new int[]{itemMaxWidth / 2, itemMaxWidth};
            } else {
                size = new int[]{itemMaxWidth, itemMaxWidth}; //宽高相等，正方形效果
            }
        }
        return size;
    }

    /**
     * Receives the album index into the adapter's list and the image index within that album's
     * getFolderData list.
     */
    interface OnGroupClickListener {
        void onGroupClick(View v, int parentPostion, int childPosition);
    }
}
