/*
 * Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2), which is not served
 * here. request(...) gives an rxjava2 Observable that, when subscribed on the main thread, emits
 * true when every permission is already granted (platform check through ContextCompat), or else
 * asks the platform for them through a headless support Fragment and emits whether all were
 * granted, then completes.
 *
 * It may be created as a field of an Activity: nothing is looked up until a subscription.
 */
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {

    static final String TAG = "RxPermissionsStandIn";

    private final FragmentActivity mActivity;
    private final Fragment mFragment;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
        mFragment = null;
    }

    public RxPermissions(Fragment fragment) {
        mActivity = null;
        mFragment = fragment;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                Context context = mActivity != null ? mActivity : mFragment.getActivity();
                if (context == null) {
                    emitter.onError(new IllegalStateException("RxPermissions: not attached"));
                    return;
                }
                if (allGranted(context, permissions)) {
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                FragmentManager manager = mActivity != null
                        ? mActivity.getSupportFragmentManager()
                        : mFragment.getChildFragmentManager();
                RxPermissionsFragment fragment = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
                if (fragment == null) {
                    fragment = new RxPermissionsFragment();
                    manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
                }
                fragment.request(permissions, emitter);
            }
        });
    }

    static boolean allGranted(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
