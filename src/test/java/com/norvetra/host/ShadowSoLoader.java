package com.norvetra.host;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in, on the Robolectric host, for SoLoader's search of the APK's native library folder
 * (Fresco calls it from MyApplication): the JVM host has no such folder (ApplicationInfo's
 * nativeLibraryDir is null), so init puts SoLoader in its own test mode, where loading a library is
 * a no-op. Registered in robolectric.properties.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}
