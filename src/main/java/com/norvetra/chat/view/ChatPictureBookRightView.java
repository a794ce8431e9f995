/*
 * Renders an outgoing picture-book card, right-aligned, with the state icon, progress bar, card
 * and avatar from left to right. The card is a RelativeLayout laid out by rules against the
 * thumbnail's id: text to its right, a divider below it, a caption below the divider, and a small
 * arrow badge on its bottom-left corner. The text is white, where the incoming card uses black.
 * Each setDetailsInfo call sets the text, loads the item's small image through NorvetraImageLoader
 * and routes click and long-click to the callback.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Color;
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

public class ChatPictureBookRightView extends ChatItemView {
    private RelativeLayout photoLayout;
    private ImageView photoImg, downloadArrow;
    private TextView positionView, contentTxt, dividerView;

    public ChatPictureBookRightView(Context context) {
        super(context);
    }

    public ChatPictureBookRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void initBelowLayout() {
        // Right-aligns the row; the cast needs layout's params to be LinearLayout params, or it
        // throws ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout.getLayoutParams();
        lp.gravity = Gravity.RIGHT;
        initPhotoLayout();
        // The add order puts the avatar at the right edge, the reverse of the incoming card.
        layout.addView(stateImg);
        layout.addView(progressBar);
        layout.addView(photoLayout);
        layout.addView(avatar);

    }

    private void initPhotoLayout() {
        photoLayout = new RelativeLayout(getContext());
        int mWidth = Helper.dip2px(getContext(), 110);
        // The card's width is the display width less 110dp; if 110dp converts to 330 px, a 1080-px
        // display gives a card 750 px wide.
        int w = DeviceUtil.getDisplayWidth(getContext()) - mWidth;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        photoLayout.setBackgroundResource(R.drawable.chatto_photo_bg_normal);
        photoLayout.setLayoutParams(lp);

        // The thumbnail must get its id first, since the badge, text and divider rules refer to
        // it, and the divider must exist before the caption is placed below it.
        initPhotoImg();
        initArrowImg();
        initContent();
        initDivider();
        initPositionView();
    }

    private void initPhotoImg() {
        int width = Helper.dip2px(getContext(), 52);
        photoImg = new ImageView(getContext());
        // The id that the sibling rules in this card refer to.
        photoImg.setId(com.zalnotra.R.id.icon);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);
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
        // Spanning the thumbnail's full height gives the text box the same height, so
        // CENTER_VERTICAL centers up to three lines beside it.
        lp.addRule(RelativeLayout.RIGHT_OF, photoImg.getId());
        lp.addRule(RelativeLayout.ALIGN_TOP, photoImg.getId());
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, photoImg.getId());
        contentTxt.setTextColor(Color.WHITE);
        contentTxt.setTextSize(13f);
        contentTxt.setMaxLines(3);
        contentTxt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        contentTxt.setLayoutParams(lp);
        photoLayout.addView(contentTxt, lp);
    }

    private void initDivider() {
        int width = Helper.dip2px(getContext(), 1.2f);
        dividerView = new TextView(getContext());
        // The id that positionView's BELOW rule refers to.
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
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, dividerView.getId());
        positionView.setPadding(pad, pad / 3, pad, pad / 3);
        positionView.setTextColor(Color.WHITE);
        positionView.setTextSize(11f);
        positionView.setText(getResources().getString(R.string.picture_str));
        photoLayout.addView(positionView, lp);
    }

    @Override
    void setDetailsInfo(final int position, final ChatItem item, final ChatCallBack chatCallBack) {
        contentTxt.setText(item.getContent());

        // The badge is hidden on every bind.
        downloadArrow.setVisibility(View.GONE);
        // Loads the item's small image URL exactly as it is stored on the item.
        NorvetraImageLoader.getInstance().load(getContext(), item.getSmallImage(), photoImg);

        // Returning true consumes the long press, so releasing it does not run the click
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
                chatCallBack.onClickView(ChatPictureBookRightView.this, position, item);
            }
        });
    }
}
