/*
 * Callbacks on the native side that web page scripts can invoke, covering dialing, WeChat and
 * Alipay payment, location, image picking and upload, audio and media upload, evaluation, live
 * play and push, sharing, code scanning, window control, rooms, notifications and homework
 * results.
 */
package com.norvetra.view.webview;

public interface JSCallbackInterface {

    void CallTel(String phone);

    //===========微信支付======
    void callWeiXinpayJS(String token,String nonceStr, String timeStamp,
                         String seqNo, String appID, String prepayId, String sign);

    //===========阿里支付=======
    void CallAlipay(String token, String seqNo);
    void callAlipayJS(String order_string);

    void locationJS(String locationCallbackJS);

    void chooseImageFileJS(String chooseCallbackJS , String mediaCutListJSON);

    /**
     * uploadImagesJS takes a limit while uploadImages1 takes a position; both receive the image
     * list as a JSON string.
     */
    void uploadImagesJS(String listJSON, String imageUploadCallbackJS, int limit);
    void uploadImages1(String listJSON,String imageUploadCallbackJS,int position);

    void closeWindowJS();

    void startEvaluating(String lang, String id, String sendRequestJS, String callbackJS);
    void uploadAudioJS(String path, String uploadAudioCallbackJS);
    void liveplayerJS(String title, String url,String type, int mode);
    void livepushJS(String title, String url,String type, int mode);
    void getShareContentJS(String callbackJS);
    void openShareWindowJS(String jsonMessage);
    void scanCodeJS(String scanCodeCallbackJS);
    /**
     * Overload of scanCodeJS taking two strings instead of one callback; implementers must provide
     * both forms.
     */
    void scanCodeJS(String iswebview,String recordId);
    void openWindowJS(String shareTypes);
    void refreshWindowJS(String shareTypes);
    void joinRoom(String roomId, String userId, String key);
    void postNotification(String name, String message);

    void uploadMediaDataJS(String dataInfo, String url, String bodys, String contentType);
    void callDoMediaWorkJS(String picPath, String videoPath, String cbSData);
    /**
     * Reports a homework outcome as two integer status codes whose meanings the implementation
     * defines.
     */
    void onHomeworkResult(String termId, int status, int uploadStatus);
}
