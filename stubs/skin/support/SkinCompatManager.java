/*
 * Stand-in for the Android-skin-support library's SkinCompatManager (skin.support), which is not
 * served here. The app loads the default skin and turns off skinning of every activity: with no
 * skin package present the default skin is the app's own resources, so loading it changes
 * nothing, and the settings are only kept.
 */
package skin.support;

import android.app.Application;

public class SkinCompatManager {

    private static volatile SkinCompatManager sInstance;

    private boolean mSkinAllActivityEnable = true;
    private String mSkinName = "";

    private SkinCompatManager() {
    }

    public static SkinCompatManager withoutActivity(Application application) {
        if (sInstance == null) {
            synchronized (SkinCompatManager.class) {
                if (sInstance == null) {
                    sInstance = new SkinCompatManager();
                }
            }
        }
        return sInstance;
    }

    public static SkinCompatManager getInstance() {
        return sInstance;
    }

    /** Loads the default skin: the app's own resources. */
    public void loadSkin() {
        mSkinName = "";
    }

    public SkinCompatManager setSkinAllActivityEnable(boolean enable) {
        mSkinAllActivityEnable = enable;
        return this;
    }
}
