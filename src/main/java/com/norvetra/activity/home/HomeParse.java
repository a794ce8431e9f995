package com.norvetra.activity.home;

import com.norvetra.base.model.BaseList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeParse {

    /**
     * 解析 HomeItem
     */
    public static BaseList<HomeItem> parseHomeItem(JSONObject jsonObject) {
        BaseList<HomeItem> list = null;
        try {

            int resultCode = jsonObject.optInt("ResultCode");
            list = new BaseList<HomeItem>();
            list.setCode(resultCode);
            ArrayList<HomeItem> groupList = new ArrayList<HomeItem>();
            list.setList(groupList);
            if (resultCode == 1) {

                JSONArray jsonArray = jsonObject.optJSONArray("Result");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                    HomeItem item = new HomeItem();
                    item.setType(jsonObj.optInt("Type"));
                    item.setTitle(jsonObj.optString("Title"));
                    item.setUrl(jsonObj.optString("Url"));
                    item.setImageURL(jsonObj.optString("Image"));
                    item.setLastId(jsonObj.optInt("LastId"));
                    item.setMessageNum(jsonObj.optInt("New"));
                    item.setContent(jsonObj.optString("Content"));

                    groupList.add(item);

                }


            } else if (resultCode == 0) {
                list.setErrorInfo(jsonObject.optString("ErrorInfo"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
        }

        return list;
    }
}
