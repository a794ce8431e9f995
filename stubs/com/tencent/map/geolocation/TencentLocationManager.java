/*
 * Stand-in for the location SDK's TencentLocationManager (com.tencent.map.geolocation), a location
 * device: it answers from the platform's LocationManager. requestLocationUpdates listens to the
 * enabled providers (GPS only when the request allows it, and network), hands the last known fix
 * at once when there is one, then each new fix; when the request asks for address detail, the
 * platform's Geocoder is asked off the main thread. Listeners are told on the main thread. With
 * no permission or no enabled provider the listener gets one failure (error 1 with the reason).
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TencentLocationManager {

    private static final int ERROR_OK = 0;
    private static final int ERROR_NO_FIX = 1;

    private static TencentLocationManager sInstance;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, LocationListener> mListeners =
            new HashMap<TencentLocationListener, LocationListener>();

    private TencentLocationManager(Context context) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TencentLocationManager(context);
        }
        return sInstance;
    }

    /** 0 when listening started, 1 when the listener was told of a failure instead. */
    public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        List<String> providers = new ArrayList<String>();
        if (mLocationManager != null) {
            if (request.isAllowGPS() && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                providers.add(LocationManager.NETWORK_PROVIDER);
            }
        }
        if (providers.isEmpty()) {
            fail(listener, "no location provider enabled");
            return ERROR_NO_FIX;
        }
        LocationListener platformListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                report(request, listener, location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusUpdate(provider, status, "");
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            Location last = null;
            for (String provider : providers) {
                mLocationManager.requestLocationUpdates(provider, request.getInterval(), 0,
                        platformListener, Looper.getMainLooper());
                Location known = mLocationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
            mListeners.put(listener, platformListener);
            if (last != null) {
                report(request, listener, last);
            }
            return ERROR_OK;
        } catch (SecurityException e) {
            mLocationManager.removeUpdates(platformListener);
            fail(listener, "no location permission");
            return ERROR_NO_FIX;
        }
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener platformListener = mListeners.remove(listener);
        if (platformListener != null && mLocationManager != null) {
            mLocationManager.removeUpdates(platformListener);
        }
    }

    private void fail(final TencentLocationListener listener, final String reason) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(new TencentLocation(null, null), ERROR_NO_FIX, reason);
            }
        });
    }

    private void report(final TencentLocationRequest request, final TencentLocationListener listener,
                        final Location location) {
        if (request.getRequestLevel() == 0 || !Geocoder.isPresent()) {
            deliver(listener, location, null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address place = null;
                try {
                    List<Address> places = new Geocoder(mContext, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (places != null && !places.isEmpty()) {
                        place = places.get(0);
                    }
                } catch (Exception ignored) {
                    // No address: the fix is reported without one.
                }
                deliver(listener, location, place);
            }
        }, "TencentLocationGeocoder").start();
    }

    private void deliver(final TencentLocationListener listener, final Location location, final Address place) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListeners.containsKey(listener)) {
                    listener.onLocationChanged(new TencentLocation(location, place), ERROR_OK, "");
                }
            }
        });
    }
}
