package com.norvetra.util.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The image under ClipView: dragged with one finger and zoomed with two, always covering the 4:3
 * frame. clip() gives the part of the image inside the frame.
 */
public class ClipImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private final float[] values = new float[9];

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final float MAX_SCALE = 4.0f;

	private int mode = NONE;
	private float startX;
	private float startY;
	private float midX;
	private float midY;
	private float startDistance = 1f;
	private float minScale = 1f;
	private boolean initialized;

	public ClipImageView(Context context) {
		this(context, null);
	}

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * The frame the image must cover, in view coordinates; the same rectangle ClipView draws.
	 */
	protected Rect getClipRect() {
		int width = getWidth();
		int height = getHeight();
		int borderWidth = width - 2 * ClipView.BORDERDISTANCE;
		int borderHeight = (borderWidth / 4) * 3;
		int top = (height - borderHeight) / 2;
		return new Rect(ClipView.BORDERDISTANCE, top, width - ClipView.BORDERDISTANCE, top + borderHeight);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		initialized = false;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed || !initialized) {
			initMatrix();
		}
	}

	/**
	 * Scales the image so that it just covers the frame, and centres it on the frame.
	 */
	private void initMatrix() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return;
		}
		Rect clip = getClipRect();
		minScale = Math.max((float) clip.width() / dw, (float) clip.height() / dh);
		matrix.reset();
		matrix.postScale(minScale, minScale);
		matrix.postTranslate(clip.centerX() - dw * minScale / 2f, clip.centerY() - dh * minScale / 2f);
		setImageMatrix(matrix);
		initialized = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			startX = event.getX();
			startY = event.getY();
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = spacing(event);
			if (startDistance > 10f) {
				savedMatrix.set(matrix);
				midX = (event.getX(0) + event.getX(1)) / 2f;
				midY = (event.getY(0) + event.getY(1)) / 2f;
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - startX, event.getY() - startY);
			} else if (mode == ZOOM && event.getPointerCount() >= 2) {
				float distance = spacing(event);
				if (distance > 10f) {
					matrix.set(savedMatrix);
					float scale = distance / startDistance;
					float current = getScale(savedMatrix);
					// Keeps the zoom between just covering the frame and MAX_SCALE times that.
					if (current * scale < minScale) {
						scale = minScale / current;
					} else if (current * scale > minScale * MAX_SCALE) {
						scale = minScale * MAX_SCALE / current;
					}
					matrix.postScale(scale, scale, midX, midY);
				}
			}
			keepCovered();
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the screen carries on dragging from where it is.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			savedMatrix.set(matrix);
			startX = event.getX(index);
			startY = event.getY(index);
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Moves the image back so that no part of the frame is left uncovered.
	 */
	private void keepCovered() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		Rect clip = getClipRect();
		float dx = 0;
		float dy = 0;
		if (rect.left > clip.left) {
			dx = clip.left - rect.left;
		} else if (rect.right < clip.right) {
			dx = clip.right - rect.right;
		}
		if (rect.top > clip.top) {
			dy = clip.top - rect.top;
		} else if (rect.bottom < clip.bottom) {
			dy = clip.bottom - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	private float getScale(Matrix m) {
		m.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private float spacing(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0f;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * The part of the image inside the frame, at screen resolution.
	 */
	public Bitmap clip() {
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw(canvas);
		Rect clip = getClipRect();
		clip.intersect(0, 0, width, height);
		if (clip.width() <= 0 || clip.height() <= 0) {
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, clip.left, clip.top, clip.width(), clip.height());
	}
}
