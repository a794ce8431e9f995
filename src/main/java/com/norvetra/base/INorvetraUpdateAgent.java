/*
 * Checks the server for a newer app version and shows an upgrade dialog that starts the APK
 * download. updateVersion sends the key, client type and version as a GET request and turns the
 * JSON reply into exactly one listener callback. showUpdateDialog is separate: the caller passes
 * it the URL received in onUpdateYes. Download happens through UpdateService. On a non-Wi-Fi
 * network the user must confirm a second dialog before the download starts.
 */
package com.norvetra.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvetra.base.model.BaseModel;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.service.UpdateService;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

import org.json.JSONObject;

public class INorvetraUpdateAgent {
    public interface NorvetraUpdateListener {
        public void onUpdateYes(String apkUrl);

        public void onUpdateNo();

        public void onFailed(String errorInfo);
    }

    /**
     * A null listener still sends the request, but the reply is ignored. A reply that fails
     * validation, or that carries code 0, reaches onFailed. Otherwise the Result object decides
     * between onUpdateNo and onUpdateYes.
     */
    public static void updateVersion(Context context, String key, String clientType, String version, final NorvetraUpdateListener listener) {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", key);
        params.put("ClientType", clientType);
        params.put("Version", version);
        IhimeeClient.get(context, "http://api.app.example/api/GetNewVersion.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                if (listener != null) {
                    BaseModel baseModel = ((BaseModel) ParseJSON.baseValidate(jsonObject));
                    // A reply that fails base validation reports an empty error string, because
                    // there is no server message to pass on.
                    if (baseModel == null) {
                        listener.onFailed("");
                    } else if (baseModel.getCode() == 0) {
                        listener.onFailed(baseModel.getErrorInfo());
                    } else {
                        // This assumes a successful reply always contains a Result object; if it
                        // does not, the next line throws a NullPointerException.
                        JSONObject resultJOSN = jsonObject.optJSONObject("Result");
                        int updateType = resultJOSN.optInt("UpdateType");
                        // optInt gives 0 when UpdateType is missing, so a missing field counts as
                        // no update. Any non-zero value, such as 1 or 2, leads to onUpdateYes.
                        // optString gives "" when UpdateUrl is absent.
                        if (updateType == 0) {
                            listener.onUpdateNo();
                        } else {
                            String appUrl = resultJOSN.optString("UpdateUrl");
                            listener.onUpdateYes(appUrl);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                if (listener != null) {
                    listener.onFailed(error);
                }
            }
        });
    }

    public static void showUpdateDialog(final Context context, final String appUrl) {
        // With a null context nothing is shown, and no error is reported.
        if (context != null) {
            final Dialog mDialog = new Dialog(context, R.style.myDialog);
            View view = LayoutInflater.from(context).inflate(R.layout.upgrade_layout, null);
            TextView sureBtn = (TextView) view.findViewById(R.id.upgrade_btn);
            view.findViewById(R.id.upgrade_close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	mDialog.dismiss();
                }
            });
            sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    // On Wi-Fi the download starts at once. Otherwise a confirmation dialog runs
                    // the download only when the user taps the continue button.
                    if (DeviceUtil.isWifiOpen(context)) {
                        UpdateService.downloadApk(context, appUrl);
                    } else {

                        DialogUtil.showSimpleSureDialog(context, "当前非wifi环境，是否升级？", "继续升级", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Helper.toast(context, "开始下载");
                                UpdateService.downloadApk(context, appUrl);
                            }
                        });
                    }
                }
            });

            mDialog.setContentView(view);
            mDialog.setCanceledOnTouchOutside(true);
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // The dialog width is the screen width minus 50dp converted to pixels. For example, at
            // density 3 on a 1080px screen: 1080 - 150 = 930px.
            int pad = Helper.dip2px(context, 50);
            params.width = DeviceUtil.getDisplayWidth(context) - pad;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            // This later call overrides the earlier true, so touching outside the dialog does not
            // dismiss it.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The first Back press is consumed, so Back cannot dismiss the dialog; only
                    // the close button or the upgrade button can. Repeated key events fall through
                    // and return false.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            });
            mDialog.show();
        }
    }
}
