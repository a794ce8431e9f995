/*
 * Uploads a batch of log messages in the background. A pooled task copies the caller's list into a
 * LogMessage with the room, user, package, device info and a yy-MM-dd HH:mm:ss timestamp, then
 * serializes it with Gson. It then empties the caller's list and posts the JSON as the result
 * field to the log upload URL.
 */
package com.lanberio.util;

import com.lanberio.bean.LogMessage;
import com.lanberio.bean.MessageBean;
import com.lanberio.common.DBYHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogMessageUtil {

    public static void getRoomInfo(final String roomId, final String uid, final List<MessageBean> melist){
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<MessageBean> list = new ArrayList<>();
                list.clear();
                // The copy is taken before the caller's list is cleared, so the serialized message
                // keeps its entries.
                list.addAll(melist);
                LogMessage logMessage=new LogMessage();
                logMessage.setRoomId(roomId);
                logMessage.setUid(uid);
                logMessage.setPackagename(DBYHelper.packagename);
                logMessage.setPhoneInfo(CommonUtils.getDevInfo());
                logMessage.setIp("");
                SimpleDateFormat formatter = new SimpleDateFormat ("yy-MM-dd HH:mm:ss");
                Date curDate =  new Date(System.currentTimeMillis());
                String errTime = formatter.format(curDate);
                logMessage.setTimestamp(errTime);
                logMessage.setMessage(list);
                String str = JsonUtils.GsonString(logMessage);
                list.clear();
                if (melist!=null){
                    melist.clear();
                }
                try {
                    DBYCrashHandler.uploadFile(Constants.LOG_UPLOAD_URL,"result",str);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
