// Stand-in for the LiteAV SDK's TXCLog logger, which is not served here: hands on to android.util.Log.
package com.tencent.liteav.basic.log;

import android.util.Log;

public class TXCLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
