package com.norvetra.activity.ercode;

import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.norvetra.base.BaseActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 二维码扫描: shows the back camera's preview and decodes its frames with zxing until a code is
 * read, then returns its text with RESULT_OK under "scan_result". The optional extra "scan_title"
 * is the title of the screen. The caller asks for the camera permission before starting it.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public static final String SCAN_TITLE = "scan_title";
	public static final String SCAN_RESULT = "scan_result";

	private SurfaceView previewView;
	private View frameView;
	private Camera camera;
	private boolean hasSurface;

	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** 是否正在解码一帧 */
	private volatile boolean decoding;
	private volatile boolean finished;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);

		TopBar topBar = (TopBar) findViewById(R.id.capture_topbar);
		String title = getIntent().getStringExtra(SCAN_TITLE);
		topBar.setTitle(TextUtils.isEmpty(title) ? getString(R.string.more_scan_title) : title);
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});

		previewView = (SurfaceView) findViewById(R.id.capture_preview);
		frameView = findViewById(R.id.capture_frame);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
	}

	@Override
	protected void main() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		decodeThread = new HandlerThread("qrcode-decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		SurfaceHolder holder = previewView.getHolder();
		if (hasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		if (decodeThread != null) {
			decodeThread.quit();
			decodeThread = null;
			decodeHandler = null;
		}
		if (!hasSurface) {
			previewView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				Helper.toast(this, getString(R.string.scan_camera_error));
				return;
			}
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
			try {
				camera.autoFocus(null);
			} catch (RuntimeException e) {
				// 不支持自动对焦
			}
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			Helper.toast(this, getString(R.string.scan_camera_error));
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Each preview frame (NV21) is handed to the decode thread unless one is still being decoded.
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (decoding || finished || decodeHandler == null || data == null) {
			return;
		}
		Camera.Size size;
		try {
			size = camera.getParameters().getPreviewSize();
		} catch (RuntimeException e) {
			return;
		}
		if (size == null) {
			return;
		}
		final int width = size.width;
		final int height = size.height;
		decoding = true;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				decoding = false;
				if (text != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							onScanResult(text);
						}
					});
				}
			}
		});
	}

	/**
	 * Decodes one NV21 frame; only its luminance plane is read. Returns null when no code is found.
	 */
	String decode(byte[] data, int width, int height) {
		if (data.length < width * height) {
			return null;
		}
		Rect rect = getFramingRect(width, height);
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
					rect.left, rect.top, rect.width(), rect.height(), false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			Result rawResult = reader.decodeWithState(bitmap);
			return rawResult.getText();
		} catch (ReaderException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	/**
	 * The centre square of the frame, 3/4 of its shorter side, where the viewfinder is drawn.
	 */
	private Rect getFramingRect(int width, int height) {
		int side = Math.min(width, height) * 3 / 4;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	private void onScanResult(String text) {
		if (finished) {
			return;
		}
		finished = true;
		frameView.setSelected(true);
		Intent data = new Intent();
		data.putExtra(SCAN_RESULT, text);
		setResult(RESULT_OK, data);
		finish();
	}
}
