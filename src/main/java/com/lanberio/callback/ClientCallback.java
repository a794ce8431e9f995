package com.lanberio.callback;

import com.lanberio.bean.DrawPointBean;

import java.util.ArrayList;

/**
 * A stroke the student drew on the board, in 640x480 board points.
 */
public interface ClientCallback {
    void publicDrawLineMsg(ArrayList<DrawPointBean> lineList);
}
