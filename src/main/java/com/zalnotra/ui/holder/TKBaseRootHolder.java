package com.zalnotra.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.zalnotra.R;

/**
 * Views of a classroom screen's root layout that the shared view helpers change.
 */
public class TKBaseRootHolder {
    /** Cover shown over the full-screen video while its user has left the app. */
    public View fullscreen_inback;
    public TextView fullscreen_inback_txt;

    public TKBaseRootHolder(View root) {
        fullscreen_inback = root.findViewById(R.id.re_suf_background);
        fullscreen_inback_txt = (TextView) root.findViewById(R.id.tv_inback);
    }
}
