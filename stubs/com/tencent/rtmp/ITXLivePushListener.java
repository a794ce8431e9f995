// Stand-in for the LiteAV SDK's ITXLivePushListener (live pusher events), which is not served here.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
