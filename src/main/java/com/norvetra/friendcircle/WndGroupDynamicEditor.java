/*
 * Adds an image grid to the text dynamic editor so a post can carry local pictures, held to 50 by
 * the picker limit and the trims below. The list images holds the chosen paths in order and, while
 * room remains, ends with a "+" entry that the grid shows as the add cell; each method that counts
 * pictures first checks for that trailing entry. Picker and browser results come back through
 * onActivityResult, which rewrites images and rebinds or refreshes the adapter. When the parent
 * publishes, it calls getDynamicItem here to turn the paths into an image item, and giveUpContext
 * to decide whether leaving needs confirmation.
 */
package com.norvetra.friendcircle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.friendcircle.model.DynamicImageAdapter;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.priview.ImageBrowseActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.view.NonScrollableGridView;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class WndGroupDynamicEditor extends WndGroupDynamicTextEditor {

	private NonScrollableGridView imageGridView;
	/**
	 * Selected image paths followed by the "+" marker while fewer than 50 are held; saved and
	 * restored as is, marker included.
	 */
	private ArrayList<String> images;

	// 选择图片
	private static final int SELETE_PHOTO_FRIST = 10;
	/**
	 * Request codes: 10 is the automatic first pick, whose cancel closes the editor; 11 is a pick
	 * from the "+" cell; 12 is the image browser.
	 */
	private static final int SELETE_PHOTO = 11;
	// 编辑图片
	private static final int EDIT_PHOTO = 12;

	private DynamicImageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stub lives in the layout set by the parent's onCreate, so it can only be found after
		// the super call.
		ViewStub stub = (ViewStub) findViewById(R.id.image_create_layout);
		stub.inflate();
		imageGridView = (NonScrollableGridView) findViewById(R.id.dynamic_image_gridview);
		imageGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		if (savedInstanceState == null) {
			// A fresh start begins with just the marker, so the grid shows only the add cell.
			images = new ArrayList<String>();
			images.add("+");// 加号
		} else {
			images = savedInstanceState.getStringArrayList("images");
		}

		initGridView();
		addListener();
		if (savedInstanceState == null) {
			// Only on a fresh start is the picker opened at once; after recreation the restored
			// list is kept.
			selectPhoto(SELETE_PHOTO_FRIST);
		}
	}

	// 初始化控件
	private void initGridView() {
		// A new adapter is built on the current list each time, which is how picker results reach
		// the grid.
		mAdapter = new DynamicImageAdapter(images);
		imageGridView.setAdapter(mAdapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("images", images);
	}

	// 选择图片
	private void selectPhoto(int requestCode) {
		Intent intent = new Intent();
		// 限制最大张数
		intent.putExtra("MaxNumber", 50);
		intent.setClass(this, SelectPhotoActivity.class);
		startActivityForResult(intent, requestCode);
	}

	private void selectPhotoFinish(int requestCode, int resultCode, Intent data) {
		// Cancelling the first, automatic pick closes the editor with RESULT_CANCELED; cancelling
		// a later pick leaves the list unchanged.
		if (resultCode == RESULT_CANCELED && requestCode == SELETE_PHOTO_FRIST) {
			clearResult();
		}else if (resultCode == RESULT_OK) { // 选择图片
			ArrayList<FileItem> mFileList = data.getParcelableArrayListExtra("select_images");
			ArrayList<String> selectImages = new ArrayList<String>(mFileList.size());
			for (FileItem fileItem : mFileList) {
				selectImages.add(fileItem.getPath());
			}
			// Inserting at size minus one keeps the marker last. Example: [a, +] plus [b, c] gives
			// [a, b, c, +].
			images.addAll(images.size() - 1, selectImages);
			// Past 50 entries the last one, the marker, is removed: 50 new paths after [+] give 51
			// entries, trimmed to 50 pictures with no add cell.
			if (images.size() > 50) {
				images.remove(images.size() - 1);
			}
			initGridView();
		}
	}

	// 编辑图片
	private void editPhoto(int position) {
		int imageSize;
		// The marker is absent when the grid is full, so the picture count depends on whether the
		// last entry is "+".
		if (images.get(images.size() - 1).equals("+")) {
			imageSize = images.size() - 1;
		} else {
			imageSize = images.size();
		}

		ArrayList<BaseImage> imageList = new ArrayList<BaseImage>();
		// 组装部分
		for (int i = 0; i < imageSize; i++) {
			BaseImage mImage = new BaseImage();
			mImage.setSmallImage(images.get(i));
			mImage.setBigImage(images.get(i));
			imageList.add(mImage);
		}

		Intent intent = new Intent(this, ImageBrowseActivity.class);
		intent.putParcelableArrayListExtra("PhotoList", imageList);
		// The marker never sits before a picture, so the grid position equals the index in the
		// browser list.
		intent.putExtra("position", position);
		startActivityForResult(intent, EDIT_PHOTO);
	}

	private void editPhotoFinish(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			ArrayList<BaseImage> imageList = data.getParcelableArrayListExtra("PhotoList");
			// The browser's returned list replaces the whole set, so deletions made there take
			// effect; the small image path becomes the stored path.
			images.clear();
			for (int i = 0; i < imageList.size(); i++) {
				images.add(imageList.get(i).getSmallImage());
			}
			// The marker goes back only while under 50, matching the limit used on selection.
			if (images.size() < 50) {
				images.add("+");// 加号
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private void addListener() {
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						if (images.get(position).equals("+")) {
							// 加号
							int maxPhotoNum = 50 - (images.size() - 1);
							Intent intent = new Intent(WndGroupDynamicEditor.this,
									SelectPhotoActivity.class);
							intent.putExtra("MaxNumber", maxPhotoNum);
							startActivityForResult(intent, SELETE_PHOTO);
						} else {
							editPhoto(position);
						}
					}
				});
	}

	private void clearResult() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELETE_PHOTO_FRIST:
		case SELETE_PHOTO:
			selectPhotoFinish(requestCode, resultCode, data);
			break;
		case EDIT_PHOTO:
			editPhotoFinish(resultCode, data);
			break;
		}
	}

	@Override
	protected DynamicItem getDynamicItem() {
		DynamicItem mDynamicItem = null;
		int plusPosition = images.size() - 1;
		// Only the marker means no picture: warn and return null, which makes the parent stop
		// publishing.
		if (images.get(plusPosition).equals("+") && images.size() == 1) {
			Helper.toast(this, getString(R.string.select_image_alert));
		} else {
			// 图片已满时末尾没有加号
			int imageCount = images.get(plusPosition).equals("+") ? plusPosition : images.size();
			// Each path fills both small and large image, since both point at the same local file.
			ArrayList<BaseImage> imagesURL = new ArrayList<BaseImage>();
			for (int i = 0; i < imageCount; i++) {
				BaseImage tempImage = new BaseImage();
				tempImage.setSmallImage(images.get(i));
				tempImage.setBigImage(images.get(i));
				imagesURL.add(tempImage);
			}

			mDynamicItem = new DynamicItem();
			mDynamicItem.setType(DynamicType.IMAGE.value);
			mDynamicItem.setImagesURL(imagesURL);

			// 单张时需要设置大小
			if (imagesURL.size() == 1) {
				// For a single picture the pixel size is stored; inJustDecodeBounds reads only the
				// header into outWidth and outHeight without loading pixels.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true; // 直接获取尺寸
				Bitmap mBitmap = BitmapFactory.decodeFile(imagesURL.get(0).getBigImage(), options);
				imagesURL.get(0).setWidth(options.outWidth);
				imagesURL.get(0).setHeight(options.outHeight);
				if (mBitmap != null) {
					mBitmap.recycle();
				}
			}
		}
		return mDynamicItem;
	}

	@Override
	protected boolean giveUpContext() {
		// Two or more entries means at least one picture, or a full grid, so leaving asks for
		// confirmation even with no text.
		return super.giveUpContext() || images.size() >= 2;
	}

	@Override
	protected DynamicType getDynamicType() {
		return DynamicType.IMAGE;
	}
}
