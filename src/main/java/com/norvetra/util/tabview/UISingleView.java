package com.norvetra.util.tabview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.ihimee.chs.R;

/**
 * Single table row inflated from table_item. Its content comes from UITableView XML attributes or
 * from setInfo.
 */
public class UISingleView extends LinearLayout{

    private ImageView photoView,rightArrows;
    private TextView titleView;
    private TextView subTitleView;
    private TextView unRead;
    private TextView rightSubtitle;
    private UISingleView.ClickListener mClickListener;


    public UISingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before the attributes are applied, since it binds the child views used below.
        inflateView();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UITableView);
        String titleStr = ta.getString(R.styleable.UITableView_title);
        String subTitleStr = ta.getString(R.styleable.UITableView_subtitle);
        int iconID = ta.getResourceId(R.styleable.UITableView_icon, 0);
        int backgroundID = ta.getResourceId(R.styleable.UITableView_background, 0);
        // ta is recycled after reading and must not be used past this point.
        ta.recycle();
        setClickable(true);

        // 0 means no background attribute was given, so the default single-item background is
        // used.
        if (backgroundID == 0) {
            setBackgroundResource(R.drawable.table_item_bg_single);
        } else {
            setBackgroundResource(backgroundID);
        }
        // The size is in sp, the unit of setTextSize(float).
        unRead.setTextSize(9);
        if (!TextUtils.isEmpty(titleStr)) {
            titleView.setText(titleStr);
        }
        if (!TextUtils.isEmpty(subTitleStr)) {
            subTitleView.setText(subTitleStr);
        } else {
            subTitleView.setVisibility(GONE);
        }

        if (iconID != 0) {
            photoView.setImageResource(iconID);
            photoView.setVisibility(VISIBLE);
        }

        rightArrows= (ImageView) findViewById(R.id.chevron);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mClickListener != null){
                    // Always reports position 0, because this view holds a single row.
                    mClickListener.onClick(0);
                }
            }
        });
    }

    private void inflateView() {
        LayoutInflater.from(getContext()).inflate(R.layout.table_item, this, true);
        // The image and title ids come from the com.zalnotra R class and the rest from this app's
        // R. All of them must exist in table_item.
        photoView = (ImageView) findViewById(com.zalnotra.R.id.image);
        photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        titleView = (TextView) findViewById(com.zalnotra.R.id.title);
        subTitleView = (TextView) findViewById(R.id.subtitle);
        unRead = (TextView)findViewById(R.id.tb_view_unread);
        rightSubtitle = (TextView)findViewById(R.id.tb_view_right_subtitle);
    }

    public void haveChild(boolean bool){
        if(bool){
            rightArrows.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the arrow's space, so the row text does not shift.
            rightArrows.setVisibility(INVISIBLE);
        }
    }

    public void setTitleTextColor(int colorID){
        titleView.setTextColor(colorID);
    }


    /**
     * The icon URL takes priority over the drawable, and the icon is hidden when neither is set. A
     * null subtitle hides the subtitle view, while an empty one is set as empty text.
     */
    public void setInfo(BasicItem item){
        titleView.setText(item.getTitle());
        if(!TextUtils.isEmpty(item.getIconURl())){
            photoView.setVisibility(VISIBLE);
            NorvetraImageLoader.getInstance().load(getContext(), item.getIconURl(), photoView);     //  图片加载
        }else if(item.getDrawable() > -1){
            photoView.setVisibility(VISIBLE);
            photoView.setImageResource(item.getDrawable());
        }else {
            photoView.setVisibility(GONE);
        }

        // The color is applied only when it is above -1.
        if(item.getColor() > -1){
            titleView.setTextColor(item.getColor());
        }

        if(item.getSubtitle() != null){
            subTitleView.setText(item.getSubtitle());
        }else {
            subTitleView.setVisibility(GONE);
        }
        setRightSubTitle(item.getRightSubtitle());
        setUnRead(item.getUnRead());
    }

    public void setLeftDrawable(int resId){
        photoView.setVisibility(VISIBLE);
        photoView.setImageResource(resId);
    }

    public void setRightSubTitle(String rightSubTitle){
        if(!TextUtils.isEmpty(rightSubTitle)){
            rightSubtitle.setText(rightSubTitle);
            rightSubtitle.setVisibility(VISIBLE);
        } else {
            rightSubtitle.setVisibility(GONE);
        }
    }

    public void setUnRead(String unReadStr){
        if(!TextUtils.isEmpty(unReadStr)){
            unRead.setText(unReadStr);
            unRead.setVisibility(VISIBLE);
        } else {
            unRead.setVisibility(GONE);
        }
    }

    public void setUnRead(boolean bool){
        if(bool){
            // The cast requires unRead's parent in table_item to be a RelativeLayout. The badge is
            // resized to a 12dp square.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) unRead.getLayoutParams();
            params.height = Helper.dip2px(getContext(),12);
            params.width = Helper.dip2px(getContext(),12);
            unRead.setVisibility(VISIBLE);
        }else{
            unRead.setVisibility(GONE);
        }
    }

    /**
     * 设置未读消息数据
     * @param unReadNumber  未读消息数量
     */
    public void setUnRead(int unReadNumber){
        // A count of 0 or less hides the badge, and counts above 99 are capped. For example, 42
        // shows "42" and 150 shows "99+".
        if(unReadNumber > 0){
            if(unReadNumber > 99){
                unRead.setText("99+");
            }else{
                unRead.setText(""+unReadNumber);
            }
            unRead.setVisibility(VISIBLE);
        } else {
            unRead.setVisibility(GONE);
        }
    }

    /**
     * 设置当前界面的点击接口回调
     *
     * @param listener 接口回调 ClickListener
     */
    public void setClickListener(UISingleView.ClickListener listener) {
        this.mClickListener = listener;
    }

    /**
     * 点击回调接口
     *
     */
    public interface ClickListener {
        void onClick(int position);                       //当前点击的列表项
    }
}
