package com.norvetra.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters for IhimeeClient. Text fields and file fields are kept apart: the text
 * fields go into the query or form, the files become multipart parts named by their key. Both
 * keep the order in which they were put.
 */
public class IhimeeHttpParams {

    private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
    private final LinkedHashMap<String, File> paramFiles = new LinkedHashMap<String, File>();

    public IhimeeHttpParams() {
    }

    /**
     * A null value is sent as an empty field.
     */
    public void put(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    public void put(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    /**
     * Adds a file part. The file must exist when it is put, otherwise nothing is added.
     */
    public void put(String key, File file) throws FileNotFoundException {
        if (file == null || !file.exists() || !file.isFile()) {
            throw new FileNotFoundException(file == null ? "null" : file.getAbsolutePath());
        }
        paramFiles.put(key, file);
    }

    public void remove(String key) {
        params.remove(key);
        paramFiles.remove(key);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, File> getParamFiles() {
        return paramFiles;
    }

    /**
     * The text fields as a query string, a=1&b=2, each value URL-encoded.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
