/*
 * Stand-in for the sharing SDK's QZone platform (cn.sharesdk.tencent.qzone): shares through
 * the com.tencent.mobileqq client app (see Platform).
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected String getClientPackage() {
        return "com.tencent.mobileqq";
    }
}
