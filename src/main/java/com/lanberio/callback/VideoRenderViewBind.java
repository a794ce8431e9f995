package com.lanberio.callback;

import com.lanberio.opengles.GLFrameSurface;

/**
 * Supplies one GL surface per remote user's video; bindVideoView must not return null.
 */
public interface VideoRenderViewBind {
    GLFrameSurface bindVideoView(String uid, int handle, int roleType);

    void showBindVideo(GLFrameSurface surface);

    void hideBindVideo(GLFrameSurface surface);
}
