/*
 * Lets drawing code use an IRenderContext2D whose origin, clip and axes are set up for one region
 * of a larger context. Each onBeginDrawing overload stores the target, records the region size
 * that getViewportWidth and getViewportHeight report, saves the target's state and applies a
 * transform; drawing, transform, clip and text calls are then forwarded unchanged, and
 * onEndDrawing restores the state and clears the target. Calls belong between a begin and its end,
 * since outside that pair the target is null.
 */
package com.ixvevio.drawing.common;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.ixvevio.core.common.Action1;
import com.ixvevio.core.framework.DisposableBase;

public final class RegionRenderContextWrapper extends DisposableBase implements IRenderContext2D
{
    /**
     * Borrowed for one pass: set by onBeginDrawing, nulled by onEndDrawing and never disposed
     * here.
     */
    private IRenderContext2D wrapped;

    /**
     * Region size in this wrapper's own coordinates, which differ from the target's size in the
     * axis-swapped case; zero between passes.
     */
    private int viewportWidth;
    private int viewportHeight;

    /**
     * Maps the region's top-left corner to local (0, 0) and optionally clips to it: a viewport of
     * (50, 20, 250, 120) gives a 200 by 100 region, local (0, 0) lands at (50, 20), and the clip
     * covers (50, 20) to (250, 120) in target coordinates.
     */
    public void onBeginDrawing(IRenderContext2D renderContext, Rect viewport, boolean clipViewport)
    {
        wrapped = renderContext;

        viewportWidth = viewport.width();
        viewportHeight = viewport.height();

        // Saved before the translate and clip so the single restore in onEndDrawing undoes both.
        wrapped.save();

        wrapped.translate(viewport.left, viewport.top);

        // Set after the translate, so the clip bounds are in region-local coordinates.
        if (clipViewport)
            wrapped.setClipRect(0, 0, viewportWidth, viewportHeight);
    }

    /**
     * With isXAxis the target's width and height are exchanged in the reported size and the
     * transform swaps the axes; otherwise the target is used as it is.
     */
    public void onBeginDrawing(IRenderContext2D renderContext, boolean isXAxis)
    {
        wrapped = renderContext;

        if (isXAxis)
        {
            // Swapped before the transform below reads viewportHeight, so its shifts use the
            // target's width.
            viewportWidth = renderContext.getViewportHeight();
            viewportHeight = renderContext.getViewportWidth();

            wrapped.save();

            // rotate and mirror so that width and height of the region are swapped
            wrapped.translate(viewportHeight, 0);
            wrapped.rotate(90);

            // If rotate turns clockwise in y-down coordinates, as Android's Canvas does, the four
            // steps send (x, y) to (y, x): with a target 300 wide, (10, 20) is mirrored to (10,
            // -20), shifted to (10, 280), rotated to (-280, 10) and shifted to (20, 10).
            wrapped.translate(0, viewportHeight);
            wrapped.scale(1, -1);
        }
        else
        {
            viewportWidth = renderContext.getViewportWidth();
            viewportHeight = renderContext.getViewportHeight();

            // Saves even without a transform so onEndDrawing's single restore stays balanced in
            // both branches.
            wrapped.save();
        }
    }

    /**
     * Restores the state saved at begin, so any save made through this wrapper needs its own
     * restore first; a second call without a new begin hits the nulled target.
     */
    public void onEndDrawing()
    {
        wrapped.restore();

        wrapped = null;

        viewportWidth = viewportHeight = 0;
    }

    /**
     * Returns the region size stored at begin, not the target's own size.
     */
    @Override
    public int getViewportWidth()
    {
        return viewportWidth;
    }

    @Override
    public int getViewportHeight()
    {
        return viewportHeight;
    }

    /**
     * This and the methods below forward unchanged, with coordinates read through the transform
     * set at begin.
     */
    @Override
    public void drawLine(float x1, float y1, float x2, float y2, IPen2D pen)
    {
        wrapped.drawLine(x1, y1, x2, y2, pen);
    }

    @Override
    public void drawRect(float left, float top, float right, float bottom, IPen2D pen)
    {
        wrapped.drawRect(left, top, right, bottom, pen);
    }

    @Override
    public void fillRect(float left, float top, float right, float bottom, IBrush2D brush)
    {
        wrapped.fillRect(left, top, right, bottom, brush);
    }

    @Override
    public void drawEllipse(float x, float y, float width, float height, IPen2D strokePen, IBrush2D fillBrush)
    {
        wrapped.drawEllipse(x, y, width, height, strokePen, fillBrush);
    }

    @Override
    public void drawEllipse(float x, float y, float width, float height, IPen2D strokePen)
    {
        wrapped.drawEllipse(x, y, width, height, strokePen);
    }

    @Override
    public void drawEllipse(float x, float y, float width, float height, IBrush2D fillBrush)
    {
        wrapped.drawEllipse(x, y, width, height, fillBrush);
    }

    @Override
    public void drawSprite(ITexture2D texture, float x, float y)
    {
        wrapped.drawSprite(texture, x, y);
    }

    @Override
    public void drawSprite(ITexture2D texture, float x, float y, float opacity)
    {
        wrapped.drawSprite(texture, x, y, opacity);
    }

    @Override
    public IPathDrawingContext beginLine(IPen2D pen, float x1, float y1)
    {
        return wrapped.beginLine(pen, x1, y1);
    }

    @Override
    public IPathDrawingContext beginTrianglesStrip(IBrush2D brush, float x1, float y1)
    {
        return wrapped.beginTrianglesStrip(brush, x1, y1);
    }

    @Override
    public void drawLines(float[] xy, int start, int count, IPen2D pen)
    {
        wrapped.drawLines(xy, start, count, pen);
    }

    @Override
    public void drawLinesStrip(float[] xy, int start, int count, IPen2D pen)
    {
        wrapped.drawLinesStrip(xy, start, count, pen);
    }

    @Override
    public void drawTrianglesStrip(float[] xy, int start, int count, IBrush2D brush)
    {
        wrapped.drawTrianglesStrip(xy, start, count, brush);
    }

    @Override
    public void drawSprites(ITexture2D texture, float[] points, int start, int count)
    {
        wrapped.drawSprites(texture, points, start, count);
    }

    @Override
    public void drawSprites(ITexture2D texture, float[] points, int start, int count, float opacity)
    {
        wrapped.drawSprites(texture, points, start, count, opacity);
    }

    @Override
    public void drawRects(float[] rect, int start, int count, IPen2D pen)
    {
        wrapped.drawRects(rect, start, count, pen);
    }

    @Override
    public void fillRects(float[] rect, int start, int count, IBrush2D brush)
    {
        wrapped.fillRects(rect, start, count, brush);
    }

    @Override
    public void drawEllipses(float[] points, int start, int count, float width, float height, IPen2D strokePen, IBrush2D fillBrush)
    {
        wrapped.drawEllipses(points, start, count, width, height, strokePen, fillBrush);
    }

    @Override
    public void drawEllipses(float[] points, int start, int count, float width, float height, IPen2D strokePen)
    {
        wrapped.drawEllipses(points, start, count, width, height, strokePen);
    }

    @Override
    public void drawEllipses(float[] points, int start, int count, float width, float height, IBrush2D fillBrush)
    {
        wrapped.drawEllipses(points, start, count, width, height, fillBrush);
    }

    @Override
    public void drawTexture(ITexture2D texture, float left, float top, float right, float bottom)
    {
        wrapped.drawTexture(texture, left, top, right, bottom);
    }

    @Override
    public void drawTexture(ITexture2D texture, float left, float top, float right, float bottom, float opacity)
    {
        wrapped.drawTexture(texture, left, top, right, bottom, opacity);
    }

    @Override
    public void drawTexture(ITexture2D texture, float[] points, int startIndex, int count)
    {
        wrapped.drawTexture(texture, points, startIndex, count);
    }

    @Override
    public void drawTexture(ITexture2D texture, float[] points, int startIndex, int count, float opacity)
    {
        wrapped.drawTexture(texture, points, startIndex, count, opacity);
    }

    @Override
    public void setTexturePixels(IPixelTexture2D texture, int[] pixels, final int offset)
    {
        wrapped.setTexturePixels(texture, pixels, offset);
    }

    @Override
    public void setTexturePixels(IPixelTexture2D texture, int x, int y, int width, int height, int[] pixels, int offset)
    {
        wrapped.setTexturePixels(texture, x, y, width, height, pixels, offset);
    }

    @Override
    public void drawCanvasTexture(ICanvasTexture2D texture, Action1<Canvas> action)
    {
        wrapped.drawCanvasTexture(texture, action);
    }

    @Override
    public void clear()
    {
        wrapped.clear();
    }

    @Override
    public void translate(float xOffset, float yOffset)
    {
        wrapped.translate(xOffset, yOffset);
    }

    @Override
    public void scale(float x, float y)
    {
        wrapped.scale(x, y);
    }

    @Override
    public void rotate(float angle)
    {
        wrapped.rotate(angle);
    }

    @Override
    public void setClipRect(float left, float top, float right, float bottom)
    {
        wrapped.setClipRect(left, top, right, bottom);
    }

    @Override
    public void save()
    {
        wrapped.save();
    }

    @Override
    public void restore()
    {
        wrapped.restore();
    }

    @Override
    public void drawText(IFont font, float x, float y, int color, String text)
    {
        wrapped.drawText(font, x, y, color, text);
    }

    @Override
    public ITextDrawingContext beginTextDrawing(IFont font, int color)
    {
        return wrapped.beginTextDrawing(font, color);
    }

    /**
     * Nothing to release: the wrapper holds only a borrowed target and two ints.
     */
    public void dispose()
    {
    }
}
