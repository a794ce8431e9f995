/*
 * Holds a user's account and profile data, including a password and a key, as plain fields with
 * getters and setters. Class membership is stored as raw text. getClassId turns it into a
 * comma-separated ID string, and getClassList turns it into a list of ClassItem objects; each
 * accepts either JSON array text or comma-separated IDs.
 */
package com.norvetra.base.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfo {
    private boolean showPicture;
    private int personType;
    private int lastId;
    private int firstId;
    private String userId;
    private String userName;
    private String password;
    private String brithday;
    private String key;
    private String nickName;
    private String avatar;
    private boolean lastLogin;
    private int recordMaxTime;
    private String mobile;
    /** Json数组格式，获取时再次转化 */
    private String classList;

    public boolean showPicture() {
        return showPicture;
    }

    public void setShowPicture(boolean showPicture) {
        this.showPicture = showPicture;
    }

    public int getPersonType() {
        return personType;
    }

    public void setPersonType(int personType) {
        this.personType = personType;
    }

    public int getLastId() {
        return lastId;
    }

    public void setLastId(int lastId) {
        this.lastId = lastId;
    }

    public int getFirstId() {
        return firstId;
    }

    public void setFirstId(int firstId) {
        this.firstId = firstId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(boolean lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getRecordMaxTime() {
        return recordMaxTime;
    }

    public void setRecordMaxTime(int recordMaxTime) {
        this.recordMaxTime = recordMaxTime;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    // 班级编号以','分隔，去掉最后一个','号
    public String getClassId() {
        // Builds the joined ID string by appending each Id plus a comma and then dropping the
        // final comma. For example [{"Id":"3"},{"Id":"7"}] builds 3,7, and trimming leaves 3,7. An
        // empty array [] appends nothing, so the length check skips the deletion and the result is
        // empty.
        String classId = "";
        if (classList == null) {
            return classId;
        }
        StringBuilder sb = new StringBuilder();
        try {
            JSONArray jsonArray = new JSONArray(classList);
            for (int i = 0; i < jsonArray.length(); i++) {
                sb.append(jsonArray.getJSONObject(i).optString("Id"));
                sb.append(",");
            }
            // Without this check an empty array would call deleteCharAt(-1) and throw
            // StringIndexOutOfBoundsException.
            if (jsonArray.length() >= 1) {
                sb.deleteCharAt(sb.length() - 1);
            }
        } catch (Exception e) {
            // Non-JSON text without a comma is taken as a single class ID and returned unchanged.
            if (!classList.contains(",")) {
                return classList;
            }
            // split drops trailing empty strings, so 4,9, yields 4 and 9, and the rebuilt result
            // is 4,9 without the trailing comma.
            String[] list = classList.split(",");
            for (int i = 0; i < list.length; i++) {
                sb.append(list[i]);
                sb.append(",");
            }
            // A value such as a lone comma splits into an empty array, so this guard again
            // prevents deleting at index -1.
            if (list.length >= 1) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        classId = sb.toString();
        return classId;
    }

    public String getBrithday() {
        return brithday;
    }

    public void setBrithday(String brithday) {
        this.brithday = brithday;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Stores the raw text that getClassId and getClassList parse on each call; nothing is
     * validated here.
     */
    public void setClassInfo(String classInfo) {
        this.classList = classInfo;
    }

    public String getClassInfo() {
        return classList;
    }

    // 获取班级列表，为了方便调用自动创建了ID 和Name
    public ArrayList<ClassItem> getClassList() {
        // Same parsing as MyPerson.getClassList. JSON objects give Id and Name from their fields,
        // while comma-separated IDs get generated names such as 班级编号(7) for ID 7. A missing value
        // returns an empty list rather than null.
        ArrayList<ClassItem> mList = new ArrayList<ClassItem>();
        if (classList == null) {
            return mList;
        }
        try {
            JSONArray jsonArray = new JSONArray(classList);
            for (int i = 0; i < jsonArray.length(); i++) {
                ClassItem item = new ClassItem();
                JSONObject classObject = jsonArray.getJSONObject(i);
                item.setId(classObject.optString("Id"));
                item.setName(classObject.optString("Name"));
                mList.add(item);
            }
        } catch (Exception e) {
            if (!classList.contains(",")) {
                ClassItem item = new ClassItem();
                item.setId(classList);
                item.setName(classList);
                mList.add(item);
            } else {
                String[] list = classList.split(",");
                for (int i = 0; i < list.length; i++) {
                    ClassItem item = new ClassItem();
                    item.setId(list[i]);
                    item.setName("班级编号(" + list[i] + ")");
                    mList.add(item);
                }
            }
        }

        return mList;
    }


}
