package com.ixvevio.drawing.canvas;

import android.graphics.Paint;

/**
 * Holds the paint that a canvas pen or brush draws with.
 */
abstract class PaintHolder {
	protected final Paint paint = new Paint();
}
