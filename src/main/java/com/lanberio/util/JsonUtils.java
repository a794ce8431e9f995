/*
 * Static JSON helpers built on one shared Gson instance, plus org.json for raw arrays and objects.
 * When input is empty or malformed, the parsers print the stack trace and return null or an empty
 * string instead of throwing. paseurlfromjson fills Constants.GlobalConfigure and derives the
 * playback and slide base URLs from it. ImageLoader reads these when its singleton is first
 * created, so the configuration must be parsed before then.
 */
package com.lanberio.util;

import android.text.TextUtils;

import com.lanberio.bean.DrawTextBean;
import com.lanberio.configure.Configure;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static Gson gson = null;
    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    private JsonUtils() {

    }

    public static <T> T GsonToBean(String gsonString, Class<T> cls) {
        T t = null;
        // Returns null for null or empty text, and also for text Gson rejects.
        if (gsonString != null && gsonString.length() > 0) {
            if (gson != null) {
                try {
                    t = gson.fromJson(gsonString, cls);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        return t;
    }

    public static <T> List<T> GsonToList(String gsonString, Class<T> cls) {
        List<T> list = null;
        if (!TextUtils.isEmpty(gsonString)) {
            if (cls != null) {
                if (gson != null) {
                    try {
                        // T is erased at runtime, so the element type is built from cls.
                        list = gson.fromJson(gsonString, TypeToken.getParameterized(List.class, cls).getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }

    public static <T> List<Map<String, T>> GsonToListMaps(String gsonString) {
        List<Map<String, T>> list = null;
        if (!TextUtils.isEmpty(gsonString)) {
            if (gson != null) {
                try {
                    // T cannot be resolved at runtime, so Gson fills the maps with its default
                    // types, for example numbers as Double and nested objects as maps.
                    list = gson.fromJson(gsonString, new TypeToken<List<Map<String, T>>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public static <T> Map<String, T> GsonToMaps(String gsonString) {
        Map<String, T> map = null;
        if (!TextUtils.isEmpty(gsonString)) {
            if (gson != null) {
                try {
                    // The same erasure applies as in GsonToListMaps, so values come back as Gson's
                    // default types.
                    map = gson.fromJson(gsonString, new TypeToken<Map<String, T>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    public  static String GsonString(Object object){
        String gsonString = null;
        if (gson != null) {
            gsonString = gson.toJson(object);
        }
        return gsonString;
    }

    /**
     * Expects [text, x, y, width, height]. For example ["hi",10,20,30,40] gives a bean built from
     * 10, 60, 30, 40 and "hi", because the second argument adds the height to y. A null array
     * gives zeros and empty text; a short or mistyped array returns null.
     */
    public static DrawTextBean getDrawTextBean(JSONArray jarr){
        double horizontal = 0;
        double vertical = 0;
        double width = 0;
        double height = 0;
        String content = "";
        if (jarr != null) {
            try {
                content = jarr.getString(0);
                // getInt truncates a fractional number, so 12.7 becomes 12.
                horizontal = jarr.getInt(1);
                vertical = jarr.getInt(2);
                width = jarr.getInt(3);
                height = jarr.getInt(4);

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return new DrawTextBean(horizontal, vertical + height, width, height, content);
    }

    /**
     * 解析全局配置，并对其中的各类地址列表排序
     * 
     * @param json
     */
    public static void paseurlfromjson(String json) {
        if (!TextUtils.isEmpty(json)) {
            // One catch covers every step. GlobalConfigure is assigned first, so a missing section
            // or an empty list stops the later steps while the earlier assignments remain.
            try {
                Constants.GlobalConfigure = gson.fromJson(json,
                    Configure.class);//拉流和其他地址
                SortUtil.sort(Constants.GlobalConfigure.comon.OPEN_CLASS_URL);
                SortUtil.sort(Constants.GlobalConfigure.comon.PLAYBACK_URL);
                // The first playback entry after sorting, followed by a path separator, becomes
                // the playback base URL.
                Constants.PLAYBACK_URL =Constants.GlobalConfigure.comon.PLAYBACK_URL.get(0).url+ File.separator;
                SortUtil.sort(Constants.GlobalConfigure.comon.PPT_SLIDE_URL);
                // The first slide entry after sorting becomes the default slide host.
                Constants.IMAGE_URL_HEADER_1 = Constants.GlobalConfigure.comon.PPT_SLIDE_URL.get(0).url;
                SortUtil.sort(Constants.GlobalConfigure.configureAndroid.ANDROID_1VNOFFLINE_DOWNLOAD_URL);
                SortUtil.sort(Constants.GlobalConfigure.configureAndroid.PLATFORM_LOG_UPLOAD_URL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the value's text form, for example 5 gives "5" and a nested object gives its JSON.
     * Empty inputs, bad JSON or a missing key give an empty string.
     */
    public static String getJsonObjectValue(String jsons,String param){
        String value="";
        if (!TextUtils.isEmpty(jsons)&&!TextUtils.isEmpty(param)){
            try {
                JSONObject json = new JSONObject(jsons);
                Object object = json.get(param);
                value = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

}
