/*
 * Requests runtime permissions through RxPermissions and reports the outcome to listeners held by
 * one shared helper instance. Callers set the accept and denied listeners and then call request.
 * The request is posted to the main thread, and a denial shows a dialog that offers the app's
 * settings page. Listeners stay on the singleton until they are replaced, so a later request
 * reuses earlier ones.
 */
package com.norvetra.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * 获取权限
 */
public class PermissionHelper {
    private static PermissionHelper mHelper = null;
    private PermissionListener acceptListener;
    private PermissionDeniedListener deniedListener;
    /**
     * Bound to the main looper so that posted requests run on the UI thread, whichever thread
     * calls request.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    public static synchronized PermissionHelper with(){
        if(null == mHelper){
           mHelper = new PermissionHelper();
        }
        return mHelper;
    }

    private PermissionHelper() {

    }

    public PermissionHelper setAcceptListener(PermissionListener listener){
        acceptListener = listener;
        // Returns the shared instance to allow chained calls such as
        // with().setAcceptListener(a).request(...).
        return mHelper;
    }

    public PermissionHelper setDeniedListener(PermissionDeniedListener listener){
        deniedListener = listener;
        return mHelper;
    }

    public synchronized void request(final Fragment fragment,final String permissionName,final String ...permissions){
        // The Thread object is used only as a Runnable; the handler runs its run method on the
        // main thread and no new thread is started.
        handler.post(new Thread(){
            @Override
            public void run() {
                RxPermissions rxPermissions = new RxPermissions(fragment);
                 // RxPermissions emits true only when every listed permission is granted.
                 rxPermissions.request(permissions).subscribe(new Consumer<Boolean>() {
                     @Override
                     public void accept(Boolean aBoolean) throws Exception {
                         // If all permissions are granted but no accept listener is set, nothing
                         // happens.
                         if(aBoolean && acceptListener != null){
                             acceptListener.onPermissionAccept();
                         }else if (!aBoolean){
                             // The dialog is built on the fragment's activity as it is at the
                             // moment the result arrives.
                             showDeniedDialog(fragment.getActivity(),permissionName);
                         }
                     }
                 });
            }
        });
    }

    public synchronized void request(final FragmentActivity activity,final String permissionName,final String ...permissions){
        handler.post(new Thread(){
            @Override
            public void run() {
                RxPermissions rxPermissions = new RxPermissions(activity);
                rxPermissions.request(permissions).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // Same handling as the fragment variant, but the dialog uses the activity
                        // passed in.
                        if(aBoolean && acceptListener != null){
                            acceptListener.onPermissionAccept();
                        }else if (!aBoolean){
                             showDeniedDialog(activity,permissionName);
                        }
                    }
                });
            }
        });
    }
    private void showDeniedDialog(final Context context,String permissionName){
        PermissionUtil.showPermissionDialog(context, permissionName, new DialogUtil.AlertDialogListener() {
            //去设置
            @Override
            public void onSureClick() {
                // Both buttons report a denial; only this one also opens the app's settings page.
                if(deniedListener != null){
                    deniedListener.onPermissionDenied();
                }
                PermissionUtil.openPermissionSettings(context);
            }

            //取消
            @Override
            public void onClearClick() {
                if(deniedListener != null){
                    deniedListener.onPermissionDenied();
                }
            }
        });
    }
    public interface PermissionListener {
        void onPermissionAccept();
    }
    public interface PermissionDeniedListener {
        void onPermissionDenied();
    }
}
