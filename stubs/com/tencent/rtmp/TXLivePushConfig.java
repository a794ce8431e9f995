// Stand-in for the LiteAV SDK's TXLivePushConfig (pusher settings), which is not served here.
package com.tencent.rtmp;

public class TXLivePushConfig {
    boolean frontCamera = true;

    public void setFrontCamera(boolean front) {
        this.frontCamera = front;
    }
}
