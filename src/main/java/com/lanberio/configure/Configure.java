package com.lanberio.configure;

import java.util.ArrayList;

/**
 * The client configuration (config-&lt;version&gt;.json); field names are the JSON keys.
 */
public class Configure {

    public Comon comon;

    public ConfigureAndroid configureAndroid;

    public static class Comon {
        public ArrayList<URLBean> API_AUTHINFO;
        public ArrayList<URLBean> PLAYBACK_URL;
        public ArrayList<URLBean> OPEN_CLASS_URL;
        public ArrayList<URLBean> PPT_SLIDE_URL;
    }

    public static class ConfigureAndroid {
        public ArrayList<URLBean> ANDROID_1VNOFFLINE_DOWNLOAD_URL;
        public ArrayList<URLBean> PLATFORM_LOG_UPLOAD_URL;
    }
}
