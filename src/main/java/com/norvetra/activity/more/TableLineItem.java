/*
 * Plain data holder for one row of a table-style list: icon URL, up to three lines of text, row
 * type, group position, click target, message count and a web URL. Every field has only a getter
 * and setter, with no validation or derived values. The two nested enums describe the row's kind
 * and its position inside a group.
 */
package com.norvetra.activity.more;

/**
 * 表现数据对其的一个对象</p>
 *
 */
public class TableLineItem {
    private String iconUrl;// 左侧图标的地址
    private String title;// 第一行文案
    private String titleSub;// 第一行文案的后一行文案
    private String subTitle;// 第二行文案
    private ItemType itemType;// itemType 大头像｜分割线｜其他
    /**
     * Defaults to true, so a new row is clickable and shows the arrow until it is set otherwise.
     */
    private boolean clickable = true;// 是否可点击，可点击时显示箭头
    private int funType;// 点击进入的功能
    private int message;// 信息条数
    private int lastId;// 对消息进行分割时使用
    private GroupType groupType;// 分组,处理列表项的背景颜色
    private String webUrl;

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public int getLastId() {
        return lastId;
    }

    public void setLastId(int lastId) {
        this.lastId = lastId;
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleSub() {
        return titleSub;
    }

    public void setTitleSub(String titleSub) {
        this.titleSub = titleSub;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public int getFunType() {
        return funType;
    }

    public void setFunType(int funType) {
        this.funType = funType;
    }

    public GroupType getGroupType() {
        return groupType;
    }

    public void setGroupType(GroupType groupType) {
        this.groupType = groupType;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    /**
     * Position of a row within its group, which decides the row's background.
     */
    public static enum GroupType {
        SINGLE, TOP, MIDDLE, BOTTOM
    }

    public static enum ItemType {
        /**
         * Each constant stores an int code, 0, 1 and 2 in declaration order; the field is
         * package-private and has no getter.
         */
        AVATAR(0), NORMAL(1), DIVIDER(2);

        /**
         * The initial 0 is always overwritten by the constructor.
         */
        int value = 0;

        private ItemType(int value) {
            this.value = value;
        }
    }
}
