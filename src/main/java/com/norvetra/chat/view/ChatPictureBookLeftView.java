/*
 * Renders an incoming picture-book card: avatar, a card of fixed width, then the progress bar and
 * state icon. The card is a RelativeLayout whose children are placed by rules against the
 * thumbnail's id: text to its right, a divider below it, a caption line below the divider, and a
 * small arrow badge over its bottom-left corner. setDetailsInfo fills in the text, loads the
 * thumbnail through NorvetraImageLoader and routes click and long-click to the callback.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.ihimee.chs.R;

public class ChatPictureBookLeftView extends ChatItemView {
    private RelativeLayout photoLayout;
    private ImageView photoImg, downloadArrow;
    private TextView positionView, contentTxt, dividerView;

    public ChatPictureBookLeftView(Context context) {
        super(context);
    }

    public ChatPictureBookLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void initBelowLayout() {
        initPhotoLayout();
        layout.addView(avatar);
        layout.addView(photoLayout);
        layout.addView(progressBar);
        layout.addView(stateImg);
    }

    private void initPhotoLayout() {
        photoLayout = new RelativeLayout(getContext());
        int mWidth = Helper.dip2px(getContext(), 110);
        // The card's width is the display width less 110dp; if 110dp converts to 330 px, a 1080-px
        // display gives a card 750 px wide.
        int w = DeviceUtil.getDisplayWidth(getContext()) - mWidth;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        photoLayout.setBackgroundResource(R.drawable.chatfrom_photo_bg_normal);
        photoLayout.setLayoutParams(lp);

        // The order matters: photoImg gets its id in initPhotoImg before the badge, text and
        // divider add rules against it, and the divider gets its id before positionView is placed
        // below it.
        initPhotoImg();
        initArrowImg();
        initContent();
        initDivider();
        initPositionView();
    }

    private void initPhotoImg() {
        int width = Helper.dip2px(getContext(), 52);
        photoImg = new ImageView(getContext());
        // The id lets the sibling rules below refer to the thumbnail.
        photoImg.setId(com.zalnotra.R.id.icon);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);
        // A pad margin on all four sides.
        lp.bottomMargin = lp.rightMargin = lp.topMargin = lp.leftMargin = pad;
        photoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoImg.setAdjustViewBounds(true);
        photoLayout.addView(photoImg, lp);
    }

    private void initArrowImg() {
        int width = Helper.dip2px(getContext(), 16);
        downloadArrow = new ImageView(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);
        // These margins are 2 raw pixels, not dp.
        lp.bottomMargin = lp.rightMargin = lp.topMargin = lp.leftMargin = 2;
        // Pins the badge to the thumbnail's bottom-left corner.
        lp.addRule(RelativeLayout.ALIGN_LEFT, photoImg.getId());
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, photoImg.getId());
        downloadArrow.setImageResource(R.drawable.bookshelf__shared__book_download_arrow_1);
        downloadArrow.setBackgroundResource(R.drawable.shared_book_download_background);
        downloadArrow.setScaleType(ImageView.ScaleType.CENTER_CROP);
        downloadArrow.setAdjustViewBounds(true);
        photoLayout.addView(downloadArrow, lp);
    }

    private void initContent() {
        contentTxt = new TextView(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = pad / 2;
        // Spanning from the thumbnail's top to its bottom makes the text box as tall as the
        // thumbnail, so CENTER_VERTICAL centers up to three lines beside it.
        lp.addRule(RelativeLayout.RIGHT_OF, photoImg.getId());
        lp.addRule(RelativeLayout.ALIGN_TOP, photoImg.getId());
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, photoImg.getId());
        contentTxt.setTextColor(Color.BLACK);
        contentTxt.setTextSize(13f);
        contentTxt.setMaxLines(3);
        contentTxt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        contentTxt.setLayoutParams(lp);
        photoLayout.addView(contentTxt, lp);
    }

    private void initDivider() {
        int width = Helper.dip2px(getContext(), 1.2f);
        dividerView = new TextView(getContext());
        // The id is what positionView's BELOW rule refers to.
        dividerView.setId(R.id.devider_view);
        dividerView.setBackgroundColor(getResources().getColor(R.color.list_item_press));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, width);
        lp.addRule(RelativeLayout.BELOW, photoImg.getId());
        photoLayout.addView(dividerView, lp);
    }

    private void initPositionView() {
        positionView = new TextView(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, dividerView.getId());
        positionView.setPadding(pad / 2, pad / 3, pad / 2, pad / 3);
        positionView.setTextColor(Color.BLACK);
        positionView.setTextSize(11f);
        // The caption is a fixed string resource and does not depend on the item.
        positionView.setText(getResources().getString(R.string.picture_str));
        photoLayout.addView(positionView, lp);
    }

    @Override
    void setDetailsInfo(final int position, final ChatItem item, final ChatCallBack chatCallBack) {
        contentTxt.setText(item.getContent());
        // With no thumbnail, the full path is used and written back onto the item.
        if (TextUtils.isEmpty(item.getSmallImage())) {
            item.setSmallImage(item.getPath());
        }
        System.out.println("getSendName:" + item.getSmallImage() + ", ");

        // The badge is hidden on every bind.
        downloadArrow.setVisibility(View.GONE);
        NorvetraImageLoader.getInstance().load(getContext(), item.getSmallImage(), photoImg);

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
                chatCallBack.onClickView(ChatPictureBookLeftView.this, position, item);
            }
        });
    }
}
