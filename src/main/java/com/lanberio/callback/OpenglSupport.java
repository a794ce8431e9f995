package com.lanberio.callback;

/**
 * Handed by the host to the video renderers (GLFrameRenderer.setOpenglSupport) as the receiver of
 * their OpenGL ES 2.0 support reports.
 */
public interface OpenglSupport {
}
