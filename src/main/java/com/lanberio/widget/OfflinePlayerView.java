package com.lanberio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.duobei.dbysdk.R;

/**
 * The slide and board area of an offline playback (OfflinePlaybackPlayer draws into it).
 */
public class OfflinePlayerView extends RelativeLayout {

    public DuobeiNativeViewNew duobeiNativeViewNew;

    public JYScrollView mJYScrollView;

    public OfflinePlayerView(Context context) {
        this(context, null);
    }

    public OfflinePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.dbsdk_player, this);
        mJYScrollView = (JYScrollView) findViewById(R.id.scrollView);
        duobeiNativeViewNew = (DuobeiNativeViewNew) findViewById(R.id.drawView);
        mJYScrollView.setFocusable(false);
        ((ProgressBar) findViewById(R.id.progress_bar)).setVisibility(GONE);
    }
}
