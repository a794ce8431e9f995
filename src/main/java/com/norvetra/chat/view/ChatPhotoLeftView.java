/*
 * Renders an incoming chat photo: avatar, a rounded picture inside a background frame, then a
 * progress bar and a state icon, from left to right. initBelowLayout builds these children once,
 * and setDetailsInfo runs on every bind. Each bind sizes the picture box from the size stored on
 * the item, then starts a Glide load into a SimpleTarget. When the load succeeds, the target
 * resizes the box to the drawable's own size, shows the drawable, saves that size on the item and
 * reports success through the callback. getViewSize keeps each side between two limits taken from
 * the screen width.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

public class ChatPhotoLeftView extends ChatItemView {

    private FrameLayout photoLayout;
    private ImageView photoImg;
    /**
     * Holds the Glide target from the last bind, so the next bind on this reused view can cancel
     * it before starting a new load.
     */
    private SimpleTarget<Drawable> photoTarget;

    public ChatPhotoLeftView(Context context) {
        super(context);
    }

    public ChatPhotoLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void initBelowLayout() {
        // The frame has to exist before it is added, and the add order below sets the order of the
        // row from left to right.
        initPhotoLayout();
        layout.addView(avatar);
        layout.addView(photoLayout);
        layout.addView(progressBar);
        layout.addView(stateImg);

    }

    private void initPhotoLayout() {
        photoLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        photoLayout.setBackgroundResource(R.drawable.chatfrom_photo_bg_normal);
        photoLayout.setLayoutParams(lp);

        initPhotoImg();
    }

    private void initPhotoImg() {
        photoImg = new ImageView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        int width = Helper.dip2px(getContext(), 120);
        photoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoImg.setAdjustViewBounds(true);
        // Caps both sides at 120dp, while setImageSize sets an exact width and height in pixels on
        // the same view.
        photoImg.setMaxHeight(width);
        photoImg.setMaxWidth(width);
        photoLayout.addView(photoImg, lp);
    }

    @Override
    void setDetailsInfo(final int position,final ChatItem item,final ChatCallBack chatCallBack) {
        // When there is no thumbnail, the full path is loaded instead, and the value is written
        // back so later binds and the callback see the same URL.
        if (TextUtils.isEmpty(item.getSmallImage())) {
            item.setSmallImage(item.getPath());
        }
        // Sizes the box from a size saved on the item by an earlier successful load, so a rebound
        // row gets its final size before the picture arrives; a stored 0x0 falls into
        // getViewSize's minimum square.
        setImageSize(item.getImageWidth(), item.getImageHeight());
        int radius = Helper.dip2px(getContext(), 2);
        RoundedCorners roundedCorners = new RoundedCorners(radius);
        RequestOptions options = RequestOptions.bitmapTransform(roundedCorners);

        options.error(R.drawable.picture_fail);
        options.placeholder(R.color.transparent);

        // Removes the picture of the row this view showed before, so it is not left on screen
        // while the new load is pending.
        photoImg.setImageResource(R.drawable.trans);
        photoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Cancels the previous bind's request, because its callbacks capture the old item and
        // could otherwise resize this view and call onPhotoDLSuccess for that item.
        Glide.with(this).clear(photoTarget);
        photoTarget = Glide.with(this)
                .load(item.getSmallImage())
                .apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // The error drawable is shown whole and only scaled down, never cropped.
                        photoImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        Glide.with(getContext())
                                .load(errorDrawable)
                                .into(photoImg);
                        //当前上传状态 进度无需隐藏
                        if (item.getSendType() != ChatState.PROGRESS.value) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        int intrinsicWidth = resource.getIntrinsicWidth();
                        int intrinsicHeight = resource.getIntrinsicHeight();
                        // The drawable's own size replaces the estimate made from the item's
                        // stored size.
                        setImageSize(intrinsicWidth, intrinsicHeight);
                        // The target does not draw anything itself, so the drawable is handed to
                        // photoImg through a second Glide request.
                        Glide.with(getContext())
                                .load(resource)
                                .into(photoImg);
                        // Only a positive size is saved, so a drawable with no intrinsic size (-1)
                        // leaves the stored size unchanged.
                        if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                            item.setImageWidth(intrinsicWidth);
                            item.setImageHeight(intrinsicHeight);
                        }
                        if (item.getSendType() != ChatState.PROGRESS.value) {
                            progressBar.setVisibility(View.GONE);
                        }
                        chatCallBack.onPhotoDLSuccess(item);
                    }
                });

        // Returning true consumes the long press, so releasing it does not also run the click
        // listener below.
        photoLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                chatCallBack.onLongClickView(item);
                return true;
            }
        });
        photoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chatCallBack.onClickView(ChatPhotoLeftView.this, position, item);
            }
        });
    }

    private void setImageSize(int width, int height) {
        // The returned pair is {width, height} in pixels, and it is written into the params
        // photoImg got when it was added to photoLayout, changing that object in place.
        int[] ints = getViewSize(width, height);
        ViewGroup.LayoutParams lp = photoImg.getLayoutParams();
        lp.width = ints[0];
        lp.height = ints[1];
    }

    private int[] getViewSize(float dwidth, float dheight) {
        // On a screen 1080 pixels wide, the upper limit is about 405 px and the lower limit about
        // 226 px.
        float maxSizeCount = getResources().getDisplayMetrics().widthPixels / 2.6666667f;
        float minSizeCount = getResources().getDisplayMetrics().widthPixels / 4.778761f;
        // A picture whose sides are both at or under the lower limit gets a square of that limit:
        // 100x100 on that screen becomes about 226x226.
        if (dwidth <= minSizeCount && dheight <= minSizeCount) {
            return new int[]{(int) minSizeCount, (int) minSizeCount};
        } else {
            // Scales the picture so its larger side reaches the upper limit while keeping the
            // aspect ratio; each side is then clamped on its own, which can change the ratio. For
            // example, 800x400 gives a scale of 405/800, so 405x202.5, and the height is raised to
            // about 226, giving 405x226.
            float max = Math.min(maxSizeCount / dwidth, maxSizeCount / dheight);
            float w = dwidth * max;
            float h = dheight * max;
            if (w < minSizeCount) {
                w = minSizeCount;
            } else if (w > maxSizeCount) {
                w = maxSizeCount;
            }
            if (h < minSizeCount) {
                h = minSizeCount;
            } else if (h > maxSizeCount) {
                h = maxSizeCount;
            }
            // The cast to int drops the fractions.
            return new int[]{(int) w, (int) h};
        }
    }

}
