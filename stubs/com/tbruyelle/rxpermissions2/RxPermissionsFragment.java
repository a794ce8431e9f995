/*
 * Part of the stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2): a headless
 * support Fragment that asks the platform for permissions and hands each answer to the emitter
 * waiting for it. Requests made before it is attached are asked once it is created.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;

public class RxPermissionsFragment extends Fragment {

    private final SparseArray<ObservableEmitter<Boolean>> mWaiting = new SparseArray<ObservableEmitter<Boolean>>();
    private final List<Object[]> mPending = new ArrayList<Object[]>();
    private int mNextCode = 1;

    public RxPermissionsFragment() {
        setRetainInstance(true);
    }

    void request(String[] permissions, ObservableEmitter<Boolean> emitter) {
        int code = mNextCode;
        mNextCode = mNextCode >= 0xff ? 1 : mNextCode + 1;
        mWaiting.put(code, emitter);
        if (isAdded()) {
            requestPermissions(permissions, code);
        } else {
            mPending.add(new Object[]{permissions, code});
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Object[] pending : mPending) {
            requestPermissions((String[]) pending[0], (Integer) pending[1]);
        }
        mPending.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ObservableEmitter<Boolean> emitter = mWaiting.get(requestCode);
        if (emitter == null) {
            return;
        }
        mWaiting.remove(requestCode);
        boolean granted = permissions.length > 0 && grantResults.length == permissions.length;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        emitter.onNext(granted);
        emitter.onComplete();
    }
}
