/*
 * Lists local image or video folders for picking, loaded by a media loader rather than from the
 * network. initMainData restores the mode and the listener, then starts an image or video loader
 * that reports through loaderSuccess. That callback rebuilds the list with a capture entry first.
 * A tapped row, whether the capture entry or a folder, is passed to the OnClickFolderListener.
 */
package com.norvetra.util.imageselect;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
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

public class FolderListFragment extends BaseListFragment<FolderInfo> implements ICourseLoaderListener {

    private static final String KEY_SELECT_TYPE = "select_type";

    private OnClickFolderListener mOnClickFolderListener;

    private int selectType = SelectType.IMAGE.value;

    private LoaderManager.LoaderCallbacks mCourseLoader = null;

    private FolderInfo.FolderFunType folderFunType;

    /**
     * The type and listener are set on the fields for immediate use. The type is also put in the
     * arguments because only the arguments survive fragment re-creation, after which initMainData
     * restores it and looks up the listener again.
     */
    public static FolderListFragment getInstance(int type, OnClickFolderListener l) {
        FolderListFragment fragment = new FolderListFragment();
        fragment.selectType = type;
        Bundle args = new Bundle();
        args.putInt(KEY_SELECT_TYPE, type);
        fragment.setArguments(args);
        fragment.mOnClickFolderListener = l;
        return fragment;
    }

    @Override
    public boolean canRequestHttoData() {
        return false;// 不需要从网络请求数据
    }

    @Override
    protected BaseRecyclerAdapter initAdapter(List<FolderInfo> mItemList) {
        return new FolderListAdapter(getActivity(), mItemList);
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.image_folder_list;
    }

    @Override
    protected void initViewWidget() {
        super.initViewWidget();

        initTopBar();

        // Pull-to-refresh is off because the rows come from the local loader started in
        // initMainData, not from a refresh.
        refreshLayout.setEnabled(false);
    }

    @Override
    protected void initMainData() {
        super.initMainData();

        if (getArguments() != null) {
            selectType = getArguments().getInt(KEY_SELECT_TYPE, selectType);
        }
        // After re-creation the listener field is null, so the parent fragment is tried before the
        // activity.
        if (mOnClickFolderListener == null) {
            if (getParentFragment() instanceof OnClickFolderListener) {
                mOnClickFolderListener = (OnClickFolderListener) getParentFragment();
            } else if (getActivity() instanceof OnClickFolderListener) {
                mOnClickFolderListener = (OnClickFolderListener) getActivity();
            }
        }

        // The type picks both the loader and the kind of capture entry that loaderSuccess puts
        // first in the list.
        if (selectType == SelectType.IMAGE.value) {
            folderFunType = FolderInfo.FolderFunType.PHOTOGRAPH;
            mCourseLoader = new CourseLoaderImage(getActivity(), this);
        } else {
            folderFunType = FolderInfo.FolderFunType.RECORD_VIDEO;
            mCourseLoader = new CourseLoaderVideo(getActivity(), this);
        }
        // The loader id is 0, and initLoader reuses a loader that already exists for this id
        // instead of starting a new one.
        getLoaderManager().initLoader(0, null, mCourseLoader);
    }

    @Override
    public RecyclerView.ItemDecoration getDecoration() {
        return new SpaceItemDecoration(Helper.dip2px(getActivity(), 1));
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return super.getLayoutManager();
    }

    /**
     * Adds a gap under each row (1dp, from getDecoration) with no side or top offset.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
        }
    }

    private void initTopBar() {

        TopBar mTopBar = (TopBar) findViewId(R.id.picture_topbar);
        mTopBar.setTitle(getString(R.string.select_album));
        mTopBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {

            }

            @Override
            public void leftBtnClick() {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
        super.onItemClick(viewHolder, position);
        if (mOnClickFolderListener != null) {
            // Position 0 is the capture entry, so the listener can start the camera rather than
            // open a folder.
            mOnClickFolderListener.onClickFolder(adapter.getItemByPosition(position));
        }
    }

    @Override
    public void loaderSuccess(ArrayList<FolderInfo> folderList) {
        // The list is rebuilt on each load: it is cleared, then one entry with an empty name and
        // folderFunType goes first, then the loaded folders. For images, three folders give four
        // rows, the first being PHOTOGRAPH.
        adapter.clear();
        FolderInfo item = new FolderInfo("");
        item.setFolderFunType(folderFunType);
        adapter.addItem(item);
        adapter.addAll(folderList);
    }

}
