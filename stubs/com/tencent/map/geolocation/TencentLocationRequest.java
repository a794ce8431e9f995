/*
 * Stand-in for the location SDK's TencentLocationRequest (com.tencent.map.geolocation): how often
 * to report, whether GPS may be used, and how much address detail to look up (level 0 none,
 * any other level the address of the fix).
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    private long interval = 5000;
    private boolean allowGPS = true;
    private boolean allowIndoorLocation;
    private int requestLevel;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setAllowGPS(boolean allowGPS) {
        this.allowGPS = allowGPS;
        return this;
    }

    /** Kept only: the platform's providers have no indoor positioning to switch. */
    public TencentLocationRequest setAllowIndoorLocation(boolean allowIndoorLocation) {
        this.allowIndoorLocation = allowIndoorLocation;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    long getInterval() {
        return interval;
    }

    boolean isAllowGPS() {
        return allowGPS;
    }

    int getRequestLevel() {
        return requestLevel;
    }
}
