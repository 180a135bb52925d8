/*
 * Fills rectangles, ovals and paths with a texture style, preparing the paint from each shape
 * before drawing it. It has no single colour, so getColorCode throws.
 */
package com.ixvevio.drawing.canvas;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.ixvevio.drawing.common.TextureBrushStyle;
import com.ixvevio.drawing.common.TextureMappingMode;

/**
 * 2D texture brush for canvas rendering
 */

class TextureBrush extends BrushBase<TextureBrushStyle> {

	protected TextureBrush(TextureBrushStyle brushStyle, float opacity, TextureMappingMode textureMappingMode) {
		super(brushStyle, opacity, textureMappingMode);
	}

	@Override
	public final int getColorCode() {
		throw new UnsupportedOperationException("TextureBrush doesn't have color code");
	}

	@Override
	public void fillRect(Canvas canvas, RectF rect) {
		// The paint is prepared again for every shape, from the rectangle here and from the path
		// in fillPath.
		initPaintForBounds(canvas, rect);
		canvas.drawRect(rect, paint);
	}

	@Override
	public void fillOval(Canvas canvas, RectF rect) {
		initPaintForBounds(canvas, rect);
		canvas.drawOval(rect, paint);
	}

	@Override
	public void fillPath(Canvas canvas, Path path) {
		initPaintForPath(canvas, path);
		canvas.drawPath(path, paint);
	}
}
