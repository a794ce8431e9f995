/*
 * Stand-in for the xUtils library's entry point org.xutils.x, which is not served here. The app
 * only initialises it: Ext.init keeps the Application and Ext.setDebug the debug flag.
 */
package org.xutils;

import android.app.Application;

public final class x {

    private x() {
    }

    public static class Ext {

        private static Application app;
        private static boolean debug;

        private Ext() {
        }

        public static void init(Application application) {
            if (app == null) {
                app = application;
            }
        }

        public static void setDebug(boolean isDebug) {
            debug = isDebug;
        }
    }
}
