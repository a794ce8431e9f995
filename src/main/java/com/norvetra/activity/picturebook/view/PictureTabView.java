/*
 * Builds a row of mode tabs (hear, read-after, record, read) and an auto/manual page-turn toggle
 * from an inflated layout. Each icon/title pair is wrapped in a TabViewItem, and every icon click
 * goes through the shared tabViewListener. That handler updates selection and enabled state, then
 * reports to the outside IPictureTabViewListener. Clicking a mode tab selects it and disables the
 * other mode tabs; clicking it again restores them. The record-mode flag decides whether the
 * read-after, record and read tabs take part in these changes.
 */
package com.norvetra.activity.picturebook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.norvetra.util.Helper;
import com.ihimee.chs.R;

public class PictureTabView extends TableLayout {
    /**
     * Mode codes used by setSelectItem and the listener; NORMAL means no mode tab is chosen and
     * AUTO_MODEL marks the page-turn toggle.
     */
    public static final int HEAR = 1;
    public static final int READ_AFTER = 2;
    public static final int RECORD = 3;
    public static final int READ = 4;
    public static final int NORMAL = 5;
    public static final int AUTO_MODEL = 6;

    private TabViewItem hearView;
    private TabViewItem readAfterView;
    private TabViewItem recordView;
    private TabViewItem readView;
    private TabViewItem autoView;
    /**
     * Tab chosen by the latest click; null is reported as NORMAL by getModelType. Only tab clicks
     * change it, not setSelectItem or resetState.
     */
    private TabViewItem checkView;
    /**
     * Mode tab clicked before the current click, so the listener can tell a repeated click on the
     * same tab; clicks on the auto toggle never change it.
     */
    private TabViewItem lastView;
    /**
     * False until setRecordModel(true); while false, selection and enable changes touch only the
     * hear tab.
     */
    private boolean isRecord;
    private IPictureTabViewListener listener;

    public PictureTabView(Context context) {
        super(context);
        initLayout();
    }

    public PictureTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void initLayout() {
        // Must run before the TabViewItem constructors, which look up their icon and title views
        // among the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.study_picture_fun, this, true);
        hearView = new TabViewItem(R.id.picture_hear_btn, R.id.picture_hear_tv, HEAR);
        readAfterView = new TabViewItem(R.id.picture_read_after_btn, R.id.picture_read_after_tv, READ_AFTER);
        recordView = new TabViewItem(R.id.picture_record_btn, R.id.picture_record_tv, RECORD);
        readView = new TabViewItem(R.id.picture_read_btn, R.id.picture_read_tv, READ);
        autoView = new TabViewItem(R.id.picture_auto_btn, R.id.picture_auto_tv, AUTO_MODEL);
        hearView.setOnClickListener(tabViewListener);
        readAfterView.setOnClickListener(tabViewListener);
        recordView.setOnClickListener(tabViewListener);
        readView.setOnClickListener(tabViewListener);
        autoView.setOnClickListener(tabViewListener);
        setAutoPlay(true);
    }

    public boolean isAutoPlay() {
        return autoView.isSelected();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoView.setSelected(autoPlay);
        this.autoView.setTitleView(autoPlay ? R.string.auto_page_up : R.string.hand_page_up);
    }

    /**
     * Applies a mode without a click and without calling the listener: for HEAR through READ it
     * disables and clears the mode tabs, then selects and re-enables only the requested one;
     * NORMAL restores the idle state; any other value, AUTO_MODEL included, is ignored.
     */
    public void setSelectItem(int modeType) {
        switch (modeType) {
            case HEAR:
                setViewEnabled(false);
                cancelSelected();
                hearView.setSelected(true);
                hearView.setEnabled(true);
                break;
            case READ_AFTER:
                setViewEnabled(false);
                cancelSelected();
                readAfterView.setSelected(true);
                readAfterView.setEnabled(true);
                break;
            case RECORD:
                setViewEnabled(false);
                cancelSelected();
                recordView.setSelected(true);
                recordView.setEnabled(true);
                break;
            case READ:
                setViewEnabled(false);
                cancelSelected();
                readView.setSelected(true);
                readView.setEnabled(true);
                break;
            case NORMAL:
                resetState();
                break;
        }
    }

    /**
     * For example, clicking HEAR twice in a row gives false on the first click and true on the
     * second.
     */
    private boolean lastModeType(int model) {
        if (lastView != null && lastView.modelType == model) return true;
        return false;
    }

    public int getModelType() {
        return checkView == null ? NORMAL : checkView.modelType;
    }

    public void resetState() {
        setViewEnabled(true);
        cancelSelected();
    }

    /**
     * The auto toggle is not touched here, so the page-turn setting survives mode changes.
     */
    private void cancelSelected() {
        hearView.setSelected(false);

        if (isRecord) {
            readAfterView.setSelected(false);
            recordView.setSelected(false);
            readView.setSelected(false);
        }
    }

    private void setViewEnabled(boolean enabled) {
        hearView.setEnabled(enabled);

        if (isRecord) {
            readAfterView.setEnabled(enabled);
            recordView.setEnabled(enabled);
            readView.setEnabled(enabled);
        }
    }

    /**
     * Hidden tabs use INVISIBLE, so they keep their place in the table.
     */
    public void setRecordModel(boolean isRecord) {
        this.isRecord = isRecord;
        readAfterView.setVisiable(isRecord);
        recordView.setVisiable(isRecord);
        readView.setVisiable(isRecord);
    }

    public void setOnClickTabViewListener(IPictureTabViewListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the tab's selection before changing anything, and that value decides whether the click
     * turns the mode on or off.
     */
    ITabViewListener tabViewListener = new ITabViewListener() {
        @Override
        public void onClickTabView(TabViewItem tabView) {
            boolean isSelected = tabView.isSelected();

            if (tabView.modelType == AUTO_MODEL) {
                setAutoPlay(!isSelected);
                if (listener != null)
                    listener.onClickTabAutoView(!isSelected);

            } else {

                if (isSelected) {
                    checkView = null;
                    resetState();
                } else {
                    checkView = tabView;
                    // Disables and clears all mode tabs, then selects and re-enables only the
                    // clicked one so it can be clicked again to leave the mode.
                    setViewEnabled(false);
                    cancelSelected();
                    tabView.setSelected(true);
                    tabView.setEnabled(true);
                }
                if (listener != null) {
                    Helper.log("onClickTabView:" + tabView.modelType + ", " + tabView.isSelected() + ", " + lastModeType(tabView.modelType));
                    // Sends the state after the click; a first click on RECORD after another tab
                    // sends (3, true, false), and a second click on it sends (3, false, true).
                    listener.onClickTabView(tabView.modelType, tabView.isSelected(), lastModeType(tabView.modelType));
                }
                // Set after the callback so that lastModeType above still compares against the
                // previous click.
                lastView = tabView;
            }

        }
    };

    /**
     * Binds an icon and its title by resource id and applies selection, enabled and visibility
     * changes to both; only the icon receives clicks.
     */
    class TabViewItem implements View.OnClickListener {
        ITabViewListener listener;
        TextView titleView;
        ImageView iconView;
        int modelType;

        public TabViewItem(int iconID, int titleID, int modelType) {
            this.modelType = modelType;
            iconView = (ImageView) findViewById(iconID);
            titleView = (TextView) findViewById(titleID);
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


        @Override
        public void onClick(View v) {
            listener.onClickTabView(this);
        }
    }


    public interface ITabViewListener {
        void onClickTabView(PictureTabView.TabViewItem tabView);
    }

    public interface IPictureTabViewListener {
        void onClickTabAutoView(boolean isSelected);

        void onClickTabView(int modelType, boolean check, boolean currentModel);
    }
}
