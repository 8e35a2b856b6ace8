/*
 * Draws the scan overlay from CameraManager's framing rectangle: four translucent bands cover the
 * area around the frame and a green outline marks the frame itself. Nothing is drawn until
 * setCameraManager supplies a manager, and drawViewfinder only requests a redraw.
 */
package com.mitalin.nearby.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫描取景框：取景框外为半透明遮罩
 */
public class ViewfinderView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CameraManager cameraManager;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
		invalidate();
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getFramingRect();
		int width = getWidth();
		int height = getHeight();
		paint.setStyle(Paint.Style.FILL);
		// Alpha 0x60 is 96 of 255, about 38 percent opaque black.
		paint.setColor(0x60000000);
		// The top and bottom bands span the full width and the two middle bands fill left and
		// right of the frame, so no area is darkened twice.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(0xff00c806);
		canvas.drawRect(frame, paint);
	}
}
