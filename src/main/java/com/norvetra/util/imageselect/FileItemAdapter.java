/*
 * Binds FileItems to a grid, using an image cell with a selection overlay or a video cell with a
 * formatted duration. The image holder only reads the adapter's check list to draw the checked
 * state. FileItemFragment gets the same list through getItemCountByChecked and changes it on
 * clicks, so both share one selection.
 */
package com.norvetra.util.imageselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.List;

public class FileItemAdapter extends BaseRecyclerAdapter<FileItem> {

    private Context context;
    /**
     * View type codes; any item that is not VIDEO uses the image cell.
     */
    private final int IMAGE = 1, VIDEO = 2;
    /**
     * Returned by reference from getItemCountByChecked, so additions and removals made by callers
     * change what setValue draws on the next bind.
     */
    private ArrayList<FileItem> checkList;

    /**
     * 内容适配器的构造方法，
     *
     * @param context  上下文
     * @param dataList 需要显示的数据源
     */
    public FileItemAdapter(Context context, List<FileItem> dataList) {
        super(context, dataList);
        this.context = context;
        checkList = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        FileItem mFileItem = getItemByPosition(position);
        return mFileItem.getItemType() == FileItem.ItemType.VIDEO ? VIDEO : IMAGE;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolderNoraml(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return viewType == VIDEO ? new ViewHolderVideo(inflater.inflate(R.layout.video_select_grid_item, parent, false)) : new ViewHolderImage(inflater.inflate(R.layout.image_select_grid_item, parent, false));
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes if the list is reordered.
        return position;
    }

    public ArrayList<FileItem> getItemCountByChecked() {
        return checkList;
    }

    class ViewHolderImage extends BaseRecyclerViewHolder<FileItem> {

        ImageView imageView;
        ImageView mCheckBox;
        View alphaView;

        public ViewHolderImage(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            mCheckBox = (ImageView) itemView.findViewById(R.id.checkBox1);
            alphaView = itemView.findViewById(R.id.alpha_view);
        }

        @Override
        public void setValue(FileItem mFileItem) {
            Glide.with(context).load(mFileItem.getThumbnailPath()).into(imageView);
            // The lookup uses FileItem equality, so a recycled cell shows the current checked
            // state each time it is bound.
            if (checkList.contains(mFileItem)) {
                alphaView.setVisibility(View.VISIBLE);
                mCheckBox.setImageResource(R.drawable.checkbox_select);
            } else {
                mCheckBox.setImageResource(R.drawable.checkbox_normal);
                alphaView.setVisibility(View.GONE);
            }
        }
    }

    class ViewHolderVideo extends BaseRecyclerViewHolder<FileItem> {

        ImageView imageView;
        TextView durationView;

        public ViewHolderVideo(View itemView) {
            super(itemView);
            this.imageView = (ImageView) findView(R.id.imageView);
            durationView = (TextView) findView(R.id.duration_view);
        }

        @Override
        public void setValue(FileItem mFileItem) {
            Glide.with(context).load(mFileItem.getThumbnailPath()).into(imageView);
            durationView.setText(changeDuration(mFileItem.getDuration()));
        }
    }

    /**
     * Input is in milliseconds; for example, 3725000 becomes 3725 s, giving h=1,
     * m=(3725-3600)/60=2 and s=5, so the result is 01:02:05.
     */
    private String changeDuration(int duration) {
        duration = duration / 1000;
        int h = duration / 60 / 60;
        int m = (duration - h * 60 * 60) / 60;
        int s = duration - (h * 60 * 60) - (m * 60);
        return changeLength(h) + ":" + changeLength(m) + ":" + changeLength(s);
    }

    private String changeLength(int lengthSize) {
        // Pads to two digits only; a value of 100 or more prints in full.
        return lengthSize < 10 ? "0" + lengthSize : "" + lengthSize;
    }
}
