/*
 * Parses the news endpoint's JSON into a NewsModel. The model carries the result code, the banner
 * items and the news rows, or the error text when the code is 0.
 */
package com.norvetra.activity.news;

import com.norvetra.activity.home.KMessageItem;
import com.norvetra.base.model.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsModel extends BaseModel{
	private ArrayList<KMessageItem> topList;
	private ArrayList<NewsItem> list;
	
	public ArrayList<KMessageItem> getTopList() {
		return topList;
	}

	public void setTopList(ArrayList<KMessageItem> topList) {
		this.topList = topList;
	}

	public ArrayList<NewsItem> getList() {
		return list;
	}

	public void setList(ArrayList<NewsItem> list) {
		this.list = list;
	}

	public static NewsModel jsonParse(JSONObject jsonObject) {
		NewsModel model=null;
		try {
		 // optInt yields 0 when ResultCode is missing, so such a reply is handled as an error
		 // reply.
		 int resultCode = jsonObject.optInt("ResultCode");
		 model=new NewsModel();
		 model.setCode(resultCode);
		 // Only code 1 fills the lists. For any other code both getters return null.
		 if(resultCode==1){
			 JSONObject resultObject=jsonObject.optJSONObject("Result");
			 // optJSONObject and optJSONArray return null for missing keys. A reply without
			 // Result, Banners or List therefore throws a NullPointerException, which the catch
			 // turns into a null model.
			 JSONArray array=resultObject.optJSONArray("Banners");
			 ArrayList<KMessageItem> topList=new ArrayList<KMessageItem>();
			 int length=array.length();
			 for(int i=0;i<length;i++){
				 JSONObject jsonObj = array.optJSONObject(i);
				 KMessageItem item=new KMessageItem();
				 item.setId(jsonObj.optInt("ID"));
				 item.setImageURL(jsonObj.optString("Image"));
				 item.setUrl(jsonObj.optString("Url"));
				 item.setTitle(jsonObj.optString("Title"));
				 topList.add(item);
			 }
			 model.setTopList(topList);
			 
			 JSONArray listArray=resultObject.optJSONArray("List");
			 ArrayList<NewsItem> list=new ArrayList<NewsItem>();
			 length=listArray.length();
			 NewsItem item;
			 for(int i=0;i<length;i++){
				 JSONObject jsonObj = listArray.optJSONObject(i);
				 item=new NewsItem();
				 // Row IDs are kept as strings, while banner IDs are read as ints.
				 item.setId(jsonObj.optString("ID"));
				 item.setImage(jsonObj.optString("Image"));
				 item.setUrlPath(jsonObj.optString("Url"));
				 item.setTitle(jsonObj.optString("Title"));
				 item.setTitle(jsonObj.optString("Title"));
				 item.setSource(jsonObj.optString("Source"));
				 item.setDate(jsonObj.optString("Date"));
				 list.add(item);
			 }
			 model.setList(list);
		 }else if(resultCode==0){
			 String errorInfo = jsonObject.optString("ErrorInfo");
			 model.setErrorInfo(errorInfo);
		 }
		}catch (Exception e) {
			e.printStackTrace();
			// Any parse failure drops the partly built model.
			model=null;
		}
		
		return model;
	}
}
