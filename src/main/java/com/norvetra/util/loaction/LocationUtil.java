package com.norvetra.util.loaction;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.norvetra.util.Helper;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

public class LocationUtil implements TencentLocationListener {
    private static LocationUtil mLocationUtil;

    private LocationUtil() {
    }

    public static LocationUtil getInstance() {
        if (mLocationUtil == null) {
            mLocationUtil = new LocationUtil();
        }
        return mLocationUtil;
    }

    TencentLocationManager locationManager;
    HLocationListener locationListener;
    TencentLocationRequest request;
    public void requestLocation(Context context, HLocationListener listener) {
        locationListener = listener;
        if (locationManager == null) {
            request = TencentLocationRequest.create()
                    .setInterval(5000)
                    .setAllowGPS(true)
                    .setAllowIndoorLocation(true)
                    .setRequestLevel( // 级别决定应获得的位置信息(地址信息)
                            3// 如果需要地址信息, 请使用 3, 4 或者 7.
                    );
            locationManager = TencentLocationManager.getInstance(context);
        }
        locationManager.requestLocationUpdates(request, LocationUtil.this);
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = {"android.permission.ACCESS_COARSE_LOCATION"};
            int permission = context.checkSelfPermission(permissions[0]);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                listener.onFindFailedNoPermission();
            }
        }
    }

    public void stopLocation(){
        try {
            locationManager.removeUpdates(LocationUtil.this);
        }catch (Exception e){}
    }

    NorvetraLocation norvetraLocation;
    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        if (error == 0) {
            if (norvetraLocation == null) {
                norvetraLocation = new NorvetraLocation();
            }
            // 定位成功
            String msg =
                    toString(location, 3);
            Helper.log("onLocationChanged:" + msg);
            if (locationListener != null) {
                norvetraLocation.setLatitude(location.getLatitude());
                norvetraLocation.setLongitude(location.getLongitude());
                norvetraLocation.setProvince(location.getProvince());
                norvetraLocation.setCity(location.getCity());
                norvetraLocation.setDistrict(location.getDistrict());
                norvetraLocation.setTown(location.getTown());
                locationListener.onFindLocation(norvetraLocation);
            }
        } else {
            // 定位失败
            locationListener.onFindFailed();
            Helper.log("onLocationChanged: Failed");
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }

    /**
     * 将定位信息转换成字符串
     *
     * @param location     定位信息
     * @param requestLevel 定位请求的 level
     * @return 便于阅读的字符串描述
     */
    private static String toString(TencentLocation location, int requestLevel) {
        StringBuilder sb = new StringBuilder();
        sb.append("latitude=").append(location.getLatitude()).append(",")
                .append("longitude=").append(location.getLongitude()).append(",");
        switch (requestLevel) {
            case 1: {
                sb.append("name=").append(location.getName()).append(",")
                        .append("address=").append(location.getAddress()).append(",");
                break;
            }
            case 3:
            case 4:
            case 7: {
                sb.append("nation=").append(location.getNation()).append(",")
                        .append(location.getProvince()).append(",")
                        .append(location.getCity()).append(",")
                        .append(location.getDistrict()).append(",")
                        .append(location.getTown()).append(",")
                        .append(location.getVillage()).append(",")
                        .append(location.getStreet()).append(",")
                        .append(location.getStreetNo()).append(",");
                break;
            }
            default:
                break;
        }
        return sb.toString();
    }

}
