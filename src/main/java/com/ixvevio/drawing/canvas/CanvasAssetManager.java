/*
 * Turns style descriptions into canvas-backed drawing objects by testing each style's runtime
 * class and building the matching pen or brush, while fonts and textures are built directly.
 * Unknown pen or brush styles end in an exception rather than a default. RenderSurface holds one
 * instance, hands it to the renderer on every draw and disposes it when the view is detached.
 */
package com.ixvevio.drawing.canvas;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.ixvevio.drawing.common.AssetManagerBase;
import com.ixvevio.drawing.common.BrushStyle;
import com.ixvevio.drawing.common.FontStyle;
import com.ixvevio.drawing.common.IBrush2D;
import com.ixvevio.drawing.common.ICanvasTexture2D;
import com.ixvevio.drawing.common.IFont;
import com.ixvevio.drawing.common.IPen2D;
import com.ixvevio.drawing.common.IPixelTexture2D;
import com.ixvevio.drawing.common.LinearGradientBrushStyle;
import com.ixvevio.drawing.common.LinearGradientPenStyle;
import com.ixvevio.drawing.common.PenStyle;
import com.ixvevio.drawing.common.RadialGradientBrushStyle;
import com.ixvevio.drawing.common.RadialGradientPenStyle;
import com.ixvevio.drawing.common.SolidBrushStyle;
import com.ixvevio.drawing.common.SolidPenStyle;
import com.ixvevio.drawing.common.TextureBrushStyle;
import com.ixvevio.drawing.common.TextureMappingMode;
import com.ixvevio.drawing.common.TexturePenStyle;

/**
 * Creates the canvas-backed pens, brushes, fonts and textures that AssetManagerBase asks for.
 */
final class CanvasAssetManager extends AssetManagerBase {
	/**
	 * Each instanceof test returns on its first match, so a style is built as the first listed
	 * kind it belongs to; pens take only opacity, with no mapping mode.
	 */
	@Override
	protected IPen2D createNewPenFrom(PenStyle penStyle, float opacity) {
		if (penStyle instanceof SolidPenStyle) {
			return new SolidPen((SolidPenStyle) penStyle, opacity);

		}

		if (penStyle instanceof LinearGradientPenStyle) {
			return new LinearGradientPen((LinearGradientPenStyle) penStyle, opacity);

		}

		if (penStyle instanceof RadialGradientPenStyle) {
			return new RadialGradientPen((RadialGradientPenStyle) penStyle, opacity);

		}

		if (penStyle instanceof TexturePenStyle) {
			return new TexturePen((TexturePenStyle) penStyle, opacity);
		}

		// A pen style outside the four known kinds ends here with UnsupportedOperationException,
		// while an unknown brush style throws IllegalArgumentException instead.
		throw new UnsupportedOperationException("Unsupported pen style");
	}

	/**
	 * Parameters arrive as style, mapping mode, opacity, but every brush constructor takes style,
	 * opacity, mapping mode, so the order is swapped at each call.
	 */
	@Override
	protected IBrush2D createNewBrushFrom(BrushStyle brushStyle, TextureMappingMode mappingMode, float opacity) {
		if (brushStyle instanceof SolidBrushStyle) {
			return new SolidBrush((SolidBrushStyle) brushStyle, opacity, mappingMode);

		}

		if (brushStyle instanceof LinearGradientBrushStyle) {
			return new LinearGradientBrush((LinearGradientBrushStyle) brushStyle, opacity, mappingMode);

		}

		if (brushStyle instanceof RadialGradientBrushStyle) {
			return new RadialGradientBrush((RadialGradientBrushStyle) brushStyle, opacity, mappingMode);

		}

		if (brushStyle instanceof TextureBrushStyle) {
			return new TextureBrush((TextureBrushStyle) brushStyle, opacity, mappingMode);
		}

		throw new IllegalArgumentException("Unsupported brush style");
	}

	@Override
	protected IFont createNewFontFrom(FontStyle fontStyle) {
		return new CanvasFont(fontStyle);
	}

	@Override
	public IPixelTexture2D createTexture(Bitmap bitmap, RectF sourceRect) {
		return new CanvasTexture(bitmap, sourceRect);
	}

	@Override
	public IPixelTexture2D createTexture(int width, int height) {
		return new CanvasTexture(width, height);
	}

	/**
	 * This and the width-and-height createTexture build the same CanvasTexture class, so one type
	 * serves as both pixel texture and canvas texture.
	 */
	@Override
	public ICanvasTexture2D createCanvasTexture(int width, int height) {
		return new CanvasTexture(width, height);
	}
}
