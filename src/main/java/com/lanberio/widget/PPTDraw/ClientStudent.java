package com.lanberio.widget.PPTDraw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.lanberio.bean.DrawPointBean;

import java.util.ArrayList;

/**
 * The student's own stroke on the board: the path drawn in view pixels and its points in 640x480.
 */
public class ClientStudent {

    public boolean canDraw;

    public ArrayList<DrawPointBean> pointList = new ArrayList<DrawPointBean>();

    public Path clientDrawPath = new Path();

    private Paint paint;

    public ClientStudent() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
    }

    public void drawPath(Canvas canvas) {
        if (canvas != null && clientDrawPath != null) {
            canvas.drawPath(clientDrawPath, paint);
        }
    }

    public void destory() {
        pointList.clear();
        clientDrawPath.reset();
    }
}
