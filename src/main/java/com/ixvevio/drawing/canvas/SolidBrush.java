/*
 * Fills rectangles, ovals and paths with one colour, which is set on the paint once in the
 * constructor.
 */
package com.ixvevio.drawing.canvas;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.ixvevio.drawing.common.SolidBrushStyle;
import com.ixvevio.drawing.common.TextureMappingMode;
import com.ixvevio.drawing.utility.ColorUtil;

/**
 * 2D solid brush for canvas rendering
 */

class SolidBrush extends BrushBase<SolidBrushStyle> {

	protected SolidBrush(SolidBrushStyle brushStyle, float opacity, TextureMappingMode textureMappingMode) {
		super(brushStyle, opacity, textureMappingMode);

		// The paint colour combines the style colour with the opacity, whereas getColorCode
		// returns the style colour without the opacity.
		paint.setColor(ColorUtil.argb(brushStyle.color, opacity));
	}

	@Override
	public final int getColorCode() {
		return brushStyle.color;
	}

	@Override
	public void fillRect(Canvas canvas, RectF rect) {
		canvas.drawRect(rect, paint);
	}

	@Override
	public void fillOval(Canvas canvas, RectF rect) {
		canvas.drawOval(rect, paint);
	}

	@Override
	public void fillPath(Canvas canvas, Path path) {
		canvas.drawPath(path, paint);
	}
}
