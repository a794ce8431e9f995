package com.norvetra.util.loaction;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import com.norvetra.MyApplication;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

import org.json.JSONObject;

public class LocationStatistics {
    private static String TAG = "LocationStatistics";
    static ILocationListener mILocationListener;

    public final static void reset(Context context) {
        SharedPreferences spf = context.getSharedPreferences("LocationTime", 0);
        spf.edit().clear().apply();
    }

    public final static boolean gPSIsOPen(Context context) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetWorkProvider =
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Helper.log(TAG, "gps:"+isGPSProvider +", network:"+isNetWorkProvider);
        return isGPSProvider || isNetWorkProvider;
    }



    public static void statistics(MyApplication application) {
        statistics(application, null);
    }

    public static void statistics(MyApplication application, ILocationListener iLocationListener) {
        if (!gPSIsOPen(application)) {
            if (iLocationListener != null) iLocationListener.locationType(
                    ILocationListener.STATE_LOCATION_DISABLE);
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = {"android.permission.ACCESS_COARSE_LOCATION"};
            int permission = application.checkSelfPermission(permissions[0]);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                if (iLocationListener != null) iLocationListener.locationType(
                        ILocationListener.STATE_LOCATION_NO_PERMISSION);
                return;
            }
        }
        mILocationListener = iLocationListener;

        // 距上次定位超过一小时才重新定位
        boolean b;
        String LocationStopTime = "LocationStopTime";
        SharedPreferences spf = application.getSharedPreferences("LocationTime", 0);
        long defaultTime = spf.getLong(LocationStopTime, 0);
        if (defaultTime == 0) {
            SharedPreferences.Editor editor = spf.edit();
            editor.putLong(LocationStopTime, System.currentTimeMillis());
            editor.apply();
            b = true;
            Helper.log(TAG, " first");
        } else {
            b = System.currentTimeMillis() - defaultTime > 60 * 60 * 1000;
            if (b) {
                SharedPreferences.Editor editor = spf.edit();
                editor.putLong(LocationStopTime, System.currentTimeMillis());
                editor.apply();
                Helper.log(TAG, "true");
            } else {
                if (mILocationListener != null) mILocationListener.locationType(
                        ILocationListener.STATE_SUCCESS);
                mILocationListener = null;
                Helper.log(TAG, "false:" + ((System.currentTimeMillis() - defaultTime) / 1000));
            }
        }
        if (b) requestLocation(application);
    }


    private static void requestLocation(final MyApplication application) {
        LocationUtil.getInstance().requestLocation(application, new HLocationListener() {

            @Override
            public void onFindLocation(NorvetraLocation location) {
                if (mILocationListener != null)
                    mILocationListener.locationType(ILocationListener.STATE_SUCCESS);
                mILocationListener = null;
                Helper.log(TAG, " onFindLocation--getLatitude:" +
                        location.getLatitude() +
                        " , getLongitude:" +
                        location.getLongitude());
                locationStatistics(application, location.getLatitude(), location.getLongitude());
                LocationUtil.getInstance().stopLocation();
            }

            @Override
            public void onFindFailedNoPermission() {
                if (mILocationListener != null)
                    mILocationListener.locationType(ILocationListener.STATE_LOCATION_NO_PERMISSION);
                mILocationListener = null;
                LocationUtil.getInstance().stopLocation();
            }

            @Override
            public void onFindFailed() {
                if (mILocationListener != null)
                    mILocationListener.locationType(ILocationListener.STATE_LOCATION_DISABLE);
                mILocationListener = null;
                LocationUtil.getInstance().stopLocation();
            }
        });
    }

    private static void locationStatistics(MyApplication application, double latitude, double longitude) {
        String url = "http://api.example/api/geocoderStatistics.ashx";
        String oid = application.getResources().getString(R.string.app_old);
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", application.getKey());
        params.put("oid", oid);
        params.put("Longitude", String.valueOf(longitude));
        params.put("Latitude", String.valueOf(latitude));
        IhimeeClient.get(application, url, params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                if (response != null) {
                    Helper.log(TAG, " Success: " + response.toString());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);
                Helper.log(TAG, "request message error locationStatistics");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }


    public interface ILocationListener {
        /**
         * 查询成功
        * */
        int STATE_SUCCESS = 0;
        /**
         * 没有开启gps
         */
        int STATE_LOCATION_DISABLE = 1;
        /**
         * 没有定位权限
         */
        int STATE_LOCATION_NO_PERMISSION = 2;
        void locationType(int type);
    }
}
