/*
 * Holds a single public int id, defaulting to 0, which the constructor replaces.
 */
package com.norvetra.notice.event;

/**
 * 收藏页面删除图片后， 发送消息通知,其他包含收藏页面的页面移除该图片
 */
public class DeleteFavoritesEvent {
    public int id = 0;

    public DeleteFavoritesEvent(int id) {
        this.id = id;
    }
}
