package com.ixvevio.drawing.canvas;

import android.graphics.Canvas;

import com.ixvevio.drawing.common.SolidPenStyle;

/**
 * 2D solid pen for canvas rendering
 */
final class SolidPen extends PenBase<SolidPenStyle> {
	SolidPen(SolidPenStyle penStyle, float opacity) {
		super(penStyle, opacity);
	}

	@Override
	protected void applyPaintStyle(Canvas canvas) {
		// The colour, width and dashes were set once by the style at construction.
	}
}
