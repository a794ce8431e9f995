/*
 * Forwards a native status line as a form POST to the status endpoint through the shared
 * OkhttpUtils client; null, empty or '='-free input sends nothing.
 */
package com.lanberio.analysis;

import com.lanberio.util.Constants;
import com.lanberio.util.OkhttpUtils;

import okhttp3.FormBody;

public class CppStatusLogUtils {
    private static FormBody formBody;
    public static final String KEY = "result";

    public static void sendLog2Server(String logmsg) {
        if (logmsg == null || logmsg.equals("")) {
            return;
        }

        // Parts after the second are dropped, so "a=b=c" posts only the field a with value b.
        String[] strs = logmsg.split("=");
        if (strs == null || strs == null) {
            return;
        }

        if (strs.length < 2) {
            return;
        }

        formBody = new FormBody.Builder()
                .addEncoded(strs[0], strs[1]).build();

        OkhttpUtils.getInstance().post(Constants.CPP_STATUS_URL, formBody, new OkhttpUtils.DefaultResultCallback<>());

    }
}
