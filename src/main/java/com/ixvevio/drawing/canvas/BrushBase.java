/*
 * Provides the shared base for brushes that fill shapes on an Android Canvas. The constructor
 * records the style, opacity and mapping mode, derives the transparent flag and sets the inherited
 * paint's alpha. Before each fill, a subclass calls initPaintForBounds or initPaintForPath so the
 * style reconfigures the paint for the primitive's own bounds or for the whole canvas, then draws
 * with that paint. Equality and hashing cover opacity, style and mapping mode.
 */
package com.ixvevio.drawing.canvas;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.ixvevio.drawing.common.BrushStyle;
import com.ixvevio.drawing.common.IBrush2D;
import com.ixvevio.drawing.common.TextureMappingMode;
import com.ixvevio.drawing.utility.ColorUtil;

abstract class BrushBase<T extends BrushStyle> extends PaintHolder implements IBrush2D {

	protected BrushBase(T brushStyle, float opacity, TextureMappingMode mappingMode) {
		this.brushStyle = brushStyle;
		this.opacity = opacity;
		this.mappingMode = mappingMode;
		// Transparent means opacity exactly 0 or an invisible style, so an opacity of 0.001 counts
		// as not transparent.
		this.transparent = opacity == 0 || !brushStyle.isVisible();
		this.paint.setAlpha(ColorUtil.getAlphaFromOpacity(opacity));
	}

	public abstract void fillRect(Canvas canvas, RectF rect);

	public abstract void fillOval(Canvas canvas, RectF rect);

	public abstract void fillPath(Canvas canvas, Path path);

	private final RectF pathBounds = new RectF();

	/**
	 * With PerPrimitive mapping the style gets the rectangle's origin and size truncated to ints,
	 * so left 10.7 and width 5.9 become 10 and 5. Any other mode maps across the full canvas from
	 * 0,0.
	 */
	protected final void initPaintForBounds(Canvas canvas, RectF rect) {
		if (this.mappingMode == TextureMappingMode.PerPrimitive) {
			this.brushStyle.initPaint(this.paint, (int) rect.left, (int) rect.top, (int) rect.width(),
					(int) rect.height());
		} else {
			this.brushStyle.initPaint(this.paint, 0, 0, canvas.getWidth(), canvas.getHeight());
		}
	}

	protected final void initPaintForPath(Canvas canvas, Path path) {
		if (this.mappingMode == TextureMappingMode.PerPrimitive) {
			// Exact bounds go into the reused pathBounds field rather than a new RectF for each
			// fill.
			path.computeBounds(pathBounds, true);
			this.brushStyle.initPaint(this.paint, (int) pathBounds.left, (int) pathBounds.top,
					(int) pathBounds.width(), (int) pathBounds.height());
		} else {
			this.brushStyle.initPaint(this.paint, 0, 0, canvas.getWidth(), canvas.getHeight());
		}
	}

	protected final float opacity;
	protected final T brushStyle;
	protected final TextureMappingMode mappingMode;

	private final boolean transparent;

	@Override
	public final boolean isTransparent() {
		return this.transparent;
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final BrushBase that = (BrushBase) o;

		if (Float.compare(that.opacity, opacity) != 0) {
			return false;
		}
		if (!brushStyle.equals(that.brushStyle)) {
			return false;
		}
		return mappingMode == that.mappingMode;

	}

	@Override
	public int hashCode() {
		int result = brushStyle.hashCode();
		// Both +0.0f and -0.0f hash to 0 because primitive != treats them as equal, though equals
		// tells them apart through Float.compare.
		result = 31 * result + (opacity != +0.0f ? Float.floatToIntBits(opacity) : 0);
		result = 31 * result + mappingMode.hashCode();
		return result;
	}
}
