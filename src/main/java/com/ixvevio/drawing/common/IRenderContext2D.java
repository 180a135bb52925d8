/*
 * Drawing operations over a viewport of a given width and height. It draws lines, rectangles,
 * ellipses, sprites, textures, text and paths, taking an IPen2D for outlines and an IBrush2D for
 * fills. It also holds transform and clip state through save, restore, translate, rotate, scale
 * and setClipRect. The batched forms read their coordinates from a float array, given a start and
 * a count.
 */
package com.ixvevio.drawing.common;

import android.graphics.Canvas;

import com.ixvevio.core.common.Action1;
import com.ixvevio.core.framework.IDisposable;

public interface IRenderContext2D extends IDisposable {
    int getViewportWidth();

    int getViewportHeight();

    void drawLine(float x1, float y1, float x2, float y2, IPen2D pen);

    void drawRect(float x1, float y1, float x2, float y2, IPen2D pen);

    void fillRect(float x1, float y1, float x2, float y2, IBrush2D brush);

    /**
     * The three overloads draw outline and fill together, outline only, or fill only.
     */
    void drawEllipse(float x, float y, float width, float height, IPen2D pen, IBrush2D brush);

    void drawEllipse(float x, float y, float width, float height, IPen2D pen);

    void drawEllipse(float x, float y, float width, float height, IBrush2D brush);

    void drawSprite(ITexture2D texture, float x, float y);

    void drawSprite(ITexture2D texture, float x, float y, float opacity);

    /**
     * Both begin methods take the start point and return an IPathDrawingContext, whose chain is
     * finished with end().
     */
    IPathDrawingContext beginLine(IPen2D pen, float x, float y);

    IPathDrawingContext beginTrianglesStrip(IBrush2D brush, float x, float y);

    void drawLines(float[] xy, int start, int count, IPen2D pen);

    void drawLinesStrip(float[] xy, int start, int count, IPen2D pen);

    void drawTrianglesStrip(float[] xy, int start, int count, IBrush2D brush);

    void drawSprites(ITexture2D texture, float[] xy, int start, int count);

    void drawSprites(ITexture2D texture, float[] xy, int start, int count, float opacity);

    void drawTexture(ITexture2D texture, float x1, float y1, float x2, float y2);

    void drawTexture(ITexture2D texture, float x1, float y1, float x2, float y2, float opacity);

    void drawTexture(ITexture2D texture, float[] rects, int start, int count);

    void drawTexture(ITexture2D texture, float[] rects, int start, int count, float opacity);

    void setTexturePixels(IPixelTexture2D texture, int[] pixels, int offset);

    void setTexturePixels(IPixelTexture2D texture, int x, int y, int w, int h, int[] pixels, int offset);

    /**
     * The operation receives a Canvas for drawing into the canvas texture.
     */
    void drawCanvasTexture(ICanvasTexture2D texture, Action1<Canvas> operation);

    void drawRects(float[] rects, int start, int count, IPen2D pen);

    void fillRects(float[] rects, int start, int count, IBrush2D brush);

    void drawEllipses(float[] xy, int start, int count, float width, float height, IPen2D pen, IBrush2D brush);

    void drawEllipses(float[] xy, int start, int count, float width, float height, IPen2D pen);

    void drawEllipses(float[] xy, int start, int count, float width, float height, IBrush2D brush);

    void clear();

    void save();

    void restore();

    void translate(float x, float y);

    void rotate(float angle);

    void scale(float x, float y);

    void setClipRect(float left, float top, float right, float bottom);

    void drawText(IFont font, float x, float y, int color, String text);

    /**
     * Returns an ITextDrawingContext for text drawn with one font and one color.
     */
    ITextDrawingContext beginTextDrawing(IFont font, int color);
}
