/*
 * A row of picture-book function tabs (play, record or share, and an auto page-turn toggle) that
 * keeps at most one of the visible play/record/share tabs selected and reports taps to an
 * IPictureTabViewListener. Each TabViewItem forwards icon clicks to tabViewListener, which updates
 * the selection and stores the chosen tab in checkView. getModelType() reads checkView and returns
 * NORMAL when nothing is selected. The auto tab is a separate on/off flag that checkView never
 * holds. setRecordModel decides whether the record or the share tab is shown, and cancelSelected
 * clears only that one alongside play.
 */
package com.norvetra.activity.picturebook.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.norvetra.util.Helper;
import com.ihimee.chs.R;

public class PicBookTabView extends TableLayout {

    private TableRow    tableRow;
    private TabViewItem playView;
    private TabViewItem recordView;
    private TabViewItem shareView;
    private TabViewItem autoView;
    private TabViewItem checkView;

    /**
     * True when the record tab is shown instead of share; it gates RECORD in setSelectItem and
     * which tab cancelSelected clears.
     */
    private boolean     isRecord;

    /**
     * This field initializer runs before the constructor body, so it is already set when
     * initLayout attaches it to the tabs.
     */
    ITabViewListener    tabViewListener = new ITabViewListener() {

                                            @Override
                                            public void onClickTabView(TabViewItem tabView) {
                                                boolean isSelected = tabView.isSelected();
                                                // The auto tab only flips its own state and title;
                                                // checkView is untouched. Example: auto selected,
                                                // tap, setAutoPlay(false) shows the manual page-turn
                                                // title, and the listener receives false.
                                                if (tabView.modelType == AUTO_MODEL) {
                                                    setAutoPlay(!isSelected);
                                                    if (listener != null) {
                                                        Helper.log("onClickTabView:" + tabView.modelType + ", " + tabView.isSelected());
                                                        listener.onClickTabAutoView(tabView.isSelected());
                                                    }
                                                } else if (getModelType() == RECORD && tabView.modelType == PLAY) {
                                                    Helper.toast(getContext(), "请停止录音后，再试一次");
                                                } else {
                                                    // Tapping the selected tab clears all and returns to
                                                    // NORMAL; tapping another clears the rest first.
                                                    // Example: play selected, tap record, checkView
                                                    // becomes recordView, play is cleared, listener gets
                                                    // (RECORD, true).
                                                    if (isSelected) {
                                                        checkView = null;
                                                        resetState();
                                                    } else {
                                                        checkView = tabView;
                                                        cancelSelected();
                                                        tabView.setSelected(true);
                                                    }
                                                    if (listener != null) {
                                                        Helper.log("onClickTabView:" + tabView.modelType + ", " + tabView.isSelected());
                                                        listener.onClickTabView(tabView.modelType, tabView.isSelected());
                                                    }
                                                }
                                            }
                                        };

    /**
     * NORMAL is the "nothing selected" value from getModelType, not the type of any tab;
     * AUTO_MODEL marks only the toggle.
     */
    public static final int            NORMAL          = 0x04;
    public static final int            PLAY            = 0x01;
    public static final int            RECORD          = 0x02;
    public static final int            SHARE           = 0x03;

    public static final int            AUTO_MODEL      = 0x05;

    public PicBookTabView(Context context) {
        super(context);
        initLayout();
    }

    public PicBookTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    /**
     * Inflating with attach set to true puts the layout inside this view, which the TabViewItem
     * constructors rely on to find their icon and title views. Auto play and record mode start on.
     */
    private void initLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.pic_book_fun, this, true);
        tableRow = (TableRow) findViewById(R.id.pic_book_row);
        playView = new TabViewItem(R.id.picture_play_btn, R.id.picture_play_tv, PLAY);
        recordView = new TabViewItem(R.id.picture_record_btn, R.id.picture_record_tv, RECORD);
        shareView = new TabViewItem(R.id.picture_share_btn, R.id.picture_share_tv, SHARE);
        autoView = new TabViewItem(R.id.picture_auto_btn, R.id.picture_auto_tv, AUTO_MODEL);
        playView.setOnClickListener(tabViewListener);
        recordView.setOnClickListener(tabViewListener);
        shareView.setOnClickListener(tabViewListener);
        autoView.setOnClickListener(tabViewListener);
        setAutoPlay(true);
        setRecordModel(true);
    }

    public void setFunVisable(boolean visable) {
        // INVISIBLE keeps the row's space, so hiding it does not shift the layout.
        tableRow.setVisibility(visable ? View.VISIBLE : View.INVISIBLE);
        if (visable) {
            // Showing fades the row in from transparent to opaque over 200 ms; hiding is
            // immediate.
            ObjectAnimator mAnimatorAlpha = ObjectAnimator.ofFloat(tableRow, "alpha", 0f, 1f);
            mAnimatorAlpha.setDuration(200);
            mAnimatorAlpha.start();
        }
    }

    public boolean isAutoPlay() {
        return autoView.isSelected();
    }

    public void setAutoPlay(boolean autoPlay) {
        autoView.setSelected(autoPlay);
        // The title swaps between automatic and manual page-turn text to match the state.
        autoView.setTitleView(autoPlay ? R.string.auto_page_up : R.string.hand_page_up);
    }

    /**
     * Selects the tab as a tap would, so getModelType() follows. SHARE and AUTO_MODEL are
     * ignored, and RECORD is ignored unless isRecord.
     */
    public void setSelectItem(int modelType) {
        switch (modelType) {
            case NORMAL:
                resetState();
                break;
            case PLAY:
                cancelSelected();
                playView.setSelected(true);
                checkView = playView;
                break;
            case RECORD:
                if (isRecord) {
                    cancelSelected();
                    recordView.setSelected(true);
                    checkView = recordView;
                }
                break;
        }
    }

    public int getModelType() {
        return checkView == null ? NORMAL : checkView.modelType;
    }

    public void resetState() {
        checkView = null;
        cancelSelected();
    }

    /**
     * The auto tab is never cleared here.
     */
    private void cancelSelected() {
        playView.setSelected(false);
        if (isRecord) {
            recordView.setSelected(false);
        } else {
            shareView.setSelected(false);
        }
    }

    public void setRecordModel(boolean isRecord) {
        this.isRecord = isRecord;
        // Exactly one of the share and record layouts is visible at a time.
        findViewById(R.id.pic_book_share_layout).setVisibility(isRecord ? View.GONE : View.VISIBLE);
        findViewById(R.id.pic_book_record_layout).setVisibility(isRecord ? View.VISIBLE : View.GONE);
    }

    public interface ITabViewListener {

        public void onClickTabView(TabViewItem tabView);
    }

    public interface IPictureTabViewListener {

        public void onClickTabView(int modelType, boolean isCheck);

        public void onClickTabAutoView(boolean checked);
    }

    private IPictureTabViewListener listener;

    public void setOnClickTabViewListener(IPictureTabViewListener listener) {
        this.listener = listener;
    }

    /**
     * Pairs an icon and title view with a model type, keeping their selected and enabled states in
     * step.
     */
    class TabViewItem implements OnClickListener {

        ImageView     iconView;
        TextView      titleView;

        int           modelType;
        ITabViewListener listener;

        public TabViewItem(int iconID, int titleID, int modelType) {
            this.modelType = modelType;
            iconView = (ImageView) findViewById(iconID);
            titleView = (TextView) findViewById(titleID);
            // Only the icon receives clicks; the title view is not wired here.
            iconView.setOnClickListener(this);
        }

        public void setOnClickListener(ITabViewListener listener) {
            this.listener = listener;
        }

        void setTitleView(int title) {
            titleView.setText(title);
        }

        boolean isEnabled() {
            return iconView.isEnabled();
        }

        /**
         * State is read from the icon alone; setSelected sets icon and title together so they
         * agree.
         */
        boolean isSelected() {
            return iconView.isSelected();
        }

        void setVisiable(boolean visiable) {
            iconView.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
            titleView.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
        }

        void setEnabled(boolean enabled) {
            iconView.setEnabled(enabled);
            titleView.setEnabled(enabled);
        }

        void setSelected(boolean selected) {
            iconView.setSelected(selected);
            titleView.setSelected(selected);
        }

        public void setIconRes(int resId) {
            iconView.setImageResource(resId);
        }

        @Override
        public void onClick(View v) {
            // The listener must be set before any click; initLayout sets it for all four tabs.
            listener.onClickTabView(this);
        }
    }
}
