/*
 * Draws the scan overlay on each onDraw from the view's own width and height, using the same
 * centred three-quarter square that CameraManager.getFramingRect computes for decoding.
 * drawViewfinder only invalidates, so the overlay is redrawn on the next draw pass.
 */
package com.valnoto.guangzhougov.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The finder over the camera preview: a dark mask around the centred scan square, its frame and a
 * line across its middle.
 */
public final class ErcodeScanView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ErcodeScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// For a 1080 by 1920 view this gives side 810, left 135 and top 555, so the square spans
		// 135 to 945 across and 555 to 1365 down.
		int side = Math.min(width, height) * 3 / 4;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		int right = left + side;
		int bottom = top + side;
		// The four mask rects tile the area around the square without overlapping, so no part of
		// the translucent mask is darkened twice.
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);
		canvas.drawRect(0, bottom, width, height, paint);
		paint.setColor(0xFF00C853);
		// The 4-pixel frame lies inside the square's edges rather than outside them.
		canvas.drawRect(left, top, right, top + 4, paint);
		canvas.drawRect(left, bottom - 4, right, bottom, paint);
		canvas.drawRect(left, top, left + 4, bottom, paint);
		canvas.drawRect(right - 4, top, right, bottom, paint);
		paint.setColor(0xFFFF1744);
		canvas.drawRect(left + 8, (top + bottom) / 2 - 1, right - 8, (top + bottom) / 2 + 1, paint);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
