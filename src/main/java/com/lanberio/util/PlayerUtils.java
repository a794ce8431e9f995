/*
 * Static helpers that turn player-side data into app objects and JSON command strings. Chat rows
 * held as byte maps become ChatBean lists, and per-option vote counts are added into a running
 * history. Camera replies, hand-down messages and generic commands are built as JSON arrays led by
 * an id, and stroke points are flattened into a float array for drawing. The methods share no
 * state; only changeLine reads the room policy map, so drawing can be switched off there.
 */
package com.lanberio.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanberio.bean.ChatBean;
import com.lanberio.bean.DrawPointBean;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerUtils {

    /**
     * Each map is one chat row whose values are raw bytes. Any exception, such as a missing key or
     * an unparsable number, ends the loop, and the rows parsed before it are still returned.
     */
    public static ArrayList<ChatBean> getChatBeanArray(ArrayList<HashMap<String, byte[]>> data) {
        ArrayList<ChatBean> chatBeen = new ArrayList<>();
        String username;
        String role;
        String msg;
        String uid;
        try {
            for (HashMap<String, byte[]> map : data) {
                username = new String(map.get("username"), "utf-8");
                role = new String(map.get("role"));
                // The message text is URL-encoded, so it is decoded after the bytes become a
                // string; for example "a%20b" becomes "a b".
                msg = URLDecoder.decode(new String(map.get("msg"), "utf-8"), "UTF-8");
                String time = new String(map.get("timestamp"), "utf-8");
                long timestamp;
                // Parsing through Double accepts forms like "1500000000.7" or "1.5E9"; longValue
                // then drops the fraction, giving 1500000000.
                timestamp = Double.valueOf(time).longValue();

                uid = new String(map.get("uid"), "utf-8");
                ChatBean chatBean = new ChatBean(username, uid, Integer.parseInt(role), msg, timestamp, false);
                chatBeen.add(chatBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatBeen;
    }

    /**
     * 将最新的投票信息累加到投票纪录中，并转换为JSONObject对象
     * @param newVoteInfo 最新一次的投票统计信息
     * @param voteResultHistory 历史投票纪录，会被更新为累加后的结果
     * @return 返回累加后的统计信息
     */
    public static JSONObject processVoteInfo(JSONObject newVoteInfo, JSONObject voteResultHistory) {
        JSONObject updateContents = new JSONObject();
        if (newVoteInfo == null) {
            return updateContents;
        }
        try {
            // With no history a fresh object is used, so the totals equal the new counts and the
            // caller keeps no record of them.
            if (voteResultHistory == null) {
                voteResultHistory = new JSONObject();
            }
            //  计算投票结果
            updateContents.put("A", voteResultHistory.optInt("0") + newVoteInfo.optInt("0"));
            updateContents.put("B", voteResultHistory.optInt("1") + newVoteInfo.optInt("1"));
            updateContents.put("C", voteResultHistory.optInt("2") + newVoteInfo.optInt("2"));
            updateContents.put("D", voteResultHistory.optInt("3") + newVoteInfo.optInt("3"));
            updateContents.put("E", voteResultHistory.optInt("4") + newVoteInfo.optInt("4"));

            // History keys "0" to "4" are overwritten with the sums so the next call adds onto
            // them, and optInt makes absent keys count as 0. Example: history {"0":3} and new
            // {"0":2,"2":1} give A=5, C=1 and the rest 0.
            voteResultHistory.put("0", updateContents.optInt("A"));
            voteResultHistory.put("1", updateContents.optInt("B"));
            voteResultHistory.put("2", updateContents.optInt("C"));
            voteResultHistory.put("3", updateContents.optInt("D"));
            voteResultHistory.put("4", updateContents.optInt("E"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return updateContents;
    }

    public static String setSendMyCameraJson(String id, int errorCode) {
        String jsonStr = "";
        try {
            JSONArray array = new JSONArray();
            JSONObject obj = new JSONObject();
            JSONObject d = new JSONObject();
            // For id "u1" and code 0 the result has the shape
            // ["u1",{"d":{"success":true,"errorCode":0},"t":"ACR"}], and any non-zero code sets
            // success to false. If building fails, the empty string is returned.
            obj.put("success", errorCode == 0);
            obj.put("errorCode", errorCode);
            d.put("d", obj);
            d.put("t", "ACR");
            array.put(id);
            array.put(d);
            jsonStr = array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonStr;
    }

    /**
     * Produces a one-element array such as ["u1"].
     */
    public static String getDownHandStr(String id) {
        JSONArray array = new JSONArray();
        array.put(id);
        return array.toString();
    }

    public static String processCmd(@NonNull String me, @NonNull String params) {
        if (TextUtils.isEmpty(params)) {
            return null;
        }
        // params has the form "type,value". Parts after the second are ignored, and with fewer
        // than two parts the input is returned unchanged.
        String[] par = params.split(",");

        // "true" and "false" become JSON booleans and any other value is quoted as a string. With
        // me "u1", "mute,true" gives ["u1",{"t":"mute","d":true}], while "page,3" gives "d":"3".
        if (par.length >= 2 && "true".equals(par[1])) {
            params = "[\"" + me + "\",{\"t\":\"" + par[0] + "\",\"d\":true}]";

        } else if (par.length >= 2 && "false".equals(par[1])) {
            params = "[\"" + me + "\",{\"t\":\"" + par[0] + "\",\"d\":false}]";

        } else if (par.length >= 2) {
            params = "[\"" + me + "\",{\"t\":\"" + par[0] + "\",\"d\":\"" + par[1] + "\"}]";
        }
        return params;
    }

    public static float[] changeLine(ArrayList<DrawPointBean> drawPoints) {
        String denydraw = RoomPolicyConfig.configMap.get("denyDraw");
        float[] point2Draw = null;
        // When the room policy forbids drawing, or the list is null, null is returned and nothing
        // is drawn.
        if ("true".equals(denydraw) || null == drawPoints) {
            return null;
        }

        int total = drawPoints.size();
        // Points are stored pairwise as x0,y0,x1,y1 and so on. Three points give six floats, and
        // an empty list gives an empty array.
        point2Draw = new float[total * 2];

        for (int index = 0; index < total; index++) {
            point2Draw[index * 2] = drawPoints.get(index).drawX;
            point2Draw[index * 2 + 1] = drawPoints.get(index).drawY;
        }

        return point2Draw;
    }

    /**
     * Only roles 1 and 2 pass.
     */
    public static boolean checkSendAV(int role) {
        return role == 2 || role == 1;
    }
}
