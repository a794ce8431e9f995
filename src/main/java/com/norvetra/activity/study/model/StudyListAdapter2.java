/*
 * Feeds a list of StudyItem objects into a RecyclerView through BaseRecyclerAdapter, using three
 * row kinds chosen from each item's numeric file type. CLASS items get a class row, CATEGORY items
 * get a category row, and all other items get the study_item row. getNormalViewType picks the
 * kind, onCreateViewHolderNoraml builds the matching holder, and that holder's setValue fills the
 * row. The study_item row also listens to ItemDownloadManager. It tags its state view with the
 * item's download tag and acts only on callbacks whose tag matches, so a recycled row ignores
 * events for an item it no longer shows.
 */
package com.norvetra.activity.study.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvetra.activity.study.download.IItemDownload;
import com.norvetra.activity.study.download.IItemDownloadListener;
import com.norvetra.activity.study.download.ItemDownloadManager;
import com.norvetra.util.Helper;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.ihimee.chs.R;

import java.util.List;

/**
 * 课程列表数据适配器
 */
public class StudyListAdapter2 extends BaseRecyclerAdapter<StudyItem> {

    /**
     * These two codes must differ from any value super.getNormalViewType returns. If super
     * returned 1 or 2, ordinary items would be given a class or category row.
     */
    private static final int TITLE_TYPE = 1;
    private static final int CATEGORY_TYPE = 2;
    /**
     * The background drawable applied to every row of every kind; the three-argument constructor
     * replaces the default.
     */
    private int itemSelector = R.drawable.list_selector;

    public StudyListAdapter2(Context context, List<StudyItem> dataList) {
        super(context, dataList);
    }

    public StudyListAdapter2(Context context, List<StudyItem> dataList, int itemSelector) {
        super(context, dataList);
        this.itemSelector = itemSelector;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolderNoraml(LayoutInflater inflater, ViewGroup parent, int viewType) {
        BaseRecyclerViewHolder baseRecyclerViewHolder;
        if (viewType == TITLE_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.study_item_class, parent, false);
            view.setBackgroundResource(itemSelector);
            baseRecyclerViewHolder = new ClassHolder(view);
        } else if (viewType == CATEGORY_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.study_item_category, parent, false);
            view.setBackgroundResource(itemSelector);
            baseRecyclerViewHolder = new CategoryHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.study_item, parent, false);
            view.setBackgroundResource(itemSelector);
            baseRecyclerViewHolder = new TitleHolder(view);
        }
        return baseRecyclerViewHolder;
    }


    @Override
    public int getNormalViewType(int position) {
        // Compares the raw int file type with the enum codes. For example, 5 (CLASS) gives
        // TITLE_TYPE, 2 (CATEGORY) gives CATEGORY_TYPE, and 0 (VIDEO) falls through to the base
        // type.
        int fileType = getItemByPosition(position).getFileType();
        return fileType == StudyItemType.CLASS.value ? TITLE_TYPE : (fileType == StudyItemType.CATEGORY.value ? CATEGORY_TYPE : super.getNormalViewType(position));
    }

    /**
     * Binds ordinary items and receives download callbacks for the item it currently shows.
     */
    class TitleHolder extends BaseRecyclerViewHolder<StudyItem> implements IItemDownloadListener {
        SimpleDraweeView icon;
        TextView title, stateView, durationView;
        ImageView newView, typeView;
        CircleProgressBar progressBar;
        /**
         * The last item bound; the callbacks write their progress into it.
         */
        private StudyItem mStudyItem;

        public TitleHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) findView(R.id.icon_imageview);
            title = (TextView) findView(R.id.title_view);
            stateView = (TextView) findView(R.id.state_view);
            durationView = (TextView) findView(R.id.duration_view);
            newView = (ImageView) findView(R.id.new_imageview);
            typeView = (ImageView) findView(R.id.type_view);
            progressBar = (CircleProgressBar) findView(R.id.download_progress);
        }

        @Override
        public void setValue(final StudyItem item) {
            mStudyItem = item;
            // With no image URL the icon is cleared, so a reused view does not keep the image it
            // showed before.
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                Uri uri = Uri.parse(item.getImageUrl());
                icon.setImageURI(uri);
            } else {
                icon.setImageURI((Uri) null);
            }
            // trim is called on the title, so a null title would throw.
            title.setText(item.getTitle().trim());
            // A newCount of 0 or less hides the badge; for example, 0 hides it and 3 shows it.
            if (item.getNewCount() <= 0) {
                newView.setVisibility(View.GONE);
            } else {
                newView.setVisibility(View.VISIBLE);
            }
            StudyItemType fileType = item.getFileType2();
            if (fileType == StudyItemType.AUDIO) {
                typeView.setImageResource(R.drawable.music_icon);
            } else if (fileType == StudyItemType.VIDEO) {
                typeView.setImageResource(R.drawable.video_icon);
            } else if (fileType == StudyItemType.WEBPAGE || fileType == StudyItemType.HOMEWORK) {
                typeView.setImageResource(R.drawable.webpage_icon);
            } else if (fileType == StudyItemType.PICTURE_BOOK) {
                typeView.setImageResource(R.drawable.interactive_icon);
            } else if (fileType == StudyItemType.WORD) {
                typeView.setImageResource(R.drawable.webpage_icon);
            } else {
                typeView.setImageResource(R.drawable.webpage_icon);
                title.setText(R.string.unknow_type);
            }

            // Everything is reset before the per-type branches. The tag must be nulled because the
            // callbacks match on it, and a stale tag would let another item's download drive this
            // row.
            stateView.setText("");
            stateView.setTag(null);
            durationView.setText("");
            progressBar.setVisibility(View.GONE);
            // Homework rows show the creation time in the duration slot and drop any long-click
            // listener left over from a previous binding.
            if (fileType == StudyItemType.HOMEWORK) {
                durationView.setText(item.getCreateTime());
                itemView.setOnLongClickListener(null);
            } else if (fileType == StudyItemType.WORD || fileType == StudyItemType.PICTURE_BOOK
                    || fileType == StudyItemType.VIDEO || fileType == StudyItemType.AUDIO) {
                IItemDownload.DownloadState downloadState = ItemDownloadManager.getInstance().getStudyItemState(item);
                // The callbacks below act only when their tagUrl equals this string, which ties
                // the row to this item's download.
                String tagURL = ItemDownloadManager.getInstance().getItemTAG(item);
                stateView.setTag(tagURL);
                if (downloadState == IItemDownload.DownloadState.EXISTS) {
                    stateView.setText(R.string.cacheed);
                } else if (downloadState == IItemDownload.DownloadState.DOWNLOADING) {
                    // Progress starts at 0 until the first onProgress arrives. Registering this
                    // holder with ItemDownloadManager is what routes the callbacks here.
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    stateView.setText("");
                    ItemDownloadManager.getInstance().register(item, this);
                } else if (downloadState == IItemDownload.DownloadState.UN_DOWNLOAD) {
                    stateView.setText("");
                }
            }

        }

        @Override
        public void onStart(String tagUrl) {
            // tagUrl must be non-null. A null tag on the view makes equals return false, so rows
            // that are not downloadable ignore every callback.
            if (tagUrl.equals(stateView.getTag())) {
                mStudyItem.setProgress(0);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(String tagUrl, String errorInfo) {
            if (tagUrl.equals(stateView.getTag())) {
                stateView.setText("");
                mStudyItem.setProgress(0);
                progressBar.setVisibility(View.GONE);
                // The toast shows the item title followed by the literal text download_failure.
                Helper.toast(stateView.getContext(), mStudyItem.getTitle() + ", " + "download_failure");
            }
        }

        @Override
        public void onSuccess(String tagUrl) {
            if (tagUrl.equals(stateView.getTag())) {
                stateView.setText(R.string.cacheed);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onProgress(String tagUrl, float progress) {
            if (tagUrl.equals(stateView.getTag())) {
                // The progress fraction is scaled to a whole percent by truncation; for example,
                // 0.456 becomes 45.
                int tpro = (int) (progress * 100);
                progressBar.setProgress(tpro);
                mStudyItem.setProgress(tpro);
            }
        }

        @Override
        public void onCancel(String tagUrl) {
            // A cancel clears both the bar and the item's stored progress and hides the bar.
            if (tagUrl.equals(stateView.getTag())) {
                progressBar.setProgress(0);
                mStudyItem.setProgress(0);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds category rows, which show an image, a title, a new badge and a description.
     */
    class CategoryHolder extends BaseRecyclerViewHolder<StudyItem> {
        SimpleDraweeView icon;
        TextView title, descView;
        ImageView newType;

        public CategoryHolder(View convertView) {
            super(convertView);
            icon = (SimpleDraweeView) findView(R.id.icon_view);
            title = (TextView) findView(R.id.title_view);
            newType = (ImageView) findView(R.id.new_view);
            descView = (TextView) findView(R.id.desc_view);
        }

        @Override
        public void setValue(StudyItem item) {
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                Uri uri = Uri.parse(item.getImageUrl());
                icon.setImageURI(uri);
            } else {
                icon.setImageURI((Uri) null);
            }
            title.setText(item.getTitle().trim());
            if (item.getNewCount() <= 0) {
                newType.setVisibility(View.GONE);
            } else {
                newType.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(item.getDesc())) {
                // A null or empty description is replaced with "" on the item itself, so binding
                // changes the item.
                item.setDesc("");
            }
            descView.setText(item.getDesc());
        }

    }

    /**
     * Binds class rows, which show only an image, a title and a new badge.
     */
    class ClassHolder extends BaseRecyclerViewHolder<StudyItem> {
        SimpleDraweeView icon;
        TextView title;
        ImageView newType;

        public ClassHolder(View convertView) {
            super(convertView);
            icon = (SimpleDraweeView) findView(R.id.icon_view);
            title = (TextView) findView(R.id.title_view);
            newType = (ImageView) findView(R.id.new_view);
        }

        @Override
        public void setValue(StudyItem item) {
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                Uri uri = Uri.parse(item.getImageUrl());
                icon.setImageURI(uri);
            } else {
                icon.setImageURI((Uri) null);
            }
            title.setText(item.getTitle().trim());
            if (item.getNewCount() <= 0) {
                newType.setVisibility(View.GONE);
            } else {
                newType.setVisibility(View.VISIBLE);
            }
        }

    }
}
