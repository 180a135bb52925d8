/*
 * Strokes with a radial gradient mapped across the whole canvas, reinitialising the paint from the
 * gradient style before each stroke and setting stroke style after that call.
 */
package com.ixvevio.drawing.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixvevio.drawing.common.RadialGradientPenStyle;

final class RadialGradientPen extends PenBase<RadialGradientPenStyle> {
	RadialGradientPen(RadialGradientPenStyle penStyle, float opacity) {
		super(penStyle, opacity);
	}

	@Override
	protected void applyPaintStyle(Canvas canvas) {
		penStyle.gradientStyle.initPaint(this.paint, 0, 0, canvas.getWidth(), canvas.getHeight());
		paint.setStyle(Paint.Style.STROKE);
	}
}
