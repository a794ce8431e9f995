/*
 * Browses chat images with the base position/total title; a tap leaves the screen and a long press
 * offers a save dialog.
 */
package com.norvetra.priview;

import android.view.View;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

/**
 * 展示，聊天图片列表
 * 显示title:当前位置/总数
 */
public class ChatBrowseActivity extends BaseBrowseActivity {

    @Override
    protected void onImageLongClick(int currentPosition) {
        super.onImageLongClick(currentPosition);
        DialogUtil.showSimpleDialog(this, getString(R.string.image_opt_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the index captured at long-press time, not the page shown when the dialog
                // is answered.
                BaseImage mBaseImage = photoList.get(currentPosition);
                Helper.savePhoto(ChatBrowseActivity.this, mBaseImage.getBigImage());
            }
        });
    }

    @Override
    protected void onImageClick(int currentPosition) {
        super.onImageClick(currentPosition);
        onBackPressed();
    }
}
