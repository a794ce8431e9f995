/*
 * Stand-in for the MobSDK entry point (com.mob), which is not served here: init keeps the
 * application context the sharing stand-in (cn.sharesdk) works with.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    private static volatile Context sContext;

    private MobSDK() {
    }

    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext();
        }
    }

    public static Context getContext() {
        return sContext;
    }
}
