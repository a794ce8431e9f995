/*
 * Downloads a word item. It fetches the word list JSON, parses it into word cards, turns the cards
 * into the URLs to fetch, and fetches them in turn into the item's folder. Finally it stores the
 * JSON through the word manager, whose record for the item id marks it as downloaded.
 */
package com.norvetra.activity.study.download;

import android.text.TextUtils;

import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.activity.word.WordCard;
import com.norvetra.activity.word.WordParse;
import com.norvetra.activity.word.download.WordManager;
import com.norvetra.util.FileManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemDownloadByWord extends IItemDownload {

    public void startDownload(StudyItem studyItem, IItemDownloadListener mlistener) {
        downloadResource(studyItem, mlistener);
    }

    @Override
    public String getFileName(String url) {
        return String.valueOf(url.hashCode());
    }

    @Override
    public String getFileDir(StudyItem studyItem) {
        return WordManager.getInstance().getFileDir(studyItem.getId());
    }

    @Override
    public String getTAG(StudyItem studyItem) {
        return WordManager.getInstance().getTagUrl(studyItem.getId());
    }

    @Override
    public ArrayList<String> getDownloadList(String resInfo) {
        // Returns null when the JSON cannot be parsed; the base class then reports
        // ResourceParseError to listeners.
        ArrayList<String> list = null;
        try {
            JSONObject mJSONObject = new JSONObject(resInfo);
            ArrayList<WordCard> mBaseList = WordParse.parseWordList(mJSONObject);
            list = WordManager.getInstance().formatWordCardToString(mBaseList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public boolean alreadyDownload(StudyItem studyItem) {
        String wordJson = WordManager.getInstance().getWordByID(studyItem.getId());
        // Downloaded means the word manager holds non-empty JSON for the item id.
        return !TextUtils.isEmpty(wordJson);
    }

    @Override
    public void downloadFinish(String fileDir, RequestInfo requestInfo) {
        // The JSON path uses the hash of the item id, matching the naming of the word files.
        String path = fileDir + getFileName(requestInfo.studyItemID);
        WordManager.getInstance().saveInfoByID(path, requestInfo.resInfo);
    }

    @Override
    public void deleteRes(StudyItem studyItem) {
        // Removes the item's whole folder rather than single files.
        FileManager.getInstance().deleteFile(getFileDir(studyItem));
    }

}
