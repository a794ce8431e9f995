/*
 * Stand-in for the push service's JCommonService (cn.jpush.android.service), the service the app
 * subclasses and declares. The stand-in push service runs in the app's own process
 * (JPushInterface), so this service has nothing to bind or run.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
