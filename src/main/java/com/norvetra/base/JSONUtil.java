/*
 * Reads a named asset as text and parses it into a JSONObject, returning null if the asset cannot
 * be read or the text is not a valid JSON object.
 */
package com.norvetra.base;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
    public static JSONObject loadJsonAssets(Context mContext, String jsonName) {
        StringBuilder sb = new StringBuilder();
        BufferedReader bf = null;
        AssetManager manager = mContext.getAssets();
        try {
            bf = new BufferedReader(new InputStreamReader(manager.open(jsonName)));
            String line;
            // readLine drops line terminators and the lines are joined with no separator. JSON
            // whitespace between tokens is therefore lost harmlessly, but a line break inside a
            // string literal would disappear.
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Parse failures are only logged, so callers must handle a null result.
        JSONObject object = null;
        try {
            object = new JSONObject(sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
