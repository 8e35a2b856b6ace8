/*
 * Wraps one camera for the scanner: openDriver opens it and attaches the surface, startPreview and
 * stopPreview follow whether frames are flowing, requestPreviewFrame sends one frame to a handler,
 * and closeDriver stops and releases. The previewing flag makes repeated start or stop calls do
 * nothing and blocks frame requests while stopped. getFramingRect computes the scan box once from
 * the display size.
 */
package com.mitalin.nearby.barcode;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 相机的打开、预览和取预览帧
 */
public class CameraManager {
	/** 相机是否能打开（拍照权限） */
	public static boolean CameraCanuse;
	private final Context context;
	private Camera camera;
	private Rect framingRect;
	private boolean previewing;

	public CameraManager(Context context) {
		this.context = context;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Cleared before opening, so it stays false if Camera.open throws or returns null.
			CameraCanuse = false;
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			CameraCanuse = true;
			// Turns the preview 90 degrees for a portrait screen.
			camera.setDisplayOrientation(90);
		}
		// Runs on every call, so a new surface can be attached to a camera that is already open.
		camera.setPreviewDisplay(holder);
	}

	public void closeDriver() {
		if (camera != null) {
			// Stopping first also drops any pending one-shot frame callback before release.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Drops a pending one-shot frame request so it does not outlive the preview.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 取下一帧预览，交给handler：obj为数据，arg1、arg2为宽、高
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			// One-shot: the callback receives a single frame, so the receiver must call again for
			// the next one.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * 取景框在屏幕上的位置
	 */
	public Rect getFramingRect() {
		// Computed once and cached; later changes in display size do not move it.
		if (framingRect == null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Example for a 1080x1920 display: width 810, height 405, left 135, top (1920-405)/3 =
			// 505, giving the rect 135,505 to 945,910.
			int width = dm.widthPixels * 3 / 4;
			int height = width / 2;
			int left = (dm.widthPixels - width) / 2;
			int top = (dm.heightPixels - height) / 3;
			framingRect = new Rect(left, top, left + width, top + height);
		}
		return framingRect;
	}
}
