/*
 * Browses a list of sticker images and lets the user delete pages locally with no server call,
 * returning the edited list to the caller on leaving.
 */
package com.norvetra.priview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvetra.util.DialogUtil;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

/**
 * 展示，表情列表（表情列表，收藏表情，我发布的表情）
 * 显示title:当前位置/总数
 */
public class ImageBrowseActivity extends BaseBrowseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTopBar.setRightBtnText(R.string.delete);
        // Sets a new top-bar listener after the base class has set one, so the right button
        // deletes and the left one still goes back.
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
                showDeleteDialog();
            }

            @Override
            public void leftBtnClick() {
                onBackPressed();
            }
        });
    }

    private void showDeleteDialog() {
        DialogUtil.showSureDialog(this, getString(R.string.delete_alert), new DialogUtil.AlertDialogListener() {
            @Override
            public void onSureClick() {
                int index = mViewPager.getCurrentItem();
                // Removes the image from the list the adapter shares; if it was the last one, the
                // list is empty and the screen leaves at once.
                photoList.remove(index);
                if (photoList.size() == 0) {
                    onBackPressed();
                } else {
                    // Rebuilds all pages, then titles the screen from the page the pager now
                    // shows.
                    mAdapter.notifyDataSetChanged();
                    index = mViewPager.getCurrentItem();
                    mTopBar.setTitle((index + 1) + "/" + photoList.size());
                }
            }

            @Override
            public void onClearClick() {

            }
        });
    }

    @Override
    protected void onImageLongClick(int currentPosition) {

    }

    @Override
    protected void onImageClick(int currentPosition) {
        super.onImageClick(currentPosition);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The caller gets the list minus any deleted images under PHOTO_LIST.
        intent.putParcelableArrayListExtra(PHOTO_LIST, photoList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
