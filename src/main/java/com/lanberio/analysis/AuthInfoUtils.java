/*
 * Builds the request parts for authenticating a user in a room: a form body with code and
 * nickname, and a signed URL whose query parameters are in key order.
 */
package com.lanberio.analysis;

import android.net.Uri;

import com.lanberio.util.Constants;
import com.lanberio.util.EncryptUtils;

import okhttp3.FormBody;

public class AuthInfoUtils {

     public static FormBody getCodeFormBody(String code, String nickname){
        FormBody body = new FormBody.Builder().add("code", code)
                .add("nickname", nickname)
                .build();
        return body;
    }

    public static String generateUrl(String appKey, String partner, String roomId, String uid, String nickname, String userRole) {
        StringBuilder sb = new StringBuilder();
        sb.append("nickname=" + Uri.encode(nickname)).append("&")
                .append("partner=" + partner).append("&")
                .append("roomId=" + roomId).append("&")
                .append("timestamp=" + String.valueOf(System.currentTimeMillis())).append("&")
                .append("uid=" + uid).append("&")
                .append("userRole=" + userRole);
        // The signature is the MD5 of the exact query text followed by appKey; only nickname is
        // URI-encoded, and the timestamp makes each URL different.
        String pMD5Str = sb.toString() + appKey;
        String sign = EncryptUtils.MD5(pMD5Str);
        // Uses the first configured auth endpoint when the global configuration provides one,
        // otherwise the default constant.
        String baseUrl = Constants.GlobalConfigure.comon == null || Constants.GlobalConfigure.comon.API_AUTHINFO == null
                ? Constants.AUTHINFOBASEURL_V4 : Constants.GlobalConfigure.comon.API_AUTHINFO.get(0).url;
        baseUrl += "?";
        baseUrl += sb.append("&").append("sign=" + sign).toString();
        return baseUrl;
    }

}
