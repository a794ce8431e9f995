package com.lanberio.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件读写
 */
public class FileUtil {

    public static boolean isExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 读取整个文本文件（UTF-8）；读不到返回空内容
     */
    public static StringBuilder readFile(File file) {
        StringBuilder builder = new StringBuilder();
        if (file == null || !file.isFile()) {
            return builder;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(reader);
        }
        return builder;
    }

    /**
     * 读取应用私有目录下的文件
     */
    public static String readFile(Context context, String name) {
        return readFile(new File(context.getFilesDir(), name)).toString();
    }

    /**
     * 写入应用私有目录下的文件
     */
    public static boolean writeFile(Context context, String name, String content) {
        return writeString(new File(context.getFilesDir(), name), content);
    }

    public static boolean writeString(File file, String content) {
        if (file == null || content == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(writer);
        }
    }

    /**
     * 把响应体写入文件
     */
    public static boolean wiriteFile(File file, Response response) {
        if (file == null || response == null) {
            return false;
        }
        ResponseBody body = response.body();
        if (body == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = body.byteStream();
            out = new FileOutputStream(file);
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * 响应的版本标记：ETag，没有则 Last-Modified，都没有则内容长度
     */
    public static String getTag(Response response) {
        if (response == null) {
            return "";
        }
        String tag = response.header("ETag");
        if (tag == null) {
            tag = response.header("Last-Modified");
        }
        if (tag == null) {
            tag = response.header("Content-Length", "");
        }
        return tag;
    }

    public static void fileCopy(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            copy(in, out);
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * 删除文件或整个目录
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static long sizeOfDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOfDirectory(child);
            }
        }
        return size;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
