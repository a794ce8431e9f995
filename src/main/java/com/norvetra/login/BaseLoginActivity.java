/*
 * Drives a username and password login screen. onCreate inflates the layout chosen by
 * getContentViewLayout, binds the fields and wires every listener. main then picks one of two
 * modes: normal mode pre-fills the last cached user and offers a drop-down of cached accounts,
 * while add-account mode hides that drop-down. Text and focus listeners keep the clear icons and
 * the login button in step with the two fields. A valid click hands the trimmed credentials to
 * LoginHelper.requestLoginServer, and success returns RESULT_OK to the caller. Subclasses change
 * the layout and the register flow by overriding getContentViewLayout, getRegisterEnable and
 * startRegister.
 */
package com.norvetra.login;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvetra.WebActivity;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.UserInfo;
import com.norvetra.http.IhimeeClient;
import com.norvetra.login.database.LoginCache;
import com.norvetra.login.model.AccountTipAdapter;
import com.norvetra.login.model.LoginModel;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

public abstract class BaseLoginActivity extends BaseActivity {
    /**
     * Intent extra and saved-state key for the add-account flag; LoginHelper.startLogin writes it
     * and main reads it.
     */
    public static final String NEW_LOGIN = "add_account";
    /**
     * Request code for a registration screen started for a result; onActivityResult treats
     * RESULT_OK with this code as a finished login.
     */
    public static final int REGISTER_REQUEST_CODE = 10;
    private ImageView arrowView;
    private ImageView delPwdView;
    private ImageView delUserView;
    private Button loginBtn;
    public TopBar mTopBar;
    public EditText passwordEdit;
    private EditText userNameEdit;
    /**
     * True when the screen adds another account instead of signing the last user back in;
     * onSaveInstanceState and onRestoreInstanceState carry it across recreation.
     */
    protected boolean addAccount = false;

    /**
     * Layout inflated in onCreate; an override must still contain every view id looked up there,
     * or findViewById returns null and the listener setup fails.
     */
    public int getContentViewLayout() {
        return R.layout.layout_login;
    }

    protected void onCreate(Bundle savedInstanceStance) {
        super.onCreate(savedInstanceStance);
        setContentView(getContentViewLayout());
        // Must follow setContentView, because initTopBar looks up the top bar in the inflated
        // layout.
        initTopBar();
        this.userNameEdit = (EditText) findViewById(R.id.username_edit);
        this.passwordEdit = (EditText) findViewById(R.id.password_edit);
        this.arrowView = (ImageView) findViewById(R.id.arrow_btn);
        this.delUserView = (ImageView) findViewById(R.id.del_username_btn);
        this.delPwdView = (ImageView) findViewById(R.id.del_pwd_btn);
        this.loginBtn = (Button) findViewById(R.id.login_btn);
        // The three init calls need the field references assigned just above, so they must stay
        // after the lookups.
        initLoginBtn();
        initViewListener();
        initForgetText();
    }

    /**
     * Default registration opens WebActivity on a page whose path ends with the app_old string; no
     * result is requested, so onActivityResult never sees this screen.
     */
    public void startRegister() {
        Intent intent = new Intent(getApplicationContext(), WebActivity.class);
        String webUrl = String.format("http://api.example/api/UserReg/%1$s", getString(R.string.app_old));
        intent.putExtra("UrlPath", webUrl);
        intent.putExtra("Title", getString(R.string.register));
        startActivity(intent);
    }

    /**
     * False hides the top bar's right button in initTopBar; an override returning true shows a
     * register button wired to startRegister.
     */
    public boolean getRegisterEnable() {
        return false;
    }

    private void initTopBar() {
        this.mTopBar = (TopBar) findViewById(R.id.login_topbar);
        if (getRegisterEnable()) {
            this.mTopBar.setRightBtnText(getString(R.string.register));
        } else {
            this.mTopBar.setRightVisible(false);
        }
        // The right button starts registration, and the left one acts like the system back key,
        // ending with RESULT_CANCELED.
        this.mTopBar.setTopBarClickListener(new TopBarClickListener() {
            public void rightBtnClick() {
                BaseLoginActivity.this.startRegister();
            }

            public void leftBtnClick() {
                BaseLoginActivity.this.onBackPressed();
            }
        });
    }

    private void initLoginBtn() {
        this.loginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both values are trimmed here, so a field holding only spaces gets the
                // empty-field toast even though resetLoginBtnState enabled the button.
                String userName = BaseLoginActivity.this.userNameEdit.getText().toString().trim();
                String password = BaseLoginActivity.this.passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    Helper.toast(BaseLoginActivity.this.getApplicationContext(), R.string.username_is_null);
                } else if (TextUtils.isEmpty(password)) {
                    Helper.toast(BaseLoginActivity.this.getApplicationContext(), R.string.password_is_null);
                } else {
                    BaseLoginActivity.this.login(userName, password);
                }
            }
        });
        this.arrowView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseLoginActivity.this.showAccountList();
            }
        });
    }

    private void initForgetText() {
        findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(BaseLoginActivity.this.getApplicationContext(), WebActivity.class);
                // clienttype is fixed at 0, the second value is the app_old string and the third
                // is whatever getKey returns.
                String webUrl = String.format("http://api.example/api/MobilePage/ResetPwd.aspx?clienttype=%1$s&oid=%2$s&key=%3$s", 0, BaseLoginActivity.this.getString(R.string.app_old), BaseLoginActivity.this.getKey());
                intent.putExtra("UrlPath", webUrl);
                BaseLoginActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Normal mode copies the last cached user into both fields and shows the arrow only when
     * accounts are cached. Add-account mode leaves the fields empty and removes the arrow. The
     * button state is recomputed at the end because nothing triggers the text watchers when no
     * user is filled in.
     */
    protected void main() {
        this.addAccount = getIntent().getBooleanExtra(NEW_LOGIN, false);
        if (!this.addAccount) {
            LoginCache userDT = new LoginCache(this);
            UserInfo mUserInfo = userDT.getLastLoginUser();
            // Each method here opens its own LoginCache and closes it as soon as the read is done.
            userDT.close();
            if (mUserInfo != null) {
                this.userNameEdit.setText(mUserInfo.getUserName());
                this.passwordEdit.setText(mUserInfo.getPassword());
            }
            showDeleteView();
            // Normal mode hides the top bar's back button; the system back key still reaches
            // onBackPressed.
            this.mTopBar.setLeftVisible(false);
        } else {
            this.arrowView.setVisibility(View.GONE);
        }
        resetLoginBtnState();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(NEW_LOGIN, this.addAccount);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.addAccount = savedInstanceState.getBoolean(NEW_LOGIN, false);
    }

    private void initViewListener() {
        this.delUserView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseLoginActivity.this.userNameEdit.setText("");
            }
        });
        this.delPwdView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseLoginActivity.this.passwordEdit.setText("");
            }
        });
        // Text changes refresh both the clear icon and the login button. The focus listeners below
        // refresh only the clear icon, since the text has not changed.
        this.userNameEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                BaseLoginActivity.this.delUserBtnVisible();
                BaseLoginActivity.this.resetLoginBtnState();
            }
        });
        this.passwordEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                BaseLoginActivity.this.delPwdBtnVisible();
                BaseLoginActivity.this.resetLoginBtnState();
            }
        });
        this.passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                BaseLoginActivity.this.delPwdBtnVisible();
            }
        });
        this.userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                BaseLoginActivity.this.delUserBtnVisible();
            }
        });
    }

    /**
     * Uses the untrimmed text, so a password of "  " with any user name enables the button.
     */
    private void resetLoginBtnState() {
        boolean enable;
        String userName = this.userNameEdit.getText().toString();
        String pw = this.passwordEdit.getText().toString();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pw)) {
            enable = false;
        } else {
            enable = true;
        }
        this.loginBtn.setEnabled(enable);
    }

    /**
     * The clear icon shows only while the field is focused and its trimmed text is non-empty.
     * INVISIBLE keeps the icon's space, so the field does not shift when it hides.
     */
    private void delUserBtnVisible() {
        String text = this.userNameEdit.getText().toString().trim();
        if (this.userNameEdit.isFocused() && text.length() > 0) {
            this.delUserView.setVisibility(View.VISIBLE);
        } else {
            this.delUserView.setVisibility(View.INVISIBLE);
        }
    }

    private void delPwdBtnVisible() {
        String text = this.passwordEdit.getText().toString().trim();
        if (this.passwordEdit.isFocused() && text.length() > 0) {
            this.delPwdView.setVisibility(View.VISIBLE);
        } else {
            this.delPwdView.setVisibility(View.INVISIBLE);
        }
    }

    private void showDeleteView() {
        LoginCache loginCache = new LoginCache(this);
        ArrayList<UserInfo> userList = loginCache.getAll();
        loginCache.close();
        this.arrowView.setVisibility(userList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Expanding rotates the arrow from 0 to 180 degrees and collapsing from 180 to 360, each over
     * 300 ms. Because 360 looks like 0, the next expansion starts from the same visual angle.
     */
    private void arrowExpansion(boolean expand) {
        float startValue;
        float endValue;
        if (expand) {
            startValue = 0.0f;
        } else {
            startValue = 180.0f;
        }
        if (expand) {
            endValue = 180.0f;
        } else {
            endValue = 360.0f;
        }
        ObjectAnimator.ofFloat(this.arrowView, "rotation", startValue, endValue).setDuration(300).start();
    }

    /**
     * Reads the cache again on every tap; with no cached accounts nothing is shown and the arrow
     * does not turn.
     */
    private void showAccountList() {
        LoginCache loginCache = new LoginCache(this);
        final ArrayList<UserInfo> userList = loginCache.getAll();
        loginCache.close();
        if (userList.size() != 0) {
            arrowExpansion(true);
            View view = LayoutInflater.from(this).inflate(R.layout.account_tip_layout, null);
            int width = DeviceUtil.getDisplayWidth(this);
            // Full display width, and -2 is WRAP_CONTENT for the height.
            final PopupWindow popupWindow = new PopupWindow(view, width, -2);
            View deviderView = findViewById(R.id.devider_view);
            ListView mListView = (ListView) view.findViewById(R.id.account_view);
            // The list takes the divider's measured width, so it lines up under the input area the
            // popup drops from.
            mListView.getLayoutParams().width = deviderView.getWidth();
            mListView.getLayoutParams().height = -2;
            AccountTipAdapter groupAdapter = new AccountTipAdapter(userList, new AccountTipAdapter.TipAccountListener() {
                // The delete icon closes the popup first, which turns the arrow back, then asks to
                // confirm removing that account.
                public void onClickDelete(int position) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    BaseLoginActivity.this.deleteAccountDialgo((UserInfo) userList.get(position));
                }
            });
            mListView.setAdapter(groupAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    // Picking an account copies its stored name and password into the fields; the
                    // text watchers then update the login button.
                    UserInfo userInfo = (UserInfo) userList.get(position);
                    BaseLoginActivity.this.userNameEdit.setText(userInfo.getUserName());
                    BaseLoginActivity.this.passwordEdit.setText(userInfo.getPassword());
                    BaseLoginActivity.this.delUserBtnVisible();
                    BaseLoginActivity.this.delPwdBtnVisible();
                }
            });
            // Every kind of dismissal, whether a pick, a delete or a tap outside, turns the arrow
            // back.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    BaseLoginActivity.this.arrowExpansion(false);
                }
            });
            // Focusable, outside-touchable and a background drawable together let a tap outside
            // the popup close it.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.trans));
            popupWindow.showAsDropDown(deviderView, 0, 0);
        }
    }

    private void deleteAccountDialgo(final UserInfo userInfo) {
        // On confirmation the account is removed from the cache. The fields are cleared only when
        // they show that same user name, and the text watchers then disable the login button.
        // Cancelling does nothing.
        DialogUtil.showSureDialog(this, String.format(getString(R.string.delete_account_alert), userInfo.getUserName()), new DialogUtil.AlertDialogListener() {
            public void onSureClick() {
                LoginCache loginCache = new LoginCache(BaseLoginActivity.this);
                loginCache.deleteUser(userInfo);
                loginCache.close();
                String currentName = BaseLoginActivity.this.userNameEdit.getText().toString().trim();
                if (currentName.equals(userInfo.getUserName())) {
                    BaseLoginActivity.this.userNameEdit.setText("");
                    BaseLoginActivity.this.passwordEdit.setText("");
                }
            }

            public void onClearClick() {
            }
        });
    }

    /**
     * A progress dialog covers the request, and both callbacks remove it.
     */
    protected void login(String userName, String password) {
        showCustomDialog(getString(R.string.logining));
        LoginHelper.requestLoginServer(getApplication(), userName, password, new LoginHelper.LoginListener() {
            public void onSuccess(LoginModel loginModel) {
                BaseLoginActivity.this.removeCustomDialog();
                BaseLoginActivity.this.loginSuccess();
            }

            // A failed login is only logged, so the screen stays open with the entered values.
            public void onError(String errorStr) {
                BaseLoginActivity.this.removeCustomDialog();
                Helper.log(errorStr);
            }
        });
    }

    /**
     * Hides the keyboard, then returns RESULT_OK to the activity that started this screen.
     */
    protected void loginSuccess() {
        Helper.hideInputMethod(this);
        setResult(RESULT_OK);
        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A registration screen that reports RESULT_OK ends this screen the same way as a
        // successful login.
        if (requestCode == REGISTER_REQUEST_CODE && resultCode == RESULT_OK) {
            loginSuccess();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Any back press reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void onDestroy() {
        // Passes this activity to IhimeeClient.cancel before the rest of the teardown runs.
        IhimeeClient.cancel(this);
        super.onDestroy();
    }
}
