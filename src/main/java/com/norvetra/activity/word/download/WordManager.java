/*
 * Maps a picture ID to local storage and forwards download work to one IWordDownloadManager held
 * by a lazily created single instance. A set's directory is BasePath.STUDY_PATH_WORD plus the ID
 * and a slash; its JSON lives in that directory under the hash of the ID, and that full path is
 * the tag used for downloading, listening and cancelling. Resource URLs from the cards are listed
 * for download by getDownloadUrl and later rewritten by formatWordCard to that directory plus the
 * hash of each URL, so both sides must keep the same naming rule.
 */
package com.norvetra.activity.word.download;

import android.text.TextUtils;

import com.norvetra.activity.picturebook.IPictureBookDirManager;
import com.norvetra.activity.word.WTemplateType;
import com.norvetra.activity.word.WordCard;
import com.norvetra.activity.word.WordDetails;
import com.norvetra.activity.word.WordItem;
import com.norvetra.base.BasePath;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;

import java.io.File;
import java.util.ArrayList;

public class WordManager implements IPictureBookDirManager {

    private static WordManager pictureBookManager;

    private IWordDownloadManager mDownloadManager;

    private WordManager() {
        mDownloadManager = new IWordDownloadManager();
    }

    /**
     * Created on the first call; later calls return the same object, so every caller shares one
     * download manager and its listener maps.
     */
    public static WordManager getInstance() {
        if (pictureBookManager == null) {
            pictureBookManager = new WordManager();
        }
        return pictureBookManager;
    }

    /** 获取 Tag（路径） */
    public String getTagUrl(String pictureID) {
        String filePath = getFilePath(pictureID);
        return filePath;
    }

    /**
     * Rewrites the card in place so its URLs point at downloaded files; option entries are
     * replaced inside the list returned by getOptionList, and the fields touched mirror those
     * collected in getDownloadUrl.
     */
    public void formatWordCard(String mKey, WordCard wordCard) {

        String fileDir = WordManager.getInstance().getFileDir(mKey);

        //Question Picture
        if (wordCard.getTemplateCode() == WTemplateType.WORD_IMAGE.value) {
            ArrayList<String> tempUrl = wordCard.getOptionList();
            for (int i = 0; i < tempUrl.size(); i++) {
                tempUrl.set(i, getFileResPath(fileDir, tempUrl.get(i)));
            }
        }
        //AudioUrl
        wordCard.setAudioUrl(getFileResPath(fileDir, wordCard.getAudioUrl()));

        WordDetails wordDetails = wordCard.getWordItem();
        wordDetails.setExplainPicture(getFileResPath(fileDir, wordDetails.getExplainPicture()));
        wordDetails.setTipsPicutre(getFileResPath(fileDir, wordDetails.getTipsPicutre()));

        WordItem mNWordItem = wordDetails.getExample();
        if (mNWordItem != null) {
            mNWordItem.setAudioUrl(getFileResPath(fileDir, mNWordItem.getAudioUrl()));
        }

        WordItem mOWordItem = wordDetails.getWord();
        if (mOWordItem != null) {
            mOWordItem.setAudioUrl(getFileResPath(fileDir, mOWordItem.getAudioUrl()));
        }

    }

    /**
     * Appends the URL's hash name to fileDir, e.g. a dir ".../abc/" and a URL whose hashCode is 42
     * give ".../abc/42".
     */
    private String getFileResPath(String fileDir, String url) {
        StringBuilder tempPath = new StringBuilder(fileDir);
        tempPath.append(getFileName(url));
        return tempPath.toString();
    }


    /** 是否进行下载 */
    public boolean isDownloading(String pictureID) {
        String filePath = getFilePath(pictureID);
        return mDownloadManager.isDownloading(filePath);
    }

    public void registerListener(String pictureID, IWordDownloadManager.WordDownloadListener l) {
        String filePath = getFilePath(pictureID);
        mDownloadManager.registerListener(filePath, l);
    }

    /**
     * 开始下载
     */
    public void startDownload(String pictureID, String url, IWordDownloadManager.WordDownloadListener l) {
        String fileDir = getFileDir(pictureID);
        String filePath = getFilePath(pictureID);
        mDownloadManager.downloadWord(fileDir, filePath, url, l);
    }

    /** 取消下载 */
    public void cancel(String pictureID) {
        String filePath = getFilePath(pictureID);
        mDownloadManager.cancel(filePath);
    }

    @Override
    public String getFileDir(String pictureID) {
        StringBuilder filePath = new StringBuilder(BasePath.STUDY_PATH_WORD);
        filePath.append(pictureID);
        filePath.append("/");
        return filePath.toString();
    }

    @Override
    public String getFileName(String pictureID) {
        // hashCode may be negative, so names can start with a minus sign; different strings with
        // the same hash map to the same file.
        return String.valueOf(pictureID.hashCode());
    }

    /**
     * 根据key获取单词卡信息 *
     */
    public String getWordByID(String pictureID) {
        long time1 = System.currentTimeMillis();
        String filePath = getFilePath(pictureID);
        File file = new File(filePath);
        String msg = FileManager.getInstance().fileToString(file);
        if (msg == null) {
            long time2 = System.currentTimeMillis();
            Helper.log("getPictureBookTime null :" + (time2 - time1) + "");
        } else {
            long time2 = System.currentTimeMillis();
            Helper.log("getPictureBookTime:" + (time2 - time1) + "");
        }
        return msg;
    }

    /**
     * Concatenates the per-card lists in card order; the download phase fetches them by index, and
     * a URL listed twice is downloaded twice to the same file name.
     */
    public ArrayList<String> formatWordCardToString(ArrayList<WordCard> wordCardList) {
        ArrayList<String> urlList = new ArrayList<>();
        for (WordCard wordCard : wordCardList) {
            ArrayList<String> tempUrlList = getDownloadUrl(wordCard);
            urlList.addAll(tempUrlList);
        }
        return urlList;

    }

    /**
     * Option images are added only for the image template and the word audio always; example
     * audio, explain and tips pictures are added only when non-empty.
     */
    private ArrayList<String> getDownloadUrl(WordCard wordCard) {
        WordDetails mWordDetails = wordCard.getWordItem();
        ArrayList<String> urlList = new ArrayList<>();
        //Question Picture
        if (wordCard.getTemplateCode() == WTemplateType.WORD_IMAGE.value) {
            ArrayList<String> answerList = wordCard.getOptionList();
            urlList.addAll(answerList);
        }
        //Question Audio
        urlList.add(mWordDetails.getWord().getAudioUrl());
        //Example Audio
        if (mWordDetails.getExample() != null && !TextUtils.isEmpty(mWordDetails.getExample().getAudioUrl())) {
            urlList.add(mWordDetails.getExample().getAudioUrl());
        }
        //Question Explain
        if (!TextUtils.isEmpty(mWordDetails.getExplainPicture())) {
            urlList.add(mWordDetails.getExplainPicture());
        }
        // TIPS picture
        if (!TextUtils.isEmpty(mWordDetails.getTipsPicutre())) {
            urlList.add(mWordDetails.getTipsPicutre());
        }
        return urlList;
    }

    /**
     * 插入单词卡信息 *
     */
    public boolean saveInfoByID(String filePath, String wordJSONStr) {
        File file = new File(filePath);
        return FileManager.getInstance().writeInputString(file, wordJSONStr);
    }

    /**
     * 删除单词卡信息 *
     */
    public void deleteInfoByID(String pictureID) {
        String fileDir = getFileDir(pictureID);
        FileManager.getInstance().deleteFile(fileDir);
    }

    private String getFilePath(String pictureID) {
        String filePath = getFileDir(pictureID) + getFileName(pictureID);
        return filePath;
    }
}
