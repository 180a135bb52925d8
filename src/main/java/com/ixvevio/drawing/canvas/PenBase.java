/*
 * Holds the shared state for pens that stroke shapes on an Android Canvas. The constructor
 * configures the inherited paint from the style, applies the opacity as alpha, and picks a stroke
 * renderer once: dashed pens go through a reusable Path, others through direct Canvas line calls.
 * Each public stroke method first calls the subclass's applyPaintStyle, then delegates to that
 * renderer, which holds the same paint object. Equality and hashing use only style and opacity.
 */
package com.ixvevio.drawing.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ixvevio.drawing.common.IPen2D;
import com.ixvevio.drawing.common.PenStyle;
import com.ixvevio.drawing.utility.ColorUtil;

abstract class PenBase<T extends PenStyle> extends PaintHolder implements IPen2D {

	protected final T penStyle;
	protected final float opacity;

	private final boolean dashed;
	private final boolean transparent;

	PenBase(T penStyle, float opacity) {
		this.penStyle = penStyle;
		this.opacity = opacity;
		final float[] strokeDashArray = penStyle.strokeDashArray;
		// A dash array needs at least an on length and an off length, so a null or single-entry
		// array leaves the pen solid.
		this.dashed = strokeDashArray != null && strokeDashArray.length >= 2;
		// As for brushes, an opacity of 0 or an invisible style makes the pen transparent.
		this.transparent = opacity == 0 || !penStyle.isVisible();

		// The style sets up the paint before alpha is applied, so the alpha derived from opacity
		// is the one left on the paint.
		penStyle.initPaint(this.paint);
		this.paint.setAlpha(ColorUtil.getAlphaFromOpacity(opacity));
		// dashed strokes are drawn through a Path so the dash effect is applied
		this.strokeRenderer = this.dashed ? new PathStrokeRenderer(this.paint) : new LineStrokeRenderer(this.paint);
	}

	@Override
	public final float getThickness() {
		return penStyle.thickness;
	}

	@Override
	public final boolean getAntialised() {
		return penStyle.antiAliasing;
	}

	@Override
	public final int getColorCode() {
		return penStyle.getColor();
	}

	@Override
	public final boolean hasDashes() {
		return this.dashed;
	}

	@Override
	public final boolean isTransparent() {
		return this.transparent;
	}

	@Override
	public void dispose() {
	}

	public final void strokeOval(Canvas canvas, RectF rect) {
		this.applyPaintStyle(canvas);
		this.strokeRenderer.strokeOval(canvas, rect);
	}

	public final void strokeLine(Canvas canvas, float x1, float y1, float x2, float y2) {
		this.applyPaintStyle(canvas);
		this.strokeRenderer.strokeLine(canvas, x1, y1, x2, y2);
	}

	public final void strokeLines(Canvas canvas, float[] points, int offset, int countInFloats) {
		this.applyPaintStyle(canvas);
		this.strokeRenderer.strokeLines(canvas, points, offset, countInFloats);
	}

	public final void strokePolyline(Canvas canvas, float[] points, int offset, int countInFloats) {
		this.applyPaintStyle(canvas);
		this.strokeRenderer.strokePolyline(canvas, points, offset, countInFloats);
	}

	public final void strokeRect(Canvas canvas, float left, float top, float right, float bottom) {
		this.applyPaintStyle(canvas);
		this.strokeRenderer.strokeRect(canvas, left, top, right, bottom);
	}

	/**
	 * Called before every stroke with the target canvas, so a subclass can refresh paint settings
	 * such as a canvas-sized shader.
	 */
	protected abstract void applyPaintStyle(Canvas canvas);

	private final StrokeRendererBase strokeRenderer;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final PenBase that = (PenBase) o;

		if (Float.compare(that.opacity, opacity) != 0) {
			return false;
		}
		if (!penStyle.equals(that.penStyle)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = penStyle.hashCode();
		result = 31 * result + (opacity != +0.0f ? Float.floatToIntBits(opacity) : 0);
		return result;
	}

	/**
	 * Renderers keep a reference to the pen's paint, not a copy, so settings changed by
	 * applyPaintStyle reach the next draw call.
	 */
	private static abstract class StrokeRendererBase {
		protected final Paint paint;

		StrokeRendererBase(Paint paint) {
			this.paint = paint;
		}

		abstract void strokeOval(Canvas canvas, RectF rect);

		abstract void strokeLine(Canvas canvas, float x1, float y1, float x2, float y2);

		abstract void strokeLines(Canvas canvas, float[] points, int offset, int countInFloats);

		abstract void strokeRect(Canvas canvas, float left, float top, float right, float bottom);

		abstract void strokePolyline(Canvas canvas, float[] points, int offset, int countInFloats);
	}

	private static final class LineStrokeRenderer extends StrokeRendererBase {

		LineStrokeRenderer(Paint paint) {
			super(paint);
		}

		@Override
		final void strokeOval(Canvas canvas, RectF rect) {
			canvas.drawOval(rect, this.paint);
		}

		@Override
		final void strokeLine(Canvas canvas, float x1, float y1, float x2, float y2) {
			canvas.drawLine(x1, y1, x2, y2, this.paint);
		}

		@Override
		final void strokeLines(Canvas canvas, float[] points, int offset, int countInFloats) {
			canvas.drawLines(points, offset, countInFloats, this.paint);
		}

		@Override
		final void strokeRect(Canvas canvas, float left, float top, float right, float bottom) {
			canvas.drawRect(left, top, right, bottom, this.paint);
		}

		@Override
		final void strokePolyline(Canvas canvas, float[] points, int offset, int countInFloats) {
			// Segments are drawn in two interleaved passes. The first pass pairs points 0-1, 2-3
			// and so on, and the second starts one point later for 1-2, 3-4. With 4 points (8
			// floats), the first pass takes all 8 floats for 0-1 and 2-3, and the second takes 4
			// floats from offset+2 for 1-2. With 3 points (6 floats), each pass takes 4 floats,
			// giving 0-1 and then 1-2.
			if ((countInFloats % 4) == 0) {
				canvas.drawLines(points, offset, countInFloats, this.paint);
				canvas.drawLines(points, offset + 2, countInFloats - 4, this.paint);
			} else {
				canvas.drawLines(points, offset, countInFloats - 2, this.paint);
				canvas.drawLines(points, offset + 2, countInFloats - 2, this.paint);
			}
		}
	}

	private static final class PathStrokeRenderer extends StrokeRendererBase {
		private final android.graphics.Path path = new android.graphics.Path();

		PathStrokeRenderer(Paint paint) {
			super(paint);
		}

		@Override
		final void strokeOval(Canvas canvas, RectF rect) {
			this.path.addOval(rect, android.graphics.Path.Direction.CW);
			canvas.drawPath(this.path, this.paint);
			// Every method here ends by rewinding, so shapes never accumulate across strokes.
			this.path.rewind();
		}

		@Override
		final void strokeLine(Canvas canvas, float x1, float y1, float x2, float y2) {
			this.path.moveTo(x1, y1);
			this.path.lineTo(x2, y2);
			canvas.drawPath(this.path, this.paint);
			this.path.rewind();
		}

		@Override
		final void strokeLines(Canvas canvas, float[] points, int offset, int countInFloats) {
			// Each segment consumes 4 floats as offset advances, and integer division ignores a
			// remainder under 4 floats. All segments become subpaths of one path drawn in a single
			// call.
			for (int i = 0, length = countInFloats / 4; i < length; i++) {
				this.path.moveTo(points[offset++], points[offset++]);
				this.path.lineTo(points[offset++], points[offset++]);
			}
			canvas.drawPath(this.path, this.paint);
			this.path.rewind();
		}

		@Override
		final void strokeRect(Canvas canvas, float left, float top, float right, float bottom) {
			this.path.addRect(left, top, right, bottom, android.graphics.Path.Direction.CW);
			canvas.drawPath(this.path, this.paint);
			this.path.rewind();
		}

		@Override
		final void strokePolyline(Canvas canvas, float[] points, int offset, int countInFloats) {
			// The first point starts the path, and the loop adds one lineTo per remaining point.
			// For example, 6 floats give length 3, so points 1 and 2 are joined after moving to
			// point 0.
			this.path.moveTo(points[offset++], points[offset++]);

			for (int i = 1, length = countInFloats / 2; i < length; i++) {
				this.path.lineTo(points[offset++], points[offset++]);
			}
			canvas.drawPath(this.path, this.paint);
			this.path.rewind();
		}
	}
}
