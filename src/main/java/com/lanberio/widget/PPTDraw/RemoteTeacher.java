/*
 * Draws remote annotation data onto a Canvas, scaled from a 640x480 reference to the given canvas
 * width. draw walks each color key in allColorsDatas. Text items in that key's queue are painted
 * immediately. Point-list items are gathered into the shared path, which is then stroked once in
 * the key's color. destory empties and nulls the map, so the size check in draw has no map to read
 * after it.
 */
package com.lanberio.widget.PPTDraw;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.lanberio.bean.DrawObj;
import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 管理画笔的配置和相应路径的绘制
 */
public class RemoteTeacher {
    private Path path = new Path();
    /**
     * Keyed by color; a key's color is used for its combined stroke, while each text item uses its
     * own DrawObj color.
     */
    public HashMap<Integer,LinkedBlockingQueue<DrawObj>> allColorsDatas = new HashMap<>();
    /**
     * Holds the last point list read in draw; destory clears it.
     */
    private ArrayList<DrawPointBean> mPointList;
    private Paint drawPaint;
    public RemoteTeacher() {
        initPaint();
    }

    private void initPaint() {
        drawPaint = new Paint();
        drawPaint.setStyle(Paint.Style.FILL);
        drawPaint.setStrokeWidth(2);// 画笔宽度
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setDither(true);
        drawPaint.setPathEffect(new CornerPathEffect(50));// 设置矩形拐角

    }

    public void draw(Canvas canvas,int canvasWidth,int canvasHeight) {
        if(allColorsDatas.size()<=0)
            return;
        Iterator<Integer> colorKeys = allColorsDatas.keySet().iterator();
        while (colorKeys.hasNext()) {
            int color = colorKeys.next();
            // Reset per color key so strokes of one color never carry over into the next key's
            // path.
            path.reset();
            LinkedBlockingQueue<DrawObj> dataDraws = allColorsDatas.get(color);
            boolean isDrawPath = false;
            for (DrawObj drawObj : dataDraws) {
                if (drawObj.getObj() instanceof DrawTextBean) {
                    DrawTextBean drawText = (DrawTextBean) drawObj.getObj();
                    drawPaint.setColor(drawObj.getColor());
                    drawPaint.setStyle(Paint.Style.FILL);
                    // Text size scales with a 4:3 height; at a 640 wide canvas this is 14 * 640 *
                    // 0.75 / 480 = 14.
                    drawPaint.setTextSize(14.0F * canvasWidth * 3.0F / 4.0F / 480.0F);
                    // x scales by width / 640 and y by (width * 3/4) / 480; at width 1280 a point
                    // (320, 240) lands at (640, 480).
                    canvas.drawText(drawText.text, (float) (drawText.fromX * canvasWidth / 640.0), (float) (drawText.fromY * canvasWidth * 3.0 / 4.0 / 480.0), drawPaint);
                } else {
                    mPointList = (ArrayList<DrawPointBean>) drawObj.getObj();
                    isDrawPath = true;
                    // The returned path replaces the field, so every point list under this color
                    // feeds one path; the height passed is width * 3 / 4 in integer arithmetic.
                    path = CommonUtils.getPath(path, mPointList, canvasWidth, canvasWidth * 3 / 4);
                }
            }
            if (isDrawPath) {
                // 远端接收的point转换path,点—》点对方法进行绘制
                drawPaint.setColor(color);
                drawPaint.setTextSize(14.0F * canvasWidth * 3.0F / 4.0F / 480.0F);
                // Stroke width scales like the text size, giving 2 at a 640 wide canvas.
                drawPaint.setStrokeWidth(2.0F * canvasWidth * 3.0F / 4.0F / 480.0F);
                drawPaint.setStyle(Paint.Style.STROKE);
                // 最后统一暴力绘制
                canvas.drawPath(path, drawPaint);
            }
        }

    }


    public void destory() {
        if(mPointList != null){
            mPointList.clear();
        }
        if (allColorsDatas != null) {
            allColorsDatas.clear();
            allColorsDatas = null;
        }
    }

}
