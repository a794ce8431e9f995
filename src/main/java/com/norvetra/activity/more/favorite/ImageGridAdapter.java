package com.norvetra.activity.more.favorite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvetra.util.NorvetraImageLoader;
import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * The images of one album group as grid cells (small image). A tap on a cell reports the cell and
 * its position in the group.
 */
public class ImageGridAdapter extends BaseAdapter {

    private ArrayList<BaseImage> mDatas;
    private OnChildClickListener mOnChildClickListener;

    public ImageGridAdapter(ArrayList<BaseImage> datas, OnChildClickListener clickListener) {
        super();
        mDatas = datas == null ? new ArrayList<BaseImage>() : datas;
        mOnChildClickListener = clickListener;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_album_grid_item, parent, false);
            imageView = (ImageView) convertView.findViewById(R.id.album_image);
            convertView.setTag(imageView);
        } else {
            imageView = (ImageView) convertView.getTag();
        }
        BaseImage image = mDatas.get(position);
        NorvetraImageLoader.getInstance().load(parent.getContext(), image.getSmallImage(), imageView);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnChildClickListener != null) {
                    mOnChildClickListener.onChildClick(v, position);
                }
            }
        });
        return convertView;
    }

    public interface OnChildClickListener {
        void onChildClick(View v, int position);
    }
}
