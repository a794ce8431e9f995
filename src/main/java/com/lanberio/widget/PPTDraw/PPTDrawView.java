/*
 * Whiteboard overlay that draws the teacher's strokes and text, an optional freehand path drawn by
 * the student, and a watermark that moves around the view. Teacher data arrives through the
 * DrawViewCallback methods, which add DrawObj items to per-colour queues in RemoteTeacher and then
 * request a redraw; a slide change or a clean empties those queues. Once watermark text is set,
 * EventManager's HandlerThread posts itself a DRAW_WATERMARK message every difftime milliseconds.
 * Each such message adds a timestamped Task and triggers a redraw. During drawing, the head Task
 * decides when the watermark jumps to a new random spot. Student touches build a smoothed path
 * and, when the finger is lifted, are sent as points scaled to a 640x480 space.
 */
package com.lanberio.widget.PPTDraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanberio.bean.DrawObj;
import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.callback.ClientCallback;
import com.lanberio.callback.DuobeiNativeViewCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PPTDrawView extends View implements DuobeiNativeViewCallback.DrawViewCallback {
    private static final String TAG = PPTDrawView.class.getSimpleName();
    /**
     * Picks the random watermark positions.
     */
    private Random random = new Random();

    private RemoteTeacher remoteTeacher;//远端老师类
    private ClientStudent clienStudent;//远端学生类
    private DrawPointBean bean;
    /**
     * Holds the last DrawObj created by drawLine or drawText.
     */
    DrawObj mDrawObj;
    /**
     * startx and starty keep the previous touch point, which serves as the control point of the
     * next curve segment.
     */
    private float startx;
    private float starty;

    private float endx;

    private float endy;
    /**
     * Set by canClientDraw and by each touch-down, and cleared by drawclean; it controls both
     * whether the student path is drawn and whether move points are recorded.
     */
    private boolean collectStudentData;//是否搜集学生画笔数据
    private Watermark watermark;//水印操作类管理


    public PPTDrawView(Context context) {
        this(context, null);
    }

    public PPTDrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PPTDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // clienStudent is not created here; canClientDraw creates it when drawing is first
        // enabled.
        this.remoteTeacher = new RemoteTeacher();
        eventManager = new EventManager();
        watermark = new Watermark();
    }


    private ClientCallback cb;

    /***
     * 设置回调，给外部提供 画图，学生端画图数据
     * @param cb
     */
    public void setClientCallback(ClientCallback cb) {
        this.cb = cb;
    }


    /**
     * Layers are drawn in order: teacher content first, then the student path, then the watermark
     * on top.
     */
    public void doReDraw(Canvas canvas) {
        if (null != canvas) {
            // draw teachers contents
            if (null != remoteTeacher) {
                remoteTeacher.draw(canvas, getMeasuredWidth(), getMeasuredHeight());
            }
            // draw students path
            if (null != clienStudent && clienStudent.canDraw && collectStudentData) {
                clienStudent.drawPath(canvas);
            }

            // 水印功能
            if (eventManager != null && !eventManager.blockingQueue.isEmpty()) {
                // element() reads the head task without removing it; the isEmpty check keeps it
                // from throwing.
                EventManager.Task taskEvent = eventManager.blockingQueue.element();
                if (canWaterMark(taskEvent))
                    canvas.drawText(watermark.waterContent, watermark.CurrentWaterX, watermark.CurrentWaterY, watermark.weatermarkPaint);
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        doReDraw(canvas);
    }

    /**
     * Example: with difftime 5000, a head task stamped at 10000 and the clock at 16000, 6000 >
     * 5000, so the watermark moves and the task is removed; otherwise the old position is kept.
     * The result is true whenever text exists. nextInt needs a positive bound, so the view must be
     * wider and taller than the text.
     */
    private boolean canWaterMark(EventManager.Task taskEvent) {
        if (TextUtils.isEmpty(watermark.waterContent))
            return false;
        if (SystemClock.elapsedRealtime() - taskEvent.timestmp > watermark.difftime) {
            watermark.CurrentWaterX = random.nextInt(getMeasuredWidth() - watermark.getContentWidth());
            watermark.CurrentWaterY = random.nextInt(getMeasuredHeight() - watermark.getContentHeight());
            eventManager.blockingQueue.remove(taskEvent);
        }
        return true;
    }

    @Override
    public void drawclean() {
        // Teacher data is always cleared. The student path is reset only while student drawing is
        // enabled, and it stays hidden until the next touch-down or canClientDraw call.
        remoteTeacher.allColorsDatas.clear();
        if (null != clienStudent && clienStudent.canDraw) {
            clienStudent.pointList.clear();
            clienStudent.clientDrawPath.reset();
        }
        startRedraw();

        collectStudentData = false;
    }

    @Override
    public void drawLine(ArrayList<DrawPointBean> perLine, int color) {
        drawLine(perLine, color, true);
    }

    /**
     * The queue for a colour is created on first use. Passing needDraw as false adds the stroke
     * without requesting a redraw.
     */
    public void drawLine(ArrayList<DrawPointBean> perLine, int color, boolean needDraw) {
        mDrawObj = new DrawObj(color, perLine);
        if (!remoteTeacher.allColorsDatas.containsKey(color)) {
            LinkedBlockingQueue<DrawObj> datas = new LinkedBlockingQueue();
            remoteTeacher.allColorsDatas.put(color, datas);
        }
        LinkedBlockingQueue<DrawObj> datas = remoteTeacher.allColorsDatas.get(color);
        datas.add(mDrawObj);

        if (needDraw)
            startRedraw();
    }


    /**
     * argv is both the delay in milliseconds and arg1, so the handler can reschedule with the same
     * interval. After onDestory the handler is gone and nothing is sent.
     */
    private void sendMessage2DrawOnTime(int argv) {
        Message msg = Message.obtain();
        msg.what = EventManager.DRAW_WATERMARK;
        msg.arg1 = argv;
        EventManager manager = eventManager;
        Handler handler = null == manager ? null : manager.msgHandler;
        if (null == handler) {
            return;
        }
        handler.sendMessageDelayed(msg, argv);
    }

    @Override
    public void drawText(DrawTextBean bean) {
        // Text is always stored in the red queue, whatever colour the bean holds.
        mDrawObj = new DrawObj(Color.RED, bean);
        if (!remoteTeacher.allColorsDatas.containsKey(Color.RED)) {
            LinkedBlockingQueue<DrawObj> datas = new LinkedBlockingQueue();
            remoteTeacher.allColorsDatas.put(Color.RED, datas);
        }
        LinkedBlockingQueue<DrawObj> datas = remoteTeacher.allColorsDatas.get(Color.RED);
        datas.add(mDrawObj);

        startRedraw();
    }

    @Override
    public void draw(List<DrawObj> drawObjList) {
        if (!remoteTeacher.allColorsDatas.containsKey(Color.RED)) {
            LinkedBlockingQueue<DrawObj> datas = new LinkedBlockingQueue();
            remoteTeacher.allColorsDatas.put(Color.RED, datas);
        }
        // A whole batch of objects is appended to the red queue and then one redraw is requested.
        remoteTeacher.allColorsDatas.get(Color.RED).addAll(drawObjList);
        startRedraw();
    }

    /***
     * 设置客户端是否可以画图
     * 学生画的数据通过回调 publicDrawLineMsg(ArrayList<DrawPointBean> beanList) 提供
     * @param canDraw
     */
    @Override
    public void canClientDraw(boolean canDraw) {
        // The student object is created only when drawing is enabled; disabling it keeps the
        // object with canDraw set to false. collectStudentData becomes true in both cases.
        if (null == clienStudent && canDraw) {
            clienStudent = new ClientStudent();
        }
        if (null != clienStudent) {
            clienStudent.canDraw = canDraw;
        }
        collectStudentData = true;
    }

    @Override
    public void onDestory() {
        // Every helper is released and nulled, so drawing, slide or watermark calls must not reach
        // this view afterwards.
        if (mDrawObj != null) {
            mDrawObj = null;
        }
        if (clienStudent != null) {
            clienStudent.destory();
            clienStudent = null;
        }
        if (remoteTeacher != null) {
            remoteTeacher.destory();
            remoteTeacher = null;
        }
        if (eventManager != null) {
            eventManager.destory();
            eventManager = null;
        }
        if (watermark != null) {
            watermark = null;
        }
    }

    @Override
    public void setWatermarkContent(String content, int difftime) {
        // Empty text is ignored. Each other call starts a further self-repeating message chain
        // that runs alongside any chain already running.
        if (!TextUtils.isEmpty(content)) {
            watermark.waterContent = content;
            watermark.difftime = difftime;
            sendMessage2DrawOnTime(difftime);
        }
    }

    @Override
    public void slideChange(int currentPage, String path) {
        // Teacher strokes and the student's points are cleared, while the student's Path object is
        // left as it is.
        remoteTeacher.allColorsDatas.clear();
        if (null != clienStudent && clienStudent.canDraw) {
            clienStudent.pointList.clear();
        }
        startRedraw();
    }

    @Override
    public void pptChanged(int currentPage, String imagePath) {
        slideChange(currentPage, imagePath);
    }

    @Override
    public void playFinish(String imagePath) {
        // The end of playback is treated as a slide change to page 0.
        slideChange(0, imagePath);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isTouched = false;
        if (null != clienStudent && clienStudent.canDraw) {
            // getAction also carries pointer-index bits for secondary pointers, so those events
            // match no case and are still consumed.
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    clienStudent.pointList.clear();
                    startx = event.getX();
                    starty = event.getY();
                    clienStudent.clientDrawPath.moveTo(startx, starty);

                    // Points are scaled to 640x480, using a 4:3 height derived from the width.
                    // Example: for width 1280, x 640 becomes 320, and y 480 becomes 480*480/960 =
                    // 240.
                    bean = new DrawPointBean(startx * 640f / this.getMeasuredWidth(), starty * 480f / (this.getMeasuredWidth() * 3 / 4));
                    clienStudent.pointList.add(bean);
                    collectStudentData = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    endx = event.getX();
                    endy = event.getY();

                    bean = new DrawPointBean(endx * 640f / this.getMeasuredWidth(), endy * 480f / (this.getMeasuredWidth() * 3 / 4));
                    if (collectStudentData) {
                        if (clienStudent.pointList.add(bean)) {
                            // The previous point is the curve's control point and the midpoint is
                            // its end, which smooths the stroke.
                            clienStudent.clientDrawPath.quadTo(startx, starty, (endx + startx) / 2, (endy + starty) / 2);
                            startRedraw();
                        }
                    }

                    startx = endx;
                    starty = endy;

                    break;
                case MotionEvent.ACTION_UP:
                    // Points are sent only when a callback is set and more than one point was
                    // recorded, so a plain tap sends nothing. The points stay in pointList until
                    // the next touch-down.
                    if (null != cb) {
                        ArrayList<DrawPointBean> data = new ArrayList<DrawPointBean>();
                        data.addAll(clienStudent.pointList);
                        if (data.size() > 1) {
                            cb.publicDrawLineMsg(data);
                            startRedraw();
                        }
                    }
                    break;
            }
            // Touches are consumed only while student drawing is enabled; otherwise they pass on
            // to other views.
            isTouched = true;
        }
        return isTouched;
    }

    /**
     * 重新绘画当前view内容
     */
    public void startRedraw() {
        // postInvalidate may be called from any thread, and HandlerCallback relies on that from
        // the HandlerThread.
        postInvalidate();//调用ondraw方法
    }


    private EventManager eventManager;

    public class EventManager {
        private static final String TAG = "EventManager";
        private HandlerThread eventQuecuThread = null;
        private Handler msgHandler = null;
        private Handler.Callback callback = null;
        private static final int DRAW_WATERMARK = 3;
        /**
         * Capacity of the watermark task queue when it is created.
         */
        private final int TASK_SIZE = 50;
        private BlockingQueue<Task> blockingQueue;

        public EventManager() {
            eventQuecuThread = new HandlerThread(TAG);
            eventQuecuThread.start();

            callback = new HandlerCallback();
            msgHandler = new Handler(eventQuecuThread.getLooper(), callback);
            blockingQueue = new ArrayBlockingQueue<>(TASK_SIZE);
        }

        /***
         * 添加事件
         * @param message
         */
        public void sendMessage(Message message) {
            msgHandler.sendMessage(message);
        }

        /***
         * 增加任务
         * @param t
         * @return
         */
        private boolean addTask(Task t) {
            if (TASK_SIZE < blockingQueue.size() - 1) {
                blockingQueue = new ArrayBlockingQueue<Task>(TASK_SIZE * 2, true, blockingQueue);
            }
            // offer drops the task without error when the queue is full; the method returns true
            // either way.
            blockingQueue.offer(t);
            return true;
        }

        public void destory() {
            blockingQueue.clear();
            if (null != eventQuecuThread) {
                // Quitting the looper stops the thread, and removing pending messages ends the
                // repeating watermark chain.
                eventQuecuThread.quit();
                eventQuecuThread = null;
            }
            if (null != msgHandler) {
                msgHandler.removeCallbacksAndMessages(null);
                msgHandler = null;
            }
        }

        private class HandlerCallback implements Handler.Callback {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case DRAW_WATERMARK: {
                        // Each tick adds a task, requests a redraw and schedules the next tick
                        // with the same delay taken from arg1.
                        addTask(new Task(DRAW_WATERMARK));
                        startRedraw();
                        sendMessage2DrawOnTime(msg.arg1);
                    }

                    break;
                    default:
                        break;
                }

                return true;
            }

        }

        private class Task {
            public long timestmp;
            public int task = -1;

            public Task(int task) {
                this.task = task;
                // The elapsedRealtime clock is used here and also in canWaterMark, so the two
                // values can be compared.
                this.timestmp = SystemClock.elapsedRealtime();
            }
        }

    }
}
