/*
 * Draws shapes, sprites, textures and text onto an Android Canvas that setTarget attaches and
 * release detaches, so setTarget must come before any draw call. Pens and brushes are cast to
 * PenBase and BrushBase, which do the stroking and filling, while the methods here work out
 * rectangles, ellipse boxes, segments and triangle paths. Batched calls loop over flat x,y float
 * arrays and reuse the single-shape methods. Two shared path contexts gather line and triangle
 * sequences between begin and end, and draw them at end.
 */
package com.ixvevio.drawing.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ixvevio.core.common.Action1;
import com.ixvevio.core.model.FloatValues;
import com.ixvevio.drawing.common.IBrush2D;
import com.ixvevio.drawing.common.ICanvasTexture2D;
import com.ixvevio.drawing.common.IFont;
import com.ixvevio.drawing.common.IPathColor;
import com.ixvevio.drawing.common.IPathDrawingContext;
import com.ixvevio.drawing.common.IPen2D;
import com.ixvevio.drawing.common.IPixelTexture2D;
import com.ixvevio.drawing.common.IRenderContext2D;
import com.ixvevio.drawing.common.ITextDrawingContext;
import com.ixvevio.drawing.common.ITexture2D;
import com.ixvevio.drawing.common.RenderContextBase;
import com.ixvevio.drawing.utility.ColorUtil;

/**
 * Implementation of {@link com.ixvevio.drawing.common.IRenderContext2D} for canvas rendering
 */

final class CanvasRenderContext extends RenderContextBase implements IRenderContext2D {

	// region Private properties and Initialization
	private final RectF scratchRect = new RectF();
	/**
	 * Only its alpha is set, by drawSprite and drawTexture. The scratchRect above is reused the
	 * same way by every rectangle, ellipse, sprite and texture call instead of allocating a new
	 * RectF each time.
	 */
	private final Paint paint = new Paint();

	/**
	 * Collects separate segments: begin stores the start point, each moveTo appends
	 * lastX,lastY,x,y and advances the last point, and end strokes them all in one strokeLines
	 * call and then clears them. A start of (0,0) followed by (10,0) and (10,5) stores 0,0,10,0
	 * and 10,0,10,5. This instance is shared, so one sequence must end before another begins.
	 */
	private IPathDrawingContext linePath = new IPathDrawingContext() {
		private PenBase pen;
		private final FloatValues points = new FloatValues();
		private final float[] coords = new float[4];
		private float lastX, lastY;

		@Override
		public IPathDrawingContext begin(IPathColor pen, float x, float y) {
			this.pen = (PenBase) pen;
			lastX = x;
			lastY = y;
			return this;
		}

		@Override
		public IPathDrawingContext moveTo(float x, float y) {
			coords[0] = lastX;
			coords[1] = lastY;
			coords[2] = x;
			coords[3] = y;
			points.add(coords);
			lastX = x;
			lastY = y;
			return this;
		}

		@Override
		public IPathDrawingContext moveToPoints(float[] xy, int offset, int count) {
			// count is in floats, so count >> 1 gives the number of points and an odd last value
			// is ignored; for example, count 5 gives 2 points.
			int len = count >> 1;
			for (int i = 0; i < len; i++) {
				int xyIndex = offset + i * 2;
				moveTo(xy[xyIndex], xy[xyIndex + 1]);
			}
			return this;
		}

		@Override
		public void end() {
			pen.strokeLines(canvas, points.getItemsArray(), 0, points.size());
			points.clear();
		}
	};

	/**
	 * Each moveTo adds the closed triangle prev, curr, new to one Path and shifts the points
	 * along, and end fills the whole path and then resets it. Because begin sets prev and curr to
	 * the start point, a start of A followed by B, C and D gives the triangles (A,A,B) with zero
	 * area, (A,B,C) and (B,C,D).
	 */
	private final IPathDrawingContext stripPath = new IPathDrawingContext() {
		private BrushBase brush;
		private Path path = new Path();

		private float prevX;
		private float currX;
		private float prevY;
		private float currY;

		@Override
		public IPathDrawingContext begin(IPathColor brush, float x, float y) {
			this.brush = (BrushBase) brush;
			this.currX = prevX = x;
			this.currY = prevY = y;
			return this;
		}

		@Override
		public IPathDrawingContext moveTo(float x, float y) {
			path.moveTo(prevX, prevY);
			path.lineTo(currX, currY);
			path.lineTo(x, y);
			path.lineTo(prevX, prevY);
			prevX = currX;
			prevY = currY;
			currX = x;
			currY = y;
			return this;
		}

		@Override
		public IPathDrawingContext moveToPoints(float[] xy, int offset, int count) {
			int len = count >> 1;
			for (int i = 0; i < len; i++) {
				int xyIndex = offset + i * 2;
				moveTo(xy[xyIndex], xy[xyIndex + 1]);
			}
			return this;
		}

		@Override
		public void end() {
			brush.fillPath(canvas, path);
			path.reset();
		}
	};

	private Canvas canvas;
	private int viewportWidth;
	private int viewportHeight;

	/**
	 * All drawing goes to this canvas, and the viewport size feeds drawRect's culling and the
	 * getters.
	 */
	public void setTarget(Canvas canvas, int viewportWidth, int viewportHeight) {
		this.canvas = canvas;
		this.viewportWidth = viewportWidth;
		this.viewportHeight = viewportHeight;
	}
	
	public void release() {
		this.canvas = null;
		this.viewportWidth = 0;
		this.viewportHeight = 0;
	}

	@Override
	public void dispose() {
	}
	// endregion

	// region GETTERS

	@Override
	public int getViewportWidth() {
		return viewportWidth;
	}

	@Override
	public int getViewportHeight() {
		return viewportHeight;
	}
	// endregion

	// region Draw methods

	/**
	 * Draws a line on the screen
	 *
	 * @param x1   X1 coordinate of the line's start point
	 * @param y1   Y1 coordinate of the line's start point
	 * @param x2   X2 coordinate of the line's end point
	 * @param y2   Y2 coordinate of the line's end point
	 * @param pen the pen to use to draw the line
	 */
	@Override
	public void drawLine(float x1, float y1, float x2, float y2, IPen2D pen) {
		((PenBase) pen).strokeLine(canvas, x1, y1, x2, y2);
	}

	/**
	 * Draws a rectangle on the screen
	 *
	 * @param x1   X1 coordinate of the rectangle's start point
	 * @param y1   Y1 coordinate of the rectangle's start point
	 * @param x2   X2 coordinate of the rectangle's end point
	 * @param y2   Y2 coordinate of the rectangle's end point
	 * @param pen the pen to use to draw the rectangle
	 */
	@Override
	public void drawRect(float x1, float y1, float x2, float y2, IPen2D pen) {
		// A rectangle is skipped only when both x or both y values lie past the same viewport
		// edge. The edges count as inside, so x1 = x2 = viewportWidth is still drawn.
		if ((x1 < 0) && (x2 < 0)) {
			return;
		}

		if ((y1 < 0) && (y2 < 0)) {
			return;
		}

		if ((y1 > viewportHeight) && (y2 > viewportHeight)) {
			return;
		}

		if ((x1 > viewportWidth) && (x2 > viewportWidth)) {
			return;
		}

		// These swaps leave x1 and y1 holding the larger values, so strokeRect gets a sorted left,
		// top, right and bottom: (30,5,10,20) becomes strokeRect(10,5,30,20).
		if (!(x1 > x2)) {
			float tempX = x1;
			x1 = x2;
			x2 = tempX;
		}

		if (!(y1 > y2)) {
			float tempY = y1;
			y1 = y2;
			y2 = tempY;
		}

		((PenBase) pen).strokeRect(canvas, x2, y2, x1, y1);
	}

	@Override
	public void fillRect(float x1, float y1, float x2, float y2, IBrush2D brush) {
		// There is no culling here, and sort turns reversed corners into the same area.
		scratchRect.set(x1, y1, x2, y2);
		scratchRect.sort();
		((BrushBase) brush).fillRect(canvas, scratchRect);
	}

	@Override
	public void drawEllipse(float x, float y, float width, float height, IPen2D pen, IBrush2D brush) {
		// (x, y) is the centre, so width 20 and height 10 at (50,50) give a box from 40,45 to
		// 60,55. The shape is filled before it is stroked so the outline lies on top.
		float halfWidth = width / 2;
		float halfHeight = height / 2;
		scratchRect.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
		((BrushBase) brush).fillOval(canvas, scratchRect);
		((PenBase) pen).strokeOval(canvas, scratchRect);
	}

	@Override
	public void drawEllipse(float x, float y, float width, float height, IPen2D pen) {
		float halfWidth = width / 2;
		float halfHeight = height / 2;
		scratchRect.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
		((PenBase) pen).strokeOval(canvas, scratchRect);
	}

	@Override
	public void drawEllipse(float x, float y, float width, float height, IBrush2D brush) {
		float halfWidth = width / 2;
		float halfHeight = height / 2;
		scratchRect.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
		((BrushBase) brush).fillOval(canvas, scratchRect);
	}

	@Override
	public void drawSprite(ITexture2D texture, float x, float y, float opacity) {
		CanvasTexture canvasTexture = (CanvasTexture) texture;
		Bitmap b = canvasTexture.bitmap;
		Rect src = canvasTexture.bounds;

		// The sprite is drawn at the texture's own pixel size, with its top-left corner at (x,y)
		// and an alpha taken from opacity.
		paint.setAlpha(ColorUtil.getAlphaFromOpacity(opacity));

		scratchRect.set(x, y, x + texture.getWidth(), y + texture.getHeight());
		canvas.drawBitmap(b, src, scratchRect, paint);
	}
	
	@Override
	public IPathDrawingContext beginLine(IPen2D pen, float x, float y) {
		return linePath.begin(pen, x, y);
	}

	@Override
	public void drawRects(float[] xy, int startIndex, int count, IPen2D pen) {
		// Each rectangle takes four floats and count / 4 rounds down, so count 10 draws two
		// rectangles; each one goes through drawRect's culling.
		for (int i = 0; i < count / 4; i++) {
			int xyIndex = startIndex + i * 4;
			drawRect(xy[xyIndex], xy[xyIndex + 1], xy[xyIndex + 2], xy[xyIndex + 3], pen);
		}
	}

	@Override
	public void fillRects(float[] xy, int startIndex, int count, IBrush2D brush) {
		for (int i = 0; i < count / 4; i++) {
			int xyIndex = startIndex + i * 4;
			fillRect(xy[xyIndex], xy[xyIndex + 1], xy[xyIndex + 2], xy[xyIndex + 3], brush);
		}
	}

	@Override
	public void drawEllipses(float[] xy, int startIndex, int count, float width, float height, IPen2D pen, IBrush2D brush) {
		int len = count >> 1;
		for (int i = 0; i < len; i++) {
			int xyIndex = startIndex + i * 2;
			drawEllipse(xy[xyIndex], xy[xyIndex + 1], width, height, pen, brush);
		}
	}

	@Override
	public void drawEllipses(float[] xy, int startIndex, int count, float width, float height, IPen2D pen) {
		int len = count >> 1;
		for (int i = 0; i < len; i++) {
			int xyIndex = startIndex + i * 2;
			drawEllipse(xy[xyIndex], xy[xyIndex + 1], width, height, pen);
		}
	}

	@Override
	public void drawEllipses(float[] xy, int startIndex, int count, float width, float height, IBrush2D brush) {
		int len = count >> 1;
		for (int i = 0; i < len; i++) {
			int xyIndex = startIndex + i * 2;
			drawEllipse(xy[xyIndex], xy[xyIndex + 1], width, height, brush);
		}
	}

	@Override
	public IPathDrawingContext beginTrianglesStrip(IBrush2D brush, float x, float y) {
		return stripPath.begin(brush, x, y);
	}

	@Override
	public void drawLines(float[] xy, int startIndex, int count, IPen2D pen) {
		((PenBase) pen).strokeLines(canvas, xy, startIndex, count);
	}

	@Override
	public void drawLinesStrip(float[] xy, int startIndex, int count, IPen2D pen) {
		((PenBase) pen).strokePolyline(canvas, xy, startIndex, count);
	}

	@Override
	public void drawTrianglesStrip(float[] xy, int startIndex, int count, IBrush2D brush) {
		// The first pair is read even when count is 0, so xy must hold two floats from startIndex.
		// The loop starts at the second pair because begin already took the first.
		float startX = xy[startIndex];
		float startY = xy[startIndex + 1];

		IPathDrawingContext context = stripPath.begin(brush, startX, startY);
		int len = count >> 1;
		for (int i = 1; i < len; i++) {
			int xyIndex = startIndex + i * 2;
			context.moveTo(xy[xyIndex], xy[xyIndex + 1]);
		}
		context.end();
	}

	@Override
	public void drawSprites(ITexture2D texture, float[] xy, int startIndex, int count, float opacity) {
		int len = count >> 1;
		for (int i = 0; i < len; i++) {
			int xyIndex = startIndex + i * 2;
			drawSprite(texture, xy[xyIndex], xy[xyIndex + 1], opacity);
		}
	}

	@Override
	public void drawTexture(ITexture2D texture, float x1, float y1, float x2, float y2, float opacity) {
		CanvasTexture canvasTexture = (CanvasTexture) texture;

		boolean mirrorX = x1 > x2;
		boolean mirrorY = y1 > y2;

		paint.setAlpha(ColorUtil.getAlphaFromOpacity(opacity));

		// Both branches below leave x1 >= x2 and y1 >= y2, so rect (x2,y2,x1,y1) is sorted. A
		// reversed axis is scaled by -1 about its midpoint, which maps that rect onto itself
		// flipped: x1 = 100 and x2 = 20 give a pivot of 60, which sends 20 to 100. save and
		// restore keep the flip from reaching later draws.
		if (mirrorX || mirrorY) {
			canvas.save();

			if (mirrorX) {
				float scaleX = -1.0f;
				float scaleY = 1.0f;
				float pivotX = (x1 + x2) / 2.0f;
				float pivotY = 0;

				canvas.scale(scaleX, scaleY, pivotX, pivotY);

			} else {
				float temp = x1;
				x1 = x2;
				x2 = temp;
			}

			if (mirrorY) {
				float scaleX = 1.0f;
				float scaleY = -1.0f;
				float pivotX = 0;
				float pivotY = (y1 + y2) / 2.0f;

				canvas.scale(scaleX, scaleY, pivotX, pivotY);

			} else {
				float temp = y1;
				y1 = y2;
				y2 = temp;
			}

			scratchRect.set(x2, y2, x1, y1);
			canvas.drawBitmap(canvasTexture.bitmap, canvasTexture.bounds, scratchRect, paint);
			canvas.restore();
		} else {
			scratchRect.set(x1, y1, x2, y2);
			canvas.drawBitmap(canvasTexture.bitmap, canvasTexture.bounds, scratchRect, paint);
		}
	}

	@Override
	public void drawTexture(ITexture2D texture, float[] xy, int startIndex, int count, float opacity) {
		for (int i = 0; i < count / 4; i++) {
			int xyIndex = startIndex + i * 4;
			drawTexture(texture, xy[xyIndex], xy[xyIndex + 1], xy[xyIndex + 2], xy[xyIndex + 3], opacity);
		}
	}

	@Override
	public void drawCanvasTexture(ICanvasTexture2D texture, Action1<Canvas> drawCommand) {
		CanvasTexture canvasTexture = (CanvasTexture) texture;
		// Draws into the texture's own bitmap rather than the target canvas, and clears it to
		// transparent first so each call replaces the old content.
		Canvas c = new Canvas(canvasTexture.bitmap);
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		drawCommand.execute(c);
	}

	@Override
	public void setTexturePixels(IPixelTexture2D texture, int[] colors, int offset) {
		Bitmap b = ((CanvasTexture) texture).bitmap;
		int w = b.getWidth();
		// The stride is the bitmap width, so colors must hold offset + width * height values,
		// stored row by row.
		b.setPixels(colors, offset, w, 0, 0, w, b.getHeight());
	}

	@Override
	public void setTexturePixels(IPixelTexture2D texture, int x, int y, int width, int height, int[] colors, int offset) {
		Bitmap b = ((CanvasTexture) texture).bitmap;
		// The stride is the whole bitmap's width, not the region's, so row r of the region is read
		// from offset + r * b.getWidth().
		b.setPixels(colors, offset, b.getWidth(), x, y, width, height);
	}

	@Override
	public void clear() {
		// CLEAR mode makes pixels transparent without blending, and only within the current clip.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}
	// endregion

	// region CLIPPING, ROTATE, SCALE AND TRANSLATE

	@Override
	public void setClipRect(float left, float top, float right, float bottom) {
		// Intersects with the current clip, so it can only shrink the clip until restore.
		canvas.clipRect(left, top, right, bottom);
	}

	@Override
	public void translate(float x, float y) {
		canvas.translate(x, y);
	}

	@Override
	public void scale(float scaleX, float scaleY) {
		canvas.scale(scaleX, scaleY);
	}

	@Override
	public void rotate(float degrees) {
		canvas.rotate(degrees);
	}

	@Override
	public void save() {
		canvas.save();
	}

	@Override
	public void restore() {
		canvas.restore();
	}
	
	// endregion

	// region Text Drawing

	@Override
	public void drawText(IFont font, float x, float y, int colorCode, String text) {
		Paint paint = ((CanvasFont) font).paint;
		float textSize = paint.getTextSize();
		paint.setColor(colorCode);
		// Canvas.drawText treats y as the baseline, so adding the text size makes y roughly the
		// top of the text. The font's own paint is recoloured, so the colour stays on that font
		// afterwards.
		canvas.drawText(text, x, y + textSize, paint);
	}

	@Override
	public ITextDrawingContext beginTextDrawing(IFont font, int colorCode) {
		// Creates a fresh context on each call. begin sets the font paint's colour once for all of
		// its drawText calls, which use the same top offset, and end does nothing.
		return new TextDrawingContext().begin(font, colorCode);
	}

	private class TextDrawingContext implements ITextDrawingContext {
		private Paint paint;
		private float textSize;

		@Override
		public ITextDrawingContext begin(IFont font, int colorCode) {
			this.paint = ((CanvasFont) font).paint;
			paint.setColor(colorCode);
			this.textSize = paint.getTextSize();
			return this;
		}

		@Override
		public ITextDrawingContext drawText(float x, float y, String text) {
			canvas.drawText(text, x, y + textSize, paint);
			return this;
		}

		@Override
		public void end() {
		}
	}

	// endregion
}
