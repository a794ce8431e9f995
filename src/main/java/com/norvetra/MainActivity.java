/*
 * Main screen that uses KHomeFragment as its home page and puts every other tab behind login: a
 * tab click by a logged-out user opens the login screen and is refused, and a successful login is
 * announced with an account-change event on the default EventBus.
 */
package com.norvetra;

import android.content.Intent;

import com.norvetra.activity.home.KHomeFragment;
import com.norvetra.login.LoginHelper;
import com.norvetra.notice.event.PushNoticeEvent;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseMainActivity {
    /**
     * Request code for the login screen opened from a tab click.
     */
    private static int START_LOGIN = 101;
    @Override
    public Class<?> getHomeFragment() {
        return KHomeFragment.class;
    }

    @Override
    public boolean onTabItemClick(SELECT_INDEX mCurrentIndex) {
        boolean active = true;
        if (mCurrentIndex != SELECT_INDEX.HOME && !isLogin()) {
            startLogin();
            active = false;
        }
        return active;
    }

    private void startLogin() {
        LoginHelper.startLogin(MainActivity.this, START_LOGIN, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_LOGIN && resultCode == RESULT_OK) {
            // Posted only for RESULT_OK on this request, so a cancelled login sends nothing.
            EventBus.getDefault().post(new PushNoticeEvent(PushNoticeEvent.ACTION_CHANGE_ACCOUNT));
        }
    }
}
