/*
 * Strokes with a texture by initialising its paint from the texture brush style over the whole
 * canvas area.
 */
package com.ixvevio.drawing.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixvevio.drawing.common.TextureBrushStyle;
import com.ixvevio.drawing.common.TexturePenStyle;

/**
 * 2D texture pen representation for canvas rendering
 */

final class TexturePen extends PenBase<TexturePenStyle> {
	TexturePen(TexturePenStyle penStyle, float opacity) {
		super(penStyle, opacity);
	}

	@Override
	protected void applyPaintStyle(Canvas canvas) {
		TextureBrushStyle brushStyle = penStyle.textureBrushStyle;
		brushStyle.initPaint(paint, 0, 0, canvas.getWidth(), canvas.getHeight());
		// Set after initPaint so that the paint strokes rather than fills, whatever style
		// initPaint left.
		paint.setStyle(Paint.Style.STROKE);
	}
}
