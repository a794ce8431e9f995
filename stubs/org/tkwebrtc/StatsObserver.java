// Stand-in for the WebRTC media engine's org.tkwebrtc.StatsObserver.
package org.tkwebrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
