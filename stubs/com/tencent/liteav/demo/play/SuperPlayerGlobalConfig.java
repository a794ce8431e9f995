// Stand-in for the LiteAV SuperPlayer demo module's SuperPlayerGlobalConfig (global player settings),
// which is not served here.
package com.tencent.liteav.demo.play;

public class SuperPlayerGlobalConfig {
    /** Render mode: the picture fills the view (0) or keeps its aspect ratio inside it (1). */
    public static final int RENDER_MODE_FULL_FILL_SCREEN = 0;
    public static final int RENDER_MODE_ADJUST_RESOLUTION = 1;

    private static SuperPlayerGlobalConfig instance;

    /** How many played videos the player's cache keeps. */
    public int maxCacheItem = 5;
    public int renderMode = RENDER_MODE_ADJUST_RESOLUTION;
    public boolean enableHWAcceleration = true;

    public static synchronized SuperPlayerGlobalConfig getInstance() {
        if (instance == null) {
            instance = new SuperPlayerGlobalConfig();
        }
        return instance;
    }
}
