package com.velmeren.room;

/**
 * Mirroring of the local preview: Auto mirrors only with the front camera.
 */
public enum TKVideoMirrorMode {
    TKVideoMirrorModeAuto, TKVideoMirrorModeEnable, TKVideoMirrorModeDisabled
}
