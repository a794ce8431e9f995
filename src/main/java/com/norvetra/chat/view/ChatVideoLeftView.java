/*
 * Renders an incoming video message as a square thumbnail with a play icon laid over it, next to
 * the avatar, progress bar and state icon inherited from the base row. initBelowLayout builds
 * these views once. Each bind through setDetailsInfo loads the item's small image with Glide,
 * writes its size back to the item, and routes taps and long presses on the overlay to the
 * ChatCallBack. The Glide target is kept in a field so the next bind can cancel the earlier
 * request.
 */
package com.norvetra.chat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

@SuppressLint("ViewConstructor")
public class ChatVideoLeftView extends ChatItemView {
	private FrameLayout photoLayout;
	private ImageView photoImg;
	private ImageView videoShade;
	/**
	 * Target of the last thumbnail request. It is cleared at the start of each bind so a slow load
	 * for an earlier item cannot land in this reused view.
	 */
	private SimpleTarget<Drawable> photoTarget;

	public ChatVideoLeftView(Context context) {
		super(context);
	}

	public ChatVideoLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void initBelowLayout() {
		initPhotoLayout();
		// Children are added left to right with the avatar first, matching a message aligned to
		// the left.
		layout.addView(avatar);
		layout.addView(photoLayout);
		layout.addView(progressBar);
		layout.addView(stateImg);
	}

	private void initPhotoLayout() {
		photoLayout = new FrameLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		photoLayout.setBackgroundResource(R.drawable.chatfrom_photo_bg_normal);
		photoLayout.setLayoutParams(params);
		initPhotoImg();
	}

	private void initPhotoImg() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// The square side is the screen width divided by about 2.67, which is three eighths of it.
		// A 1080 px screen gives about 405 px, and a third of that, about 135 px, pads the play
		// icon on every side.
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
		photoImg.setAdjustViewBounds(true);
		photoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		videoShade.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		videoShade.setAdjustViewBounds(true);

		photoLayout.addView(photoImg, params);
		// Both images share one square params object. The overlay is added last, so it draws on
		// top and takes the touches.
		photoLayout.addView(videoShade, params);
	}

	@Override
	void setDetailsInfo(int position, final ChatItem item, final ChatCallBack chatCallBack) {
		int radius = Helper.dip2px(getContext(), 2);
		RoundedCorners roundedCorners = new RoundedCorners(radius);
		RequestOptions options = RequestOptions.bitmapTransform(roundedCorners).override(300, 300);
		options.error(R.drawable.picture_fail);
		options.placeholder(R.color.transparent);

		// Resets the image and scale type because a recycled view may still show the previous
		// item's picture, or the CENTER_INSIDE left by an earlier failed load.
		photoImg.setImageResource(R.drawable.trans);
		photoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

		if (photoTarget != null) {
			Glide.with(this).clear(photoTarget);
		}
		photoTarget = Glide.with(this).load(item.getSmallImage()).apply(options).into(new SimpleTarget<Drawable>() {
			@Override
			public void onLoadStarted(@Nullable Drawable placeholder) {
				super.onLoadStarted(placeholder);
			}

			@Override
			public void onLoadFailed(@Nullable Drawable errorDrawable) {
				super.onLoadFailed(errorDrawable);
				// CENTER_INSIDE keeps the error picture whole instead of cropping it to the
				// square.
				photoImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				Glide.with(getContext()).load(errorDrawable).into(photoImg);
			}

			@Override
			public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
				int width = resource.getIntrinsicWidth();
				int height = resource.getIntrinsicHeight();
				Glide.with(getContext()).load(resource).into(photoImg);
				// The item's size is updated and onPhotoDLSuccess fires only when both intrinsic
				// dimensions are positive; otherwise the item is left untouched.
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
			@Override public void onClick(View v) {
				chatCallBack.onClickView(ChatVideoLeftView.this, position, item);
			}
		});

	}

}
