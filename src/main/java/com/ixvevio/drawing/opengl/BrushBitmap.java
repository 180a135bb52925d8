/*
 * Renders a BrushStyle into an ARGB_8888 bitmap of fixed size: fillWithBrush lets the style
 * configure the reused Paint for the full 0..width by 0..height area, paints the whole bitmap with
 * one rectangle and returns this for chaining.
 */
package com.ixvevio.drawing.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixvevio.drawing.common.BrushStyle;

class BrushBitmap {

	private final Canvas canvas;
	private final Paint paint = new Paint();
	private final Bitmap bitmap;
	private final int width;
	private final int height;

	public BrushBitmap(int width, int height) {
		this.width = width;
		this.height = height;
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
	}

	public BrushBitmap fillWithBrush(BrushStyle brushStyle) {
		brushStyle.initPaint(paint, 0, 0, width, height);
		canvas.drawRect(0, 0, width, height, paint);
		return this;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
