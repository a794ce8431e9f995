/*
 * Carries one action code for event subscribers; the constants below name codes 1 through 5.
 */
package com.norvetra.notice.event;

public class PushNoticeEvent {
    public static final int ACTION_RESET_WEB_NOTICE = 0x01;//重置动态tab红点
    public static final int ACTION_CHANGE_ACCOUNT = 0x02;//切换账号
    public static final int ACTION_UPDATE_AVATAR = 0x03;//更新头像
    public static final int ACTION_GET_TAB_MESSAGE = 0x04;//请求browser群发消息
    public static final int ACTION_PLAY_PICTURE_FINISH = 0x05;//图片播放结束

    /**
     * Any int is accepted here; only 1 to 5 have named meanings in this class.
     */
    public int actionType = 0;

    public PushNoticeEvent(int actionType) {
        this.actionType = actionType;
    }
}
