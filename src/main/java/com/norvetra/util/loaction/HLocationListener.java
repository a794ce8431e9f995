package com.norvetra.util.loaction;

public interface HLocationListener {
    void onFindLocation(NorvetraLocation location);
    void onFindFailedNoPermission();
    void onFindFailed();
}
