/*
 * Stand-in for the sharing SDK's SinaWeibo platform (cn.sharesdk.sina.weibo): shares through
 * the com.sina.weibo client app (see Platform).
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected String getClientPackage() {
        return "com.sina.weibo";
    }
}
