/*
 * Data holder for one list row: an icon resource, title, subtitle, right-side subtitle, colour,
 * unread text, icon URL and a clickable flag. The constructors set different subsets, and every
 * other field keeps its default until a setter changes it.
 */
package com.norvetra.util.tabview;

public class BasicItem implements IListItem {
    /** true可点击  */
    private boolean mClickable = true;
    /**
     * Stays -1 when no constructor or setter has supplied an icon resource.
     */
    private int mDrawable = -1;
    private String mTitle, mSubtitle, rightSubtitle;
    /**
     * Stays -1 when no colour was given, the same default as the icon.
     */
    private int mColor = -1;
    /**
     * Unread indicator is stored as text, not as a number.
     */
    private String unRead;
    /**
     * Kept apart from the drawable resource; nothing here makes one take priority over the other.
     */
    private String iconURl;

    public BasicItem(int _drawable, String _title) {
        mDrawable = _drawable;
        mTitle = _title;
    }

    public BasicItem(String _title) {
        mTitle = _title;
    }

    public BasicItem(String _title, String _subtitle, int _color) {
        mTitle = _title;
        mSubtitle = _subtitle;
        mColor = _color;
    }

    public BasicItem(int _drawable, String _title, String _subtitle) {
        mDrawable = _drawable;
        mTitle = _title;
        mSubtitle = _subtitle;
    }

    public BasicItem(String _title, String _subtitle) {
        mTitle = _title;
        mSubtitle = _subtitle;
    }

    public BasicItem(int _drawable, String _title, String _subtitle, int _color) {
        mDrawable = _drawable;
        mTitle = _title;
        mSubtitle = _subtitle;
        mColor = _color;
    }

    /**
     * The only constructor that can create a non-clickable item; every other constructor leaves
     * mClickable at true.
     */
    public BasicItem(String _title, String _subtitle, boolean _clickable) {

        mTitle = _title;
        mSubtitle = _subtitle;
        mClickable = _clickable;
    }

    public int getDrawable() {
        return mDrawable;
    }

    public void setDrawable(int drawable) {
        this.mDrawable = drawable;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    /**
     * The parameter is named summary, but it writes the subtitle.
     */
    public void setSubtitle(String summary) {
        this.mSubtitle = summary;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int mColor) {
        this.mColor = mColor;
    }

    /**
     * Clickability is the only state IListItem requires, so list code that works through the
     * interface can only read or change this flag.
     */
    @Override
    public boolean isClickable() {
        return mClickable;
    }

    @Override
    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }


    public String getIconURl() {
        return iconURl;
    }

    public void setIconURl(String iconURl) {
        this.iconURl = iconURl;
    }

    public String getUnRead() {
        return unRead;
    }

    public void setUnRead(String unRead) {
        this.unRead = unRead;
    }

    public String getRightSubtitle() {
        return rightSubtitle;
    }

    public void setRightSubtitle(String rightSubtitle) {
        this.rightSubtitle = rightSubtitle;
    }
}
