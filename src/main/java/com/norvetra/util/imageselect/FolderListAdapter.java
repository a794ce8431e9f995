/*
 * Renders the folder list with three kinds of row, chosen from each FolderInfo's FolderFunType: a
 * camera entry, a video recording entry, and an ordinary folder row showing cover, name and item
 * count. getItemViewType maps the type to a code, and onCreateViewHolderNoraml inflates the
 * matching layout. Both special rows share one layout and differ only in icon, text colour and
 * label.
 */
package com.norvetra.util.imageselect;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.ihimee.chs.R;

import java.util.List;

/**
 * 文件夹列表
 */
public class FolderListAdapter extends BaseRecyclerAdapter<FolderInfo> {
    /**
     * Codes returned by getItemViewType; a null FolderFunType, as the video loader leaves it,
     * falls through to ITEM.
     */
    private final int VIDEO = 1, IMAGE = 2, ITEM = 3;

    /**
     * 内容适配器的构造方法，
     *
     * @param context  上下文
     * @param dataList 需要显示的数据源
     */
    public FolderListAdapter(Context context, List<FolderInfo> dataList) {
        super(context, dataList);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolderNoraml(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Any code other than IMAGE or VIDEO gets the folder layout and holder.
        return viewType == IMAGE ? new ImageHolder(inflater.inflate(R.layout.image_folder_category_item, parent, false)) :
                (viewType == VIDEO ? new VideoHolder(inflater.inflate(R.layout.image_folder_category_item, parent, false))
                        : new ImageFolderHolder(inflater.inflate(R.layout.image_folder_item, parent, false)));
    }

    @Override
    public int getItemViewType(int position) {
        return getItemByPosition(position).getFolderFunType() == FolderInfo.FolderFunType.PHOTOGRAPH
                ? IMAGE : getItemByPosition(position).getFolderFunType() == FolderInfo.FolderFunType.RECORD_VIDEO ? VIDEO : ITEM;
    }

    class ImageFolderHolder extends BaseRecyclerViewHolder<FolderInfo> {

        ImageView imageView;
        TextView titleView;
        TextView numberView;

        public ImageFolderHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) findView(R.id.image_preview);
            titleView = (TextView) findView(R.id.folder_name);
            numberView = (TextView) findView(R.id.image_number);
        }

        @Override
        public void setValue(FolderInfo folder) {
            // The cover comes from albumPath, which the loaders set to the folder's first and
            // newest file.
            Glide.with(itemView.getContext()).load(folder.getAlbumPath()).into(imageView);
            titleView.setText(folder.getName());
            // The count appears in brackets, so a folder with 12 files shows (12).
            numberView.setText("(" + folder.getFileList().size() + ")");
        }
    }

    class ImageHolder extends BaseRecyclerViewHolder<FolderInfo> {

        TextView folderNameView;
        ImageView iconView;

        public ImageHolder(View itemView) {
            super(itemView);
            this.folderNameView = (TextView) findView(R.id.folder_name);
            this.iconView = (ImageView) findView(R.id.image_preview);
        }

        @Override
        public void setValue(FolderInfo folderInfo) {
            // The folder's data is ignored; this row always shows the same icon, colour and label.
            iconView.setImageResource(R.drawable.camera_select_icon);
            folderNameView.setTextColor(Color.parseColor("#F9A300"));
            folderNameView.setText(itemView.getContext().getString(com.zalnotra.R.string.photograph));
        }
    }

    class VideoHolder extends BaseRecyclerViewHolder<FolderInfo> {

        TextView folderNameView;
        ImageView iconView;

        public VideoHolder(View itemView) {
            super(itemView);
            folderNameView = (TextView) findView(R.id.folder_name);
            iconView = (ImageView) findView(R.id.image_preview);
        }

        @Override
        public void setValue(FolderInfo folder) {
            // As with the camera row, the content is fixed and does not depend on the folder
            // passed in.
            iconView.setImageResource(R.drawable.video_select_icon);
            folderNameView.setTextColor(Color.parseColor("#01CF97"));
            folderNameView.setText(itemView.getContext().getString(R.string.record_video));
        }

    }
}
