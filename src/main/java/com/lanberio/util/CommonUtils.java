package com.lanberio.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Path;
import android.os.Build;

import com.lanberio.bean.DrawPointBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 通用工具：设备信息、时间格式、画线点、服务器切换
 */
public class CommonUtils {

    /**
     * 设备信息，如 "Android 9;Xiaomi;MI 8"
     */
    public static String getDevInfo() {
        return "Android " + Build.VERSION.RELEASE + ";" + Build.MANUFACTURER + ";" + Build.MODEL;
    }

    /**
     * 是否支持 OpenGL ES 2.0
     */
    public static boolean detectOpenGLES20(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info != null && info.reqGlEsVersion >= 0x20000;
    }

    /**
     * 引擎给出的画线点：键为点的序号，值为 "x,y"（640x480 画布坐标），按序号排序
     */
    public static ArrayList<DrawPointBean> getDrawPoints(HashMap<String, String> pointMap) {
        ArrayList<DrawPointBean> points = new ArrayList<DrawPointBean>();
        if (pointMap == null) {
            return points;
        }
        TreeMap<Integer, String> sorted = new TreeMap<Integer, String>();
        for (Map.Entry<String, String> entry : pointMap.entrySet()) {
            try {
                sorted.put(Integer.parseInt(entry.getKey().trim()), entry.getValue());
            } catch (NumberFormatException e) {
                // 不是点的键
            }
        }
        for (String value : sorted.values()) {
            if (value == null) {
                continue;
            }
            String[] xy = value.split(",");
            if (xy.length < 2) {
                continue;
            }
            try {
                points.add(new DrawPointBean(Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim())));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return points;
    }

    /**
     * 把 640x480 画布上的点连成线，缩放到 width x height 的视图上，接在 path 后面
     */
    public static Path getPath(Path path, ArrayList<DrawPointBean> points, int width, int height) {
        if (path == null) {
            path = new Path();
        }
        if (points == null || points.isEmpty()) {
            return path;
        }
        float sx = width / 640f;
        float sy = height / 480f;
        DrawPointBean first = points.get(0);
        path.moveTo(first.drawX * sx, first.drawY * sy);
        for (int i = 1; i < points.size(); i++) {
            DrawPointBean p = points.get(i);
            path.lineTo(p.drawX * sx, p.drawY * sy);
        }
        return path;
    }

    /**
     * "hh:mm:ss"、"mm:ss" 或 "ss" 转为毫秒；格式不对返回 -1
     */
    public static long stringTime2long(String time) {
        if (time == null || time.trim().length() == 0) {
            return -1;
        }
        String[] parts = time.trim().split(":");
        if (parts.length > 3) {
            return -1;
        }
        long seconds = 0;
        try {
            for (String part : parts) {
                long value = Long.parseLong(part.trim());
                if (value < 0) {
                    return -1;
                }
                seconds = seconds * 60 + value;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return seconds * 1000L;
    }

    /**
     * 毫秒转为 "00:00:00"；负数按 0 算
     */
    public static String long2TimeString(long time) {
        if (time < 0) {
            time = 0;
        }
        long seconds = time / 1000L;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * 当天日期，如 "2019-06-01"，用作日志文件名
     */
    public static String getCurrentDayTime() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * 第 index 次失败后换用的服务器：列表中的第 index 个，与当前相同时取下一个
     */
    public static String switchServer(String current, List<String> servers, int index) {
        if (servers == null || servers.isEmpty()) {
            return current;
        }
        int size = servers.size();
        String next = servers.get(Math.abs(index) % size);
        if (next != null && next.equals(current) && size > 1) {
            next = servers.get((Math.abs(index) + 1) % size);
        }
        return next == null ? current : next;
    }
}
