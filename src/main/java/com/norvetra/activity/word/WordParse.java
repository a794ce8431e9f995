/*
 * Turns server JSON into WordCards. For each entry of the "Data" array it reads the template code,
 * content, audio URL, option list, answer values and a WordDetails built from "Detail". The opt*
 * lookups turn missing strings into empty strings and missing ints into 0. SelectOpt with its
 * Option and Answer arrays, Detail and Example are used without null checks, so each entry must
 * contain them.
 */
package com.norvetra.activity.word;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WordParse {
	
	/**
	 * 解析服务端模板的数据
	 */
	public static ArrayList<WordCard> parseWordList(JSONObject jsonObj){
		JSONArray array=jsonObj.optJSONArray("Data");  //模板数组
		ArrayList<WordCard> cardList = new ArrayList<WordCard>();
		// Cards keep the array's order, which WordActivity uses as the question order.
		for(int i=0;i<array.length();i++){ //获取每个模板信息
			WordCard cardItem = new WordCard();
			JSONObject mJsonObj = array.optJSONObject(i);
			int templateType = mJsonObj.optInt("TemplateType");
			cardItem.setTemplateCode(templateType);
			cardItem.setContent(mJsonObj.optString("Content"));
			cardItem.setAudioUrl(mJsonObj.optString("AudioUrl"));
			JSONObject optJson = mJsonObj.optJSONObject("SelectOpt");
			JSONArray optionArr = optJson.optJSONArray("Option");
			ArrayList<String> optList=new ArrayList<String>();
			for(int j = 0; j < optionArr.length(); j ++){
				JSONObject tempObj = optionArr.optJSONObject(j);
				// Image templates list option picture URLs, and all other templates list option
				// titles. For example, an option {"Title":"cat","PictureUrl":"a.png"} adds "a.png"
				// only for WORD_IMAGE.
				if(templateType == WTemplateType.WORD_IMAGE.value){
					optList.add(tempObj.optString("PictureUrl"));
				}else{
					optList.add(tempObj.optString("Title"));
				}
			}
			
			JSONArray array1 = optJson.optJSONArray("Answer");
			for(int j = 0; j < array1.length(); j ++){
				// Each answer entry adds its integer Value. For example, [{"Value":2}] adds 2, and
				// an entry without Value adds 0.
				int value = array1.optJSONObject(j).optInt("Value");
				cardItem.addAnswerValue(value);
			}
			cardItem.setOptionList(optList);
			
			//Word详情
			WordDetails details = new WordDetails();
			JSONObject detailObj = mJsonObj.optJSONObject("Detail");
			WordItem wordItem = new WordItem();
			wordItem.setContent(detailObj.optString("Content"));
			wordItem.setAudioUrl(detailObj.optString("AudioUrl"));
			wordItem.setDefinition(detailObj.optString("Definition"));
			details.setWord(wordItem);
			
			JSONObject exampleObj = detailObj.optJSONObject("Example");
			WordItem exampItem = new WordItem();
			// Example fields come from different JSON keys: Annotation as content, AudioAddress as
			// audio and Translation as definition.
			exampItem.setContent(exampleObj.optString("Annotation"));
			exampItem.setAudioUrl(exampleObj.optString("AudioAddress"));
			exampItem.setDefinition(exampleObj.optString("Translation"));
			details.setExample(exampItem);

			details.setExplainPicture(detailObj.optString("ExplainPicture"));
			details.setTips(detailObj.optString("Tips"));
			details.setSimilarWord(detailObj.optString("SimilarWord"));
			details.setTipsPicutre(detailObj.optString("TipsPicture"));
			JSONObject videoObj = detailObj.optJSONObject("VideoInfo");
			// With VideoInfo missing or empty, the video cover and URL stay null, and
			// WordDetailsActivity hides the video section because TextUtils.isEmpty treats null as
			// empty.
			if(videoObj != null && videoObj.length() > 0){
				details.setVideoCover(videoObj.optString("VideoCover"));
				details.setVideoUrl(videoObj.optString("VideoUrl"));
			}
			cardItem.setWordItem(details);
			cardList.add(cardItem);
		}
		return cardList;
	}
}
