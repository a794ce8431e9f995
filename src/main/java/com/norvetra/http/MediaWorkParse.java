/*
 * Turns JSON responses from the server into homework media models: a scene of upload limits, a
 * single work with its limits, or a work list with student, constraint and answer data. Each
 * public method reads ResultCode, fills the model body only when it is 1 and the error text only
 * when it is 0, and returns null if any exception escapes parsing. The private helpers nest:
 * parseMediaWorkItem reads a work's owner, text, media arrays and score, and parseScore parses its
 * CorrectInfo block back through parseMediaWorkItem, so corrections nest as deep as the JSON does.
 */
package com.norvetra.http;

import android.util.SparseArray;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.homework.model.AudioItem;
import com.norvetra.homework.model.MediaWorkItem;
import com.norvetra.homework.model.MediaWorkListModel;
import com.norvetra.homework.model.MediaWorkScene;
import com.norvetra.homework.model.MediaWorkSingleModel;
import com.norvetra.homework.model.Score;
import com.norvetra.homework.model.ScoreItem;
import com.norvetra.homework.model.WPerson;
import com.norvetra.homework.model.WStudent;
import com.norvetra.homework.model.WStudentClassInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaWorkParse {

    /**
     * Parses a response whose Result object holds only the limits for a media answer; the Result
     * object is passed whole to the shared scene filler.
     */
    public static MediaWorkScene parseWorkScene(JSONObject jsonObject) {
        MediaWorkScene mMediaWorkScene = null;
        try {
            mMediaWorkScene = new MediaWorkScene();
            int resultCode = jsonObject.optInt("ResultCode");
            mMediaWorkScene.setCode(resultCode);
            // A code other than 1 or 0 leaves the scene holding only its code, with no limits and
            // no error text.
            if (resultCode == 1) {

                JSONObject resultObj = jsonObject.optJSONObject("Result");

                parseMediaWorkScene(mMediaWorkScene, resultObj);
            } else if (resultCode == 0) {

                String errorInfo = jsonObject.optString("ErrorInfo");
                mMediaWorkScene.setErrorInfo(errorInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A missing Result object makes the scene filler throw, which lands here, so callers
            // get null rather than a half-filled scene.
            mMediaWorkScene = null;
        }

        return mMediaWorkScene;

    }

    /**
     * Reads one work from Result, with the correction limits taken from its nested
     * CorrectConstraint object.
     */
    public static MediaWorkSingleModel parseSingleMediaWorkList(JSONObject jsonObject) {

        MediaWorkSingleModel mMediaWorkSingleModel = null;
        try {
            mMediaWorkSingleModel = new MediaWorkSingleModel();
            int resultCode = jsonObject.optInt("ResultCode");
            mMediaWorkSingleModel.setCode(resultCode);
            if (resultCode == 1) {

                JSONObject resultObj = jsonObject.optJSONObject("Result");

                // The limits come from the nested CorrectConstraint, but the work item below is
                // parsed from Result itself, so both share one JSON level.
                JSONObject correctConstraint = resultObj.optJSONObject("CorrectConstraint");

                MediaWorkScene mMediaWorkScene = new MediaWorkScene();
                parseMediaWorkScene(mMediaWorkScene, correctConstraint);
                mMediaWorkSingleModel.setMediaWorkScene(mMediaWorkScene);

                MediaWorkItem mMediaWorkItem = parseMediaWorkItem(resultObj);
                mMediaWorkSingleModel.setMediaWorkItem(mMediaWorkItem);

            } else if (resultCode == 0) {

                String errorInfo = jsonObject.optString("ErrorInfo");
                mMediaWorkSingleModel.setErrorInfo(errorInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mMediaWorkSingleModel = null;
        }

        return mMediaWorkSingleModel;
    }

    public static MediaWorkListModel parseMediaWorkList(JSONObject jsonObject) {
        MediaWorkListModel mMediaListModel = null;
        try {
            mMediaListModel = new MediaWorkListModel();
            int resultCode = jsonObject.optInt("ResultCode");
            mMediaListModel.setCode(resultCode);

            if (resultCode == 1) {

                JSONObject resultObj = jsonObject.optJSONObject("Result");

                // media-work info

                JSONObject mediaWorkObj = resultObj.optJSONObject("MediaWorkInfo");

                // MediaWorkInfo is not null-checked; if it is absent, parseMediaWorkItem catches
                // the failure itself and stores a null work item instead of failing the whole
                // list.
                MediaWorkItem mMediaWorkItem = parseMediaWorkItem(mediaWorkObj);
                mMediaListModel.setMediaWorkItem(mMediaWorkItem);

                // StudentInfo
                JSONObject studentObj = resultObj.optJSONObject("StudentInfo");

                // StudentInfo, AnswerConstraint and Answer are each optional: when absent, the
                // matching setter is never called.
                if (studentObj != null) {
                    WStudentClassInfo classInfo = new WStudentClassInfo();

                    // parseScore returns a ScoreItem, so this assignment compiles only because
                    // ScoreItem is assignable to Score.
                    Score score = parseScore(studentObj, "Score");

                    // The same student parser reads both the submitted list and the list of
                    // students who have not answered; a missing array or a non-object element
                    // throws and turns the whole model into null.
                    ArrayList<WStudent> studentList = parseStudentClass(studentObj, "StudentList");

                    ArrayList<WStudent> undoneList = parseStudentClass(studentObj, "UndoneList");

                    classInfo.setScore(score);
                    classInfo.setStudentList(studentList);
                    classInfo.setUndoneList(undoneList);
                    mMediaListModel.setClassInfo(classInfo);
                }

                // AnswerConstraint

                JSONObject answerConstraintObj = resultObj.optJSONObject("AnswerConstraint");
                if (answerConstraintObj != null) {
                    MediaWorkScene mMediaWorkScene = parseMediaWorkScene(answerConstraintObj);
                    mMediaListModel.setMediaWorkScene(mMediaWorkScene);
                }

                // answer-info
                JSONObject answerObj = resultObj.optJSONObject("Answer");

                if (answerObj != null) {
                    MediaWorkItem answerItem = parseMediaWorkItem(answerObj);
                    mMediaListModel.setAnswerItem(answerItem);
                }
            } else if (resultCode == 0) {

                String errorInfo = jsonObject.optString("ErrorInfo");
                mMediaListModel.setErrorInfo(errorInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mMediaListModel = null;
        }

        return mMediaListModel;

    }

    /**
     * Convenience form that builds a fresh scene and fills it through the overload below.
     */
    private static MediaWorkScene parseMediaWorkScene(JSONObject resultObj) {
        MediaWorkScene item = new MediaWorkScene();
        parseMediaWorkScene(item, resultObj);
        return item;
    }

    /**
     * Copies six limits from the given object; a missing key reads as 0, so absent limits show up
     * as zero and never as unset.
     */
    private static void parseMediaWorkScene(MediaWorkScene mediaWork, JSONObject resultObj) {
        mediaWork.setTextMaxLength(resultObj.optInt("TextLength"));

        mediaWork.setAudioMaxNum(resultObj.optInt("AudioNum"));
        mediaWork.setImageMaxNum(resultObj.optInt("ImageNum"));
        mediaWork.setVideoMaxNum(resultObj.optInt("VideoNum"));

        mediaWork.setAudioDuration(resultObj.optInt("AudioDuration"));
        mediaWork.setVideoDuration(resultObj.optInt("VideoDuration"));
    }

    /**
     * Builds one work from its object: owner as a WPerson, description, time, score, then audio,
     * image and video lists. Any exception in here, including a null input or a missing media
     * array, is caught below and yields null instead of propagating.
     */
    private static MediaWorkItem parseMediaWorkItem(JSONObject resultObj) {
        MediaWorkItem item = null;
        try {
            item = new MediaWorkItem();
            item.setWorkID(resultObj.optInt("WorkID"));
            WPerson person = new WPerson();
            person.setAvatar(resultObj.optString("OwnerHeadUrl"));
            person.setId(resultObj.optInt("OwnerId"));
            person.setNickName(resultObj.optString("OwnerName"));
            item.setPerson(person);

            item.setDesc(resultObj.optString("Desc"));
            item.setCreateTime(resultObj.optString("Time"));

            JSONArray audioArray = resultObj.optJSONArray("AudioFile");
            JSONArray imageArray = resultObj.optJSONArray("ImageFile");
            JSONArray videoArray = resultObj.optJSONArray("VideoFile");

            // parseScore runs before the media arrays are read; it returns null when there is no
            // Score object, but its own exceptions are thrown out to this method's catch.
            ScoreItem score = parseScore(resultObj, "Score");
            item.setScore(score);

            // audio-items
            List<AudioItem> audioItemList = new ArrayList<AudioItem>();
            item.setAudioList(audioItemList);
            // Each audio element gives a duration in whole numbers and a play URL, appended in
            // array order.
            for (int i = 0; i < audioArray.length(); i++) {
                JSONObject tempObj = audioArray.optJSONObject(i);
                AudioItem audioItem = new AudioItem();
                audioItem.setDuration(tempObj.optInt("AudioDuration"));
                audioItem.setPlayPath(tempObj.optString("AudioUrl"));
                audioItemList.add(audioItem);
            }

            // image-items
            List<BaseImage> imageList = new ArrayList<BaseImage>();
            item.setImageList(imageList);

            for (int i = 0; i < imageArray.length(); i++) {
                JSONObject tempObj = imageArray.optJSONObject(i);
                BaseImage baseImage = new BaseImage();
                // The same Url fills both the big and the small image, so a single URL serves both
                // sizes.
                baseImage.setBigImage(tempObj.optString("Url"));
                baseImage.setSmallImage(tempObj.optString("Url"));
                baseImage.setWidth(tempObj.optInt("Width"));
                baseImage.setHeight(tempObj.optInt("Height"));
                imageList.add(baseImage);
            }

            // video-items
            List<DynamicVideo> videoList = new ArrayList<DynamicVideo>();
            item.setVideoList(videoList);

            for (int i = 0; i < videoArray.length(); i++) {
                JSONObject tempObj = videoArray.optJSONObject(i);

                DynamicVideo videoItem = new DynamicVideo();
                videoItem.setThumbPath(tempObj.optString("VideoThum"));
                videoItem.setPath(tempObj.optString("VideoUrl"));
                // Video duration is read as a string, unlike the integer audio duration above.
                videoItem.setDuration(tempObj.optString("VideoDuration"));
                videoList.add(videoItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Discards the partly built item so callers see either a full item or null.
            item = null;
        }
        return item;
    }

    /**
     * Reads the named score object; when it is absent the method returns null without reading
     * anything else.
     */
    private static ScoreItem parseScore(JSONObject jsonObj, String optionName) {
        JSONObject scoreObj = jsonObj.optJSONObject(optionName);
        if (scoreObj == null) {
            return null;
        }
        ScoreItem score = new ScoreItem();
        JSONObject correctInfoObj = scoreObj.optJSONObject("CorrectInfo");

        // CorrectInfo is parsed as a full work item; if it is missing, parseMediaWorkItem gets
        // null, throws internally, catches it and returns null, so the score keeps a null
        // correction.
        MediaWorkItem mMediaWorkScoreItem = parseMediaWorkItem(correctInfoObj);

        score.setWorkScoreItem(mMediaWorkScoreItem);

        score.setEnableUrl(scoreObj.optString("EnableImgUrl"));
        score.setDisableUrl(scoreObj.optString("DisableImgUrl"));

        JSONArray optionArray = scoreObj.optJSONArray("Option");
        SparseArray<String> optArray = new SparseArray<String>();

        // Options are not optional here: a missing Option array throws out of this method to the
        // caller's catch.
        for (int i = 0; i < optionArray.length(); i++) {
            JSONObject optObj = optionArray.optJSONObject(i);
            // Options are keyed by their integer Value, so a repeated Value keeps the last Name:
            // entries 1 to A and then 1 to B leave only 1 to B.
            optArray.put(optObj.optInt("Value"), optObj.optString("Name"));
        }
        score.setOptionValue(optArray);
        score.setScoreValue(scoreObj.optInt("ScoreValue"));

        return score;
    }

    /**
     * Turns the named array of students into WStudent objects, each with a person (id, name, head
     * image), the work id and the score value, kept in array order.
     */
    private static ArrayList<WStudent> parseStudentClass(JSONObject jsonObj, String studentName)
            throws JSONException {
        JSONArray studentArray = jsonObj.optJSONArray(studentName);
        ArrayList<WStudent> mStudentInfoList = new ArrayList<WStudent>();
        for (int j = 0; j < studentArray.length(); j++) {
            // getJSONObject throws a JSONException on a non-object element, which is why this
            // method declares that exception for its caller to handle.
            JSONObject studentObj = studentArray.getJSONObject(j);
            WStudent studentItem = new WStudent();
            WPerson person = new WPerson();
            person.setId(studentObj.optInt("StuID"));
            person.setNickName(studentObj.optString("StuName"));
            person.setAvatar(studentObj.optString("StuHead"));
            studentItem.setPerson(person);
            studentItem.setWorkId(studentObj.optInt("WorkID"));
            studentItem.setScoreValue(studentObj.optInt("ScoreValue"));
            mStudentInfoList.add(studentItem);
        }
        return mStudentInfoList;
    }

}
