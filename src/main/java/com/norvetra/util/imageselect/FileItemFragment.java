/*
 * Shows one folder's FileItems in a grid and reports taps through an OnClickMediaListener.
 * getInstance sets the folder, the selection limit and the listener on the new instance, and
 * initAdapter and initTopBar read those fields, so the fragment must be created through
 * getInstance. Tapping a video finishes at once with that item. Tapping an image either finishes
 * at once when the limit is 1 or toggles the item in the adapter's shared check list. The top
 * bar's right button shows the count and delivers the list.
 */
package com.norvetra.util.imageselect;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvetra.base.app.BaseListFragment;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹内图片显示列表
 */
public class FileItemFragment extends BaseListFragment {

    private FolderInfo folderInfo;

    /**
     * The default of 1 makes each image tap finish selection at once.
     */
    private int maxSelectNum = 1;

    private OnClickMediaListener mediaListener;

    private TopBar mTopBar;

    public static FileItemFragment getInstance(FolderInfo item, int selectNum, OnClickMediaListener listener) {
        FileItemFragment mFragment = new FileItemFragment();
        mFragment.folderInfo = item;
        mFragment.maxSelectNum = selectNum;
        mFragment.mediaListener = listener;
        return mFragment;
    }

    @Override
    public boolean canRequestHttoData() {
        return false;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new GridLayoutManager(getActivity(), Helper.dip2px(getActivity(), 1.0F), GridLayoutManager.VERTICAL, false);
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.image_folder_list;
    }

    @Override
    protected void initViewWidget() {
        super.initViewWidget();
        initTopBar();

        // Refresh is disabled, since the list only ever shows the given folder's files.
        refreshLayout.setEnabled(false);
    }

    @Override
    public RecyclerView.ItemDecoration getDecoration() {
        return new SpaceGridItemDecoration(8);
    }

    class SpaceGridItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceGridItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each side gets 8 px, so neighbouring cells sit 16 px apart and outer cells sit 8 px
            // from the edge.
            outRect.left = space;
            outRect.top = space;
            outRect.right = space;
            outRect.bottom = space;
        }
    }

    @Override
    protected BaseRecyclerAdapter initAdapter(List mItemList) {
        // The list argument is ignored; the adapter always shows the folder's own file list.
        return new FileItemAdapter(getActivity(), folderInfo.getFileList());
    }

    /**
     * 初始化TopBar
     */
    private void initTopBar() {
        mTopBar = (TopBar) findViewId(R.id.picture_topbar);
        mTopBar.setTitle(folderInfo.getName());
        //图片的右上角显示已经选择的图片文件数量，只有图片的时候需要显示【确定】按钮
        if (folderInfo.getFileList().get(0).getItemType() == FileItem.ItemType.IMAGE) {
            mTopBar.setRightBtnText(String.format(getString(R.string.album_sure), 0));
        }
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
                FileItemAdapter mAdatper = (FileItemAdapter) adapter;
                // An empty selection shows a toast instead of finishing.
                if (mAdatper.getItemCountByChecked().size() > 0) {
                    mediaListener.selectImageFinish(mAdatper.getItemCountByChecked());
                } else {
                    Helper.toast(getActivity(), getString(R.string.select_image_alert));
                }
            }

            @Override
            public void leftBtnClick() {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
        super.onItemClick(holder, position);
        FileItem mFileItem = (FileItem) adapter.getItemByPosition(position);
        // Dispatch goes by holder class, so any holder that is not an image holder takes the video
        // path.
        if (holder instanceof FileItemAdapter.ViewHolderImage) {
            FileItemAdapter.ViewHolderImage holderImage = (FileItemAdapter.ViewHolderImage) holder;
            onImageItemClick(holderImage, mFileItem);
        } else {
            onVideoItemClick(mFileItem);
        }
    }

    /**
     * 点击视频控件
     *
     * @param mFileItem 附件信息
     */
    private void onVideoItemClick(FileItem mFileItem) {
        mediaListener.selectVideoFinish(mFileItem);
    }

    /**
     * 点击图片控件
     *
     * @param holderImage 图片控件
     * @param mFileItem   文件信息
     */
    private void onImageItemClick(FileItemAdapter.ViewHolderImage holderImage, FileItem mFileItem) {
        FileItemAdapter itemAdapter = (FileItemAdapter) adapter;
        ArrayList<FileItem> checkList = itemAdapter.getItemCountByChecked();
        // 如果最大选择数是一个，则直接返回改图片
        if (maxSelectNum == 1) {
            // The item is added without a duplicate check, and in single-select mode the list goes
            // straight to the listener.
            checkList.add(mFileItem);
            if (mediaListener != null) {
                mediaListener.selectImageFinish(checkList);
            }
        } else {
            // 更改图片选中状态
            if (checkList.contains(mFileItem)) {
                checkList.remove(mFileItem);
                holderImage.mCheckBox.setImageResource(R.drawable.checkbox_normal);
                holderImage.alphaView.setVisibility(View.GONE);
            } else if (checkList.size() == maxSelectNum) {
                Helper.toast(getActivity(), getString(R.string.album_select_limit));
            } else {
                checkList.add(mFileItem);
                holderImage.mCheckBox.setImageResource(R.drawable.checkbox_select);
                holderImage.alphaView.setVisibility(View.VISIBLE);
            }
            // The listener sees every tap, including refused ones, along with the list as it
            // stands after that tap.
            if (mediaListener != null) {
                mediaListener.onClickFileItem(mFileItem, checkList);
            }
        }
        // The counter is refreshed after every image tap, in single-select mode too.
        mTopBar.setRightBtnText(String.format(getString(R.string.album_sure), checkList.size()));
    }
}
