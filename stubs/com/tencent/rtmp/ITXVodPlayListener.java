// Stand-in for the LiteAV SDK's ITXVodPlayListener (video-on-demand player events), which is not served here.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
