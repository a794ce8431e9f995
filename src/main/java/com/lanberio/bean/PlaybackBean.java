/*
 * Holds the parameters for opening a recorded session, given either a join URL or a user id,
 * nickname and room id, with checkParam validating them.
 */
package com.lanberio.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class PlaybackBean implements Serializable {

    public String jurl;//加入房间口令
    public String code;
    public int timeOut = 30000;//超时时间,默认30秒.

    public String path;//录像存储路径,只读.
    public int playMod;//录像模式,只读.
    public String jroomId;//教室ID,只读.

    public String juid;
    public String jnickname;
    public int jrole;

    public PlaybackBean(String juid, String jnickname, String jroomId, String path, int playMod, int jrole, int timeOut) {
        this.juid = juid;
        this.jnickname = jnickname;
        this.jroomId = jroomId;
        this.path = path;
        this.playMod = playMod;
        // Stored as 2 whatever jrole is passed in.
        this.jrole = 2;//回放只有学生身份
        this.timeOut = timeOut;
    }

    public PlaybackBean(String jurl, String path, int playMod, int timeOut, String jroomId) {
        this.jurl = jurl;
        this.path = path;
        this.playMod = playMod;
        this.timeOut = timeOut;
        this.jroomId = jroomId;
    }

    public int checkParam() {
        int result = 1;
        // Gives -1 for an empty path, playMod -1 or timeOut outside 0 to 30000; otherwise with
        // jurl null, 0 when all three ids are set, -1 when code is also empty, else 1. e.g. jurl
        // set, path "p", playMod 0, timeOut 30000 gives 1.
        if (!TextUtils.isEmpty(path) && playMod != -1 && timeOut >= 0 && timeOut <= 30000) {
            if (jurl == null) {
                if (!TextUtils.isEmpty(juid) && !TextUtils.isEmpty(jnickname)
                        && !TextUtils.isEmpty(jroomId)) {
                    result = 0;
                } else if (TextUtils.isEmpty(code)) {
                    result = -1;
                }
            }
        } else {
            result = -1;
        }
        return result;
    }
}
