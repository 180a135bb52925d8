/*
 * Fills rectangles, ovals and paths with a linear gradient. Before each fill, the base class
 * reconfigures the paint for the shape's bounds or the canvas's bounds according to the mapping
 * mode, and the shape is then drawn with that paint.
 */
package com.ixvevio.drawing.canvas;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.ixvevio.drawing.common.LinearGradientBrushStyle;
import com.ixvevio.drawing.common.TextureMappingMode;

class LinearGradientBrush extends BrushBase<LinearGradientBrushStyle> {
	protected LinearGradientBrush(LinearGradientBrushStyle brushStyle,
			float opacity, TextureMappingMode mappingMode) {
		super(brushStyle, opacity, mappingMode);
	}

	@Override
	public int getColorCode() {
		// Reports the first gradient color as the brush's single color code.
		return brushStyle.colors[0];
	}

	@Override
	public void fillRect(Canvas canvas, RectF rect) {
		this.initPaintForBounds(canvas, rect);
		canvas.drawRect(rect, this.paint);
	}

	@Override
	public void fillOval(Canvas canvas, RectF rect) {
		this.initPaintForBounds(canvas, rect);
		canvas.drawOval(rect, this.paint);
	}

	@Override
	public void fillPath(Canvas canvas, Path path) {
		this.initPaintForPath(canvas, path);
		canvas.drawPath(path, this.paint);
	}
}
