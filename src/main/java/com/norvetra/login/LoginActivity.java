/*
 * Login screen with its own layout and a register button. RegisterActivity is started for a
 * result, so a successful registration reaches BaseLoginActivity.onActivityResult and ends the
 * login. An eye icon toggles password masking.
 */
package com.norvetra.login;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;

import com.norvetra.RegisterActivity;
import com.norvetra.util.IntentUtil;
import com.ihimee.chs.R;

public class LoginActivity extends BaseLoginActivity {
    ImageView eyesView;
    /**
     * Flag flipped by each tap on the eye icon; when it starts false, the first tap shows the
     * password as plain text.
     */
    boolean passwordVisiable = false;

    public int getContentViewLayout() {
        return R.layout.k_layout_login;
    }

    protected void onCreate(Bundle savedInstanceStance) {
        super.onCreate(savedInstanceStance);
        this.eyesView = (ImageView) findViewById(R.id.k_show_pwd_view);
        // Each tap flips the flag, swaps the password field between plain and masked text, and
        // sets the icon's selected state to match.
        this.eyesView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (LoginActivity.this.passwordVisiable) {
                    LoginActivity.this.passwordVisiable = false;
                    LoginActivity.this.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    LoginActivity.this.eyesView.setSelected(true);
                } else {
                    LoginActivity.this.passwordVisiable = true;
                    LoginActivity.this.eyesView.setSelected(false);
                    LoginActivity.this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor after the last character once the display changes.
                LoginActivity.this.passwordEdit.setSelection(LoginActivity.this.passwordEdit.getText().length());
            }
        });
    }

    public void startRegister() {
        // Starts RegisterActivity with REGISTER_REQUEST_CODE, so its result comes back through
        // BaseLoginActivity.onActivityResult.
        IntentUtil.start_activity(this, RegisterActivity.class, REGISTER_REQUEST_CODE);
    }

    public boolean getRegisterEnable() {
        // Turns on the top-bar register button that BaseLoginActivity hides by default.
        return true;
    }
}
