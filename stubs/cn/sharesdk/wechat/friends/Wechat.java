/*
 * Stand-in for the sharing SDK's Wechat platform (cn.sharesdk.wechat.friends): shares through
 * the com.tencent.mm client app (see Platform).
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected String getClientPackage() {
        return "com.tencent.mm";
    }
}
