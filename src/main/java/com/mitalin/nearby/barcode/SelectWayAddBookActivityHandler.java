/*
 * Runs the scan loop between the camera and the scanning activity. The constructor configures the
 * barcode reader, starts a separate decode thread and requests the first preview frame; each frame
 * is decoded on that thread and the outcome is posted back to this handler on the main thread. A
 * success hands the Result to the activity and stops the loop, a failure requests the next frame,
 * so frames are decoded one at a time. RESTART_PREVIEW is public and restarts the loop, and
 * quitSynchronously stops the preview and the decode thread.
 */
package com.mitalin.nearby.barcode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mitalin.nearby.activity.SelectWayAddBookActivity;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 扫描界面的handler：在解码线程里解析预览帧，成功交给界面，失败取下一帧
 */
public class SelectWayAddBookActivityHandler extends Handler {
	/**
	 * DECODE is sent only to decodeHandler; the succeeded and failed codes only to this handler.
	 */
	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;
	public static final int RESTART_PREVIEW = 8;
	private final SelectWayAddBookActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;

	public SelectWayAddBookActivityHandler(SelectWayAddBookActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// A null or empty format list adds no format hint, so the reader tries every format it
		// supports.
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// TRY_HARDER is always set, spending more time per frame.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
		// The thread must be started before getLooper is called on it.
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Frame bytes with width in arg1 and height in arg2, as
				// CameraManager.requestPreviewFrame packs them.
				decode((byte[]) msg.obj, msg.arg1, msg.arg2);
			}
		};
		// Called last, so decodeHandler exists before the first frame request targets it.
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case DECODE_SUCCEEDED:
			activity.handleDecode((Result) message.obj, null);
			break;
		case DECODE_FAILED:
			// Asks for another frame to keep the loop going; DECODE_SUCCEEDED requests none, so
			// scanning pauses until RESTART_PREVIEW.
			activity.getCameraManager().requestPreviewFrame(decodeHandler, DECODE);
			break;
		case RESTART_PREVIEW:
			restartPreviewAndDecode();
			break;
		default:
			break;
		}
	}

	private void restartPreviewAndDecode() {
		activity.getCameraManager().startPreview();
		activity.getCameraManager().requestPreviewFrame(decodeHandler, DECODE);
		activity.drawViewfinder();
	}

	// 解码线程中执行：先按原方向解析，再旋转90度解析（竖屏时条码在帧里是竖的）
	private void decode(byte[] data, int width, int height) {
		// Only the first width*height bytes are read, the luminance plane of the frame.
		Result result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
		if (result == null) {
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Turns the luminance plane 90 degrees clockwise: pixel (x, y) moves to row x,
					// column height-1-y of an image height wide. For width 4 and height 2, pixel
					// (0,0) lands at index 1 and pixel (3,1) at index 6.
					rotated[x * height + height - 1 - y] = data[y * width + x];
				}
			}
			// Width and height swap for the turned buffer.
			result = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
		}
		if (result != null) {
			// Posted from the decode thread; this handler runs on the main looper, so the activity
			// receives the result on the main thread.
			obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
		} else {
			sendEmptyMessage(DECODE_FAILED);
		}
	}

	private Result decode(PlanarYUVLuminanceSource source) {
		try {
			// Reuses the hints set in the constructor; a ReaderException means no code in this
			// orientation and becomes null, and reset in finally runs whether or not a code was
			// found.
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	public void quitSynchronously() {
		// Stopping the preview first clears the one-shot callback, so no new frame reaches
		// decodeHandler.
		activity.getCameraManager().stopPreview();
		decodeThread.quit();
		try {
			// Waits for a frame being decoded to finish; removing messages afterwards drops any
			// result it posted meanwhile.
			decodeThread.join();
		} catch (InterruptedException e) {
			// 继续退出
		}
		removeCallbacksAndMessages(null);
	}
}
