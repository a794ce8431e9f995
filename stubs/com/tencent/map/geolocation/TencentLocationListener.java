/*
 * Stand-in for the location SDK's TencentLocationListener (com.tencent.map.geolocation): told of
 * each fix (error 0) or failure (error not 0, with a reason), and of provider status changes.
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {

    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
