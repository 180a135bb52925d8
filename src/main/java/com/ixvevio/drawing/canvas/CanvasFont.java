/*
 * Wraps a Paint that a FontStyle configures once at construction, and exposes that paint's text
 * size and typeface. measureText approximates a string's box from the paint, and equality and
 * hashing rely on the same two paint values.
 */
package com.ixvevio.drawing.canvas;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.ixvevio.drawing.common.FontStyle;
import com.ixvevio.drawing.common.IFont;

class CanvasFont implements IFont {

	final Paint paint;

	public CanvasFont(FontStyle fontStyle) {
		this.paint = new Paint();
		fontStyle.initPaint(paint);
	}

	@Override
	public final float getTextSize() {
		return this.paint.getTextSize();
	}

	@Override
	public final Typeface getTypeFace() {
		return this.paint.getTypeface();
	}

	@Override
	public void measureText(String text, Rect rect) {
		// The box is anchored at 0,0. Its width is the truncated advance from measureText, and its
		// height is the text size rather than the glyphs' actual ascent and descent.
		rect.set(0, 0, (int) this.paint.measureText(text), (int) this.paint.getTextSize());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || CanvasFont.class != o.getClass()) {
			return false;
		}

		final CanvasFont canvasFont = (CanvasFont) o;

		if (Float.compare(canvasFont.paint.getTextSize(), this.paint.getTextSize()) != 0) {
			return false;
		}
		return this.paint.getTypeface().equals(canvasFont.paint.getTypeface());

	}

	@Override
	public int hashCode() {
		int result = this.paint.getTypeface().hashCode();
		result = 31 * result + (this.paint.getTextSize() != +0.0f ? Float.floatToIntBits(this.paint.getTextSize()) : 0);
		return result;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void close() throws Exception {
	}
}
