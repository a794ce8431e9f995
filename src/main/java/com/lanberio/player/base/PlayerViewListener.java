package com.lanberio.player.base;

import android.view.SurfaceView;

import com.lanberio.bean.DrawTextBean;

import java.util.ArrayList;

/**
 * What a player asks of its view: the slide page, the teacher's strokes and text, scrolling.
 */
public interface PlayerViewListener {

    void refreshPPT(String pptUrl, int pageId, boolean isInitPPt);

    void presentationDrawLine(ArrayList list, int color);

    void presentationDrawText(DrawTextBean drawTextBean);

    void presentationClean();

    void pptScroll(double scroll);

    SurfaceView getDbSurfaceview();

    void setBeforePpt(int resId, int defaultRid);
}
