/*
 * Shows album or favorite images in the shared pager and titles each page with its creation time
 * instead of a position count. It adds a bottom bar with delete and save buttons. Deleting asks
 * for confirmation, then sends a request with the image id. On a validated reply it posts a
 * DeleteFavoritesEvent, drops the image from the list the adapter shares, and either refreshes the
 * pager or leaves. Leaving through onBackPressed hands the current list back as the activity
 * result, so the caller can see removals.
 */
package com.norvetra.priview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.base.model.BaseModel;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.event.DeleteFavoritesEvent;
import com.norvetra.util.DateFormat;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 展示，我的相册, 收藏图片列表
 * 显示title:时间
 */
public class AlbumBrowseActivity extends BaseBrowseActivity {

    Button saveToLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bar is added after super.onCreate because that is where bottomLayout is found; the
        // listeners below look up their buttons inside it.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_image_preview,null);
        bottomLayout.addView(view);
        initViewListener();
    }

    private void initViewListener(){
        // The layout's album button is reused as the delete button by relabelling it.
        Button deleteBtn = (Button)bottomLayout.findViewById(R.id.save_to_album_btn);
        deleteBtn.setText(R.string.delete);
        saveToLocal = (Button)bottomLayout.findViewById(R.id.save_local_image_btn);

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        saveToLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the big-image source of whichever page is showing at the moment of the
                // click.
                int index = mViewPager.getCurrentItem();
                BaseImage mBaseImage = photoList.get(index);
                Helper.savePhoto(AlbumBrowseActivity.this, mBaseImage.getBigImage());
            }
        });
    }

    @Override
    protected void firstTimeTitle(int currentPosition) {
        BaseImage mBaseImage = photoList.get(currentPosition);
        // Title is the image's creation time in the preview pattern, replacing the base class's
        // position/total text.
        String time = DateFormat.formatPreviewTime(getString(R.string.time_format_preview),mBaseImage.getCreateTime());
        mTopBar.setTitle(time);
    }

    @Override
    protected void onImageClick(int currentPosition) {
        super.onImageClick(currentPosition);
        onBackPressed();
    }

    @Override
    protected void onImagePageSelected(int currentItem) {
        // The base page listener has already written position/total before calling this hook, so
        // the time title overwrites it on every page change.
        firstTimeTitle(currentItem);
    }

    private void showDeleteDialog(){
        DialogUtil.showSureDialog(this, getString(R.string.delete_alert), new DialogUtil.AlertDialogListener() {
            @Override
            public void onSureClick() {
                requestDeleteImage();
            }

            @Override
            public void onClearClick() {

            }
        });
    }

    private void requestDeleteImage(){
        // The id sent is that of the page showing when the user confirmed.
        int index = mViewPager.getCurrentItem();
        BaseImage mBaseImage = photoList.get(index);
        int id = mBaseImage.getId();
        // The progress dialog opened here is closed in onFinish below.
        showCustomDialog(getString(R.string.delete_loading));
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        params.put("Id",""+id);
        IhimeeClient.get(this, "https://api.example/api/deletePicture.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                deleteImageHttpSuccess(jsonObject);
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                // On failure the list is left untouched and the server's error text is shown.
                Helper.toast(AlbumBrowseActivity.this, errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                removeCustomDialog();
            }
        });
    }

    private void deleteImageHttpSuccess(JSONObject response){
        BaseModel baseModel = ParseJSON.baseValidate(response);
        // Nothing changes locally unless the reply passes ParseJSON validation.
        if(ParseJSON.baseModel(this, baseModel)){
            int index = mViewPager.getCurrentItem();
            BaseImage mBaseImage = photoList.get(index);
            int id = mBaseImage.getId();
            // Other screens are told the id before the image leaves this list.
            deleteImageAction(id);

            // photoList is the same list object handed to the adapter, so removing it here shrinks
            // the page count.
            photoList.remove(index);
            if(photoList.size()==0){
                // An emptied list leaves the screen at once, returning the empty list.
                onBackPressed();
            }else{
                // The adapter reports POSITION_NONE for every page, so this rebuilds all pages
                // rather than keeping the removed one.
                mAdapter.notifyDataSetChanged();
                index = mViewPager.getCurrentItem();
                // The title is recomputed from whatever page the pager shows after the rebuild.
                firstTimeTitle(index);
            }
            Helper.toast(this, getString(R.string.delete_success));
        }
    }

    private void deleteImageAction(int id){
        EventBus.getDefault().post(new DeleteFavoritesEvent(id));
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The caller receives the possibly shortened list under PHOTO_LIST with RESULT_OK.
        intent.putParcelableArrayListExtra(PHOTO_LIST,photoList);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }
}
