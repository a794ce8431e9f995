/*
 * Browses feed images with a bottom bar that saves the current image either to the album through a
 * server request or to local storage. The bar is shown, and the album button enabled, only for
 * images with a positive id. That check reruns on each scroll change in the pager's view tree, so
 * it follows the page in view.
 */
package com.norvetra.priview;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.base.model.BaseModel;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

import org.json.JSONObject;

/**
 * 展示，动态图片列表
 * 显示title:当前位置/总数
 */
public class DynamicBrowseActivity extends BaseBrowseActivity {
    private Button saveToAlbum;
    private Button saveToLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bar is added after super.onCreate, because that is where bottomLayout is found.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_image_preview, null);
        bottomLayout.addView(view);
        initViewListener();
        // Sets the bar for the starting page before any scrolling happens.
        initSaveAlbumState();
        mViewPager.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                initSaveAlbumState();
            }
        });
    }

    private void initViewListener() {
        saveToAlbum = (Button) bottomLayout.findViewById(R.id.save_to_album_btn);
        saveToLocal = (Button) bottomLayout.findViewById(R.id.save_local_image_btn);
        saveToAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album request uses the image on screen at click time.
                int index = mViewPager.getCurrentItem();
                BaseImage mBaseImage = photoList.get(index);
                requestSaveToAlbum(mBaseImage);
            }
        });
        saveToLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = mViewPager.getCurrentItem();
                BaseImage mBaseImage = photoList.get(index);
                Helper.savePhoto(DynamicBrowseActivity.this, mBaseImage.getBigImage());
            }
        });
    }

    @Override
    protected void onImageClick(int currentPosition) {
        super.onImageClick(currentPosition);
        onBackPressed();
    }

    //    保存到相册按钮状态
    private void initSaveAlbumState() {
        // Evaluated for the page shown at start and again whenever the pager scrolls.
        int index = mViewPager.getCurrentItem();
        BaseImage mBaseImage = photoList.get(index);
        // An image with id 0 hides the whole bar, so the local save button disappears too; an
        // image with id 12 shows the bar with a white, enabled album button.
        if (mBaseImage.getId() <= 0) {
            saveToAlbum.setTextColor(Color.GRAY);
            saveToAlbum.setEnabled(false);
            bottomLayout.setVisibility(View.GONE);
        } else {
            saveToAlbum.setTextColor(Color.WHITE);
            saveToAlbum.setEnabled(true);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void requestSaveToAlbum(BaseImage mBaseImage) {
        // The progress dialog opened here is closed in onFinish below.
        showCustomDialog(getString(R.string.favoritesing_str));
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        // Only the image id is sent, along with the value from getKey.
        params.put("Id", "" + mBaseImage.getId());
        IhimeeClient.get(this, "https://api.example/api/savePicture.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                saveToAlbumHttpSuccess(jsonObject);
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                // Failure shows the server's error text and changes nothing.
                Helper.toast(DynamicBrowseActivity.this, errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                removeCustomDialog();
            }
        });
    }

    private void saveToAlbumHttpSuccess(JSONObject response) {
        BaseModel baseModel = ParseJSON.baseValidate(response);
        // The success toast appears only when the reply passes ParseJSON validation; nothing local
        // changes.
        if (ParseJSON.baseModel(this, baseModel)) {
            Helper.toast(this, getString(R.string.favorites_success_str));
        }
    }
}
