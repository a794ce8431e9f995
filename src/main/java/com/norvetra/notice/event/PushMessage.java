package com.norvetra.notice.event;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * push消息中携带的字段内容
 */
public class PushMessage {
    private int functionID;//功能ID
    private String title;//标题
    private String content;//内容
    private int tabID;
    private String webpage;
    private String lastID;
    private String userID;

    public PushMessage(int functionID, String title, String content) {
        this.functionID = functionID;
        this.title = title;
        this.content = content;
    }

    /**
     * Parses the push extra JSON and returns true only if parsing finished. Keys are matched
     * without regard to case; lastid and userid come back lowercase, webpage keeps its case. A null or malformed extra
     * returns false and leaves the fields as they were.
     */
    public boolean setExtra(String extra) {
        boolean result = false;
        try {
            JSONObject source = new JSONObject(extra);
            JSONObject jsonObject = new JSONObject();
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                jsonObject.put(key.toLowerCase(Locale.ROOT), source.get(key));
            }
            // Missing keys fall back to defaults: tabid -1, lastid "-1", webpage and userid empty.
            tabID = jsonObject.optInt("tabid", -1);
            webpage = jsonObject.optString("webpage", "");
            lastID = jsonObject.optString("lastid", "-1").toLowerCase(Locale.getDefault());
            userID = jsonObject.optString("userid", "").toLowerCase(Locale.getDefault());
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getFunctionID() {
        return functionID;
    }

    public int getTabID() {
        return tabID;
    }

    public String getWebpage() {
        return webpage;
    }

    public String getLastID() {
        return lastID;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUserID(){
        return userID;
    }
}
