/*
 * Registers a new user by phone number in two server steps and then logs that user in. Tapping the
 * code button checks the phone number, posts it to the SMS endpoint and, on a success code,
 * disables the button while a countdown timer runs, which enables it again at zero. Submitting
 * checks the code, name and age, then posts them with the phone number stored by the last code
 * request. On success it keeps the password the server returns, sets verifyState, freezes the
 * phone field and shows the password in a dialog. Login then runs with that phone and password,
 * and a successful login returns RESULT_OK to the caller and closes the screen.
 */
package com.norvetra;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norvetra.activity.home.CustomTimer;
import com.norvetra.base.BaseActivity;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.LoginHelper;
import com.norvetra.login.model.LoginModel;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private TopBar topBar;
    private TextView getVerifyBtn;
    private EditText mobileNumberView;
    private EditText verifyNumberView;
    private EditText nameView;
    private EditText ageView;
    /**
     * Countdown length handed to the timer; the tick handler subtracts one more, so 121 gives a
     * visible countdown that starts at 120.
     */
    private int VERIFY_TIME = 60 * 2 + 1;//获取验证码重新获取时长
    private String mobileNumber;
    private String verifyNumber;
    private String name;
    private String age;
    /**
     * Set once registration succeeds; from then on submit skips validation and the register
     * request and only retries the login.
     */
    private boolean verifyState;
    /**
     * Password returned by the register call; it is both shown to the user and used as the login
     * credential.
     */
    private String password;

    /**
     * 获取验证码倒计时
     */
    private CustomTimer timer = new CustomTimer(new CustomTimer.CustomTimerHandler() {
        @Override
        public void timeResult(int currentPosition) {
            // Remaining seconds come from the tick position: with VERIFY_TIME 121, position 0
            // gives 120 and position 120 gives 0. Zero restores the plain retry label, cancels the
            // timer and enables the button; every other tick shows the number in brackets.
            int num = VERIFY_TIME - 1 - currentPosition;
            Helper.log("VERIFY_TIME:" + num);
            if (num == 0) {
                getVerifyBtn.setText(getString(R.string.k_try_again));
                timer.cancelTimer();
                getVerifyBtn.setEnabled(true);
            } else {
                getVerifyBtn.setText(getString(R.string.k_try_again) + "(" + num + ")");
            }

        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for dark status-bar icons on a primary-coloured bar before the layout is set; below
        // Android 6.0 the call does nothing.
        setDarkStatusIcon(true);
        setContentView(R.layout.register_layout);
        initTopbar();
        nameView = (EditText) findViewById(R.id.name);
        ageView = (EditText) findViewById(R.id.age);
        mobileNumberView = (EditText) findViewById(R.id.mobile_number);
        verifyNumberView = (EditText) findViewById(R.id.verify_number);
        getVerifyBtn = (TextView) findViewById(R.id.get_verify_number);
        getVerifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestGetVerifyNumber();
            }
        });

    }

    //设置 6.0以上沉浸式效果
    public void setDarkStatusIcon(boolean bDark) {
        // The bar colour and the light-status-bar flag both need API 23, so older devices are left
        // unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = getWindow();
            //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色,实现统一样式
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary));

            View decorView = window.getDecorView();
            if (decorView != null) {
                // Only the light-status-bar bit of the current flags is changed, so other system
                // UI flags are kept; true sets it, which makes the icons dark, and false clears
                // it.
                int vis = decorView.getSystemUiVisibility();
                if (bDark) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }


    private void initTopbar() {
        topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                onBackPressed();
            }

            @Override
            public void rightBtnClick() {

            }
        });
    }

    @Override
    protected void main() {

    }

    /**
     * After a successful registration this goes straight to login. Otherwise it checks code, name
     * and age in that order, stops at the first empty field with an error on that field, then
     * registers. The trimmed values are kept in fields because requestRegister reads them instead
     * of taking arguments.
     */
    public void onSubmit(View view) {
        if (verifyState) {
            login();
            return;
        }
        verifyNumber = verifyNumberView.getText().toString().trim();
        if (TextUtils.isEmpty(verifyNumber)) {
            verifyNumberView.setError(getString(R.string.k_verification_code_empty));
            return;
        }
        name = nameView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameView.setError(getString(R.string.k_empty));
            return;
        }
        age = ageView.getText().toString().trim();
        if (TextUtils.isEmpty(age)) {
            ageView.setError(getString(R.string.k_empty));
            return;
        }
        requestRegister();

    }

    private void requestGetVerifyNumber() {
        // The number is not trimmed, so leading or trailing spaces fail the pattern; it is stored
        // because registration and login reuse it.
        mobileNumber = mobileNumberView.getText().toString();
        if (!isMobileNumber(mobileNumber)) {
            Helper.toast(this, getString(R.string.k_phone_format_error));
            return;
        }
        // The sending dialog is removed in onFinish, so it closes whether the request succeeded or
        // failed.
        showCustomDialog(getString(R.string.k_sending));
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Tel", mobileNumber);
        params.put("oid", getString(R.string.app_old));
        IhimeeClient.post(this, "https://mapi.app.example/api/sendSms.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                onGetVerifyNumberSuccess(jsonObject);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                removeCustomDialog();
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                Helper.toast(RegisterActivity.this, getString(R.string.network_data_no));
            }
        });

    }

    private boolean isMobileNumber(String str) {
        // Whole-string match of eleven digits starting with 1, e.g. 12345678901 passes while
        // 1234567890 (ten digits) and 22345678901 fail.
        Pattern pattern = Pattern.compile("^(1[0-9])\\d{9}");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    private void onGetVerifyNumberSuccess(JSONObject jsonObject) {
        // Only ResultCode 1 disables the button and starts the countdown; any other code shows the
        // server's ErrorInfo, or a generic message when that key is absent.
        if (jsonObject.optInt("ResultCode") == 1) {//success
            Helper.toast(this, getString(R.string.k_send_success));
            getVerifyBtn.setEnabled(false);
            timer.startTimer(VERIFY_TIME, 0L, 1000L);
        } else {
            Helper.toast(this, jsonObject.optString("ErrorInfo", getString(R.string.k_get_verification_error)));
        }
    }

    private void requestRegister() {
        // This request has no onFinish override, so the success and failure branches each remove
        // the loading dialog themselves.
        showCustomDialog();
        IhimeeHttpParams params = new IhimeeHttpParams();
        // mobileNumber comes from the last verification-code request, not from the field at submit
        // time.
        params.put("Tel", mobileNumber);
        params.put("Code", verifyNumber);
        params.put("Name", name);
        params.put("Age", age);
        params.put("oid", getString(R.string.app_old));
        IhimeeClient.post(this, "https://mapi.app.example/api/userReg.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                onRegisterSuccess(jsonObject);
                removeCustomDialog();
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                removeCustomDialog();
                Helper.toast(RegisterActivity.this, getString(R.string.network_data_no));
            }
        });
    }

    private void onRegisterSuccess(JSONObject jsonObject) {
        int resultCode = jsonObject.optInt("ResultCode");

        if (resultCode == 1) {//success
            // On success the Result object carries the generated password. Setting verifyState
            // here means a later submit retries only the login. The phone field is made
            // unfocusable so it keeps showing the number that password belongs to.
            JSONObject resultObject = jsonObject.optJSONObject("Result");
            verifyState = true;
            password = resultObject.optString("Password");
            mobileNumberView.setFocusableInTouchMode(false);
            mobileNumberView.setFocusable(false);
            showRegisterDialog();
        } else {
            Helper.toast(this, jsonObject.optString("ErrorInfo", getString(R.string.network_data_no)));
        }
    }

    private void showRegisterDialog() {
        // The success string is a format with one placeholder that receives the password, so the
        // user sees it before logging in.
        String title = String.format(getString(R.string.k_register_success), password);
        DialogUtil.showSimpleSureDialog(this, title, getString(R.string.sure_str), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        showCustomDialog();
        // Success returns RESULT_OK and closes the screen; failure is only logged and the user
        // stays here, where submit retries the login.
        LoginHelper.requestLoginServer(application, mobileNumber, password, new LoginHelper.LoginListener() {

            @Override
            public void onSuccess(LoginModel result) {
                removeCustomDialog();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String errorStr) {
                removeCustomDialog();
                Helper.log(errorStr);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Stops the countdown so no tick touches the button after the activity is gone.
        timer.cancelTimer();
        super.onDestroy();
    }
}
