/*
 * Renders an outgoing video message in a row pushed to the right. From left to right the row holds
 * a progress text, the state icon, the progress bar, the thumbnail with its play overlay, and the
 * avatar. initBelowLayout builds the views once. Each bind through setDetailsInfo resets the
 * thumbnail, cancels the earlier Glide request held in thumbTarget, loads the item's small image,
 * and wires the overlay's click and long press to the ChatCallBack. setProgressText lets outside
 * code show progress text beside the thumbnail between binds.
 */
package com.norvetra.chat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

@SuppressLint("ViewConstructor")
public class ChatVideoRightView extends ChatItemView {
	private FrameLayout photoLayout;
	private ImageView photoImg;
	private ImageView videoShade;
	private TextView progressView;
	private SimpleTarget<Drawable> thumbTarget;

	public ChatVideoRightView(Context context) {
		super(context);
	}

	public ChatVideoRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void initBelowLayout() {
		// The cast assumes the inherited layout already carries LinearLayout params. Setting right
		// gravity on them is what aligns the whole message to the right edge.
		LinearLayout.LayoutParams layoutFromParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
		layoutFromParams.gravity = Gravity.RIGHT;
		initPhotoLayout();
		initProgressView();
		layout.addView(progressView);
		layout.addView(stateImg);
		layout.addView(progressBar);
		layout.addView(photoLayout);
		layout.addView(avatar);
	}

	private void initPhotoLayout() {
		photoLayout = new FrameLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		photoLayout.setBackgroundResource(R.drawable.chatto_photo_bg_normal);
		photoLayout.setLayoutParams(params);
		initPhotoImg();
	}

	private void initProgressView() {
		progressView = new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The margin is 5 raw pixels, not converted from dp, so how large it looks depends on
		// screen density.
		params.rightMargin = 5;
		params.gravity = Gravity.CENTER;
		progressView.setLayoutParams(params);
		progressView.setTextColor(Color.BLACK);
		progressView.setTextSize(16);
	}

	/**
	 * 初始化图片
     */
	private void initPhotoImg() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Uses the same square as the incoming view, three eighths of the screen width. For
		// example, 720 px gives about 270 px, with about 90 px of padding around the play icon.
		int width = (int) (getResources().getDisplayMetrics().widthPixels / 2.66666667f);
		int pad = width / 3;
		photoImg = new ImageView(getContext());
		videoShade = new ImageView(getContext());
		videoShade.setPadding(pad, pad, pad, pad);
		params.width = width;
		params.height = width;
		params.width = width;
		params.height = width;
		videoShade.setImageResource(R.drawable.play_normal);
		videoShade.setBackgroundResource(R.drawable.chat_video_bg);

		photoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photoImg.setAdjustViewBounds(true);
		videoShade.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		videoShade.setAdjustViewBounds(true);
		// The overlay is added after the photo, so it draws above it and receives the clicks.
		photoLayout.addView(photoImg, params);
		photoLayout.addView(videoShade, params);
	}

	/**
	 * Null or empty text is ignored, so the last progress shown stays until a non-empty message
	 * arrives. The bind never clears it.
	 */
	public void setProgressText(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			progressView.setText(msg);
		}
	}

	@Override
	void setDetailsInfo(int position, final ChatItem item, final ChatCallBack chatCallBack) {
		Helper.log("onLoadingVideo:" + item.getSmallImage());
		// Clears the old picture and scale type first, since a recycled row may still hold the
		// previous item's thumbnail or the CENTER_INSIDE set by a failed load.
		photoImg.setImageResource(R.drawable.trans);
		photoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

		int radius = Helper.dip2px(getContext(), 2);
		RoundedCorners roundedCorners = new RoundedCorners(radius);
		RequestOptions options = RequestOptions.bitmapTransform(roundedCorners).override(300, 300);
		options.error(R.drawable.picture_fail);
		options.placeholder(R.color.transparent);

		// Cancels whatever request the previous bind started on this view before a new target
		// replaces it.
		Glide.with(this).clear(thumbTarget);
		thumbTarget = Glide.with(this).load(item.getSmallImage()).apply(options).into(new SimpleTarget<Drawable>() {

			@Override
			public void onLoadFailed(@Nullable Drawable errorDrawable) {
				super.onLoadFailed(errorDrawable);
				photoImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				Glide.with(getContext()).load(errorDrawable).into(photoImg);
			}

			@Override public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
				int width = resource.getIntrinsicWidth();
				int height = resource.getIntrinsicHeight();
				// CENTER_CROP is set again in case an earlier failure left CENTER_INSIDE on the
				// image.
				photoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Glide.with(getContext()).load(resource).into(photoImg);
				// The size is written into the item and reported through onPhotoDLSuccess only
				// when both intrinsic dimensions are positive.
				if (width > 0 && height > 0) {
					item.setImageWidth(width);
					item.setImageHeight(height);
					chatCallBack.onPhotoDLSuccess(item);
				}
			}

		});

		videoShade.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				return true;
			}
		});

		videoShade.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chatCallBack.onClickView(ChatVideoRightView.this, position, item);
			}
		});
	}

}
