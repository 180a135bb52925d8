/*
 * Draws onto an Android Canvas on behalf of the abstract 2D render interface. attach binds a
 * canvas and records its size, and detach unbinds it. Each drawing call casts its pen, brush, font
 * or texture to the matching canvas-side type and passes the work to it or to the Canvas. Batch
 * methods walk flat float arrays in groups of two or four floats and reuse the single-shape calls.
 * One RectF, one Paint and two path contexts are shared by all calls, so overlapping calls from
 * different threads would overwrite each other's state.
 */
package com.ixvevio.drawing.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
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

final class CanvasRenderContext extends RenderContextBase implements IRenderContext2D {

    /**
     * Holds the destination rectangle for every rectangle, ellipse, sprite and texture call, so no
     * RectF is allocated per draw. Its contents are only valid until the next such call.
     */
    private final RectF bounds = new RectF();
    /**
     * Used only to carry the bitmap alpha in drawSprite and drawTexture, and each of those calls
     * overwrites that alpha first.
     */
    private final Paint paint = new Paint();
    private Canvas canvas;
    private int viewportWidth;
    private int viewportHeight;

    /**
     * Must be called before any drawing method, since every draw goes through canvas. The viewport
     * size is read once here, so later changes to the canvas size are not seen.
     */
    public void attach(Canvas canvas) {
        this.canvas = canvas;
        this.viewportWidth = canvas.getWidth();
        this.viewportHeight = canvas.getHeight();
    }

    /**
     * After detach the viewport reports 0 by 0, and drawing calls would dereference a null canvas.
     */
    public void detach() {
        this.canvas = null;
        this.viewportWidth = 0;
        this.viewportHeight = 0;
    }

    @Override
    public int getViewportWidth() {
        return viewportWidth;
    }

    @Override
    public int getViewportHeight() {
        return viewportHeight;
    }

    @Override
    public void drawLine(float x1, float y1, float x2, float y2, IPen2D pen) {
        ((Pen2D)pen).drawLine(canvas, x1, y1, x2, y2);
    }

    @Override
    public void drawRect(float x1, float y1, float x2, float y2, IPen2D pen) {
        // skip rectangles lying entirely outside the viewport
        if (x1 < 0 && x2 < 0) return;
        // Each test needs both coordinates past the same edge, so a rectangle from x=-5 to x=10 is
        // still drawn and left for the canvas to clip.
        if (y1 < 0 && y2 < 0) return;
        if (y1 > viewportHeight && y2 > viewportHeight) return;
        if (x1 > viewportWidth && x2 > viewportWidth) return;
        ((Pen2D)pen).drawRect(canvas, x1, y1, x2, y2);
    }

    @Override
    public void fillRect(float x1, float y1, float x2, float y2, IBrush2D brush) {
        // Unlike drawRect there is no viewport test, and the raw corners go straight into the
        // shared bounds.
        bounds.set(x1, y1, x2, y2);
        ((Brush2D)brush).fillRect(canvas, bounds);
    }

    @Override
    public void drawEllipse(float xCenter, float yCenter, float width, float height, IPen2D strokePen, IBrush2D fillBrush) {
        // The center and size become corners: center (100,50) with width 40 and height 20 gives
        // (80,40)-(120,60). The fill is drawn before the stroke, so the outline lies on top.
        bounds.set(xCenter - width / 2f, yCenter - height / 2f, xCenter + width / 2f, yCenter + height / 2f);
        ((Brush2D)fillBrush).fillEllipse(canvas, bounds);
        ((Pen2D)strokePen).drawEllipse(canvas, bounds);
    }

    @Override
    public void drawEllipse(float xCenter, float yCenter, float width, float height, IPen2D strokePen) {
        bounds.set(xCenter - width / 2f, yCenter - height / 2f, xCenter + width / 2f, yCenter + height / 2f);
        ((Pen2D)strokePen).drawEllipse(canvas, bounds);
    }

    @Override
    public void drawEllipse(float xCenter, float yCenter, float width, float height, IBrush2D fillBrush) {
        bounds.set(xCenter - width / 2f, yCenter - height / 2f, xCenter + width / 2f, yCenter + height / 2f);
        ((Brush2D)fillBrush).fillEllipse(canvas, bounds);
    }

    @Override
    public void drawSprite(ITexture2D sprite, float x, float y, float opacity) {
        CanvasTexture canvasSprite = (CanvasTexture)sprite;
        Bitmap bitmap = canvasSprite.bitmap;
        Rect src = canvasSprite.bounds;
        // Opacity becomes the shared paint's alpha. The destination takes the texture's own width
        // and height, which equal its bitmap size and its bounds, so the sprite is drawn unscaled
        // at (x,y).
        paint.setAlpha(ColorUtil.getAlphaFromOpacity(opacity));
        bounds.set(x, y, x+sprite.getWidth(), y+sprite.getHeight());
        canvas.drawBitmap(bitmap, src, bounds, paint);
    }

    @Override
    public IPathDrawingContext beginLine(IPen2D pen, float x0, float y0) {
        // Reuses the single shared line context: begin replaces the pen and start point, so only
        // one line path can be open at a time.
        return lineDrawingContext.begin(pen, x0, y0);
    }

    @Override
    public void drawRects(float[] points, int start, int count, IPen2D pen) {
        Pen2D pen2D = (Pen2D)pen;
        // count is a number of floats, four per rectangle, and any remainder is ignored: count 10
        // draws two rectangles. No viewport test is applied here.
        int n = count/4;
        for (int i=0; i<n; i++) {
            int index = start + i*4;
            float x1 = points[index+0];
            float y1 = points[index+1];
            float x2 = points[index+2];
            float y2 = points[index+3];
            pen2D.drawRect(canvas, x1,y1,x2,y2);
        }
    }

    @Override
    public void fillRects(float[] points, int start, int count, IBrush2D brush) {
        int n = count/4;
        for (int i=0; i<n; i++) {
            int index = start + i*4;
            float x1 = points[index+0];
            float y1 = points[index+1];
            float x2 = points[index+2];
            float y2 = points[index+3];
            fillRect(x1,y1,x2,y2,brush);
        }
    }

    @Override
    public void drawEllipses(float[] points, int start, int count, float width, float height, IPen2D strokePen, IBrush2D fillBrush) {
        // Two floats per center, so count 7 draws three ellipses with the same size and paints.
        int n = count/2;
        for (int i=0; i<n; i++) {
            int index = start + i*2;
            float x = points[index+0];
            float y = points[index+1];
            drawEllipse(x,y,width,height,strokePen,fillBrush);
        }

    }

    @Override
    public void drawEllipses(float[] points, int start, int count, float width, float height, IPen2D strokePen) {
        int n = count/2;
        for (int i=0; i<n; i++) {
            int index = start + i*2;
            float x = points[index+0];
            float y = points[index+1];
            drawEllipse(x,y,width,height,strokePen);
        }

    }

    @Override
    public void drawEllipses(float[] points, int start, int count, float width, float height, IBrush2D fillBrush) {
        int n = count/2;
        for (int i=0; i<n; i++) {
            int index = start + i*2;
            float x = points[index+0];
            float y = points[index+1];
            drawEllipse(x,y,width,height,fillBrush);
        }
    }

    // context path implementation

    private IPathDrawingContext lineDrawingContext = new IPathDrawingContext() {

        // Collects segments as flat x1,y1,x2,y2 groups, the layout pen.drawLines reads in end.
        private final FloatValues points = new FloatValues();
        private float lastX, lastY;
        private Pen2D pen;
        // Scratch array holding one segment, refilled on each moveTo before it is handed to
        // points.add.
        private final float[] coords = new float[4];

        @Override
        public IPathDrawingContext begin(IPathColor color, float x, float y) {
            pen = (Pen2D)color;
            lastX = x;
            lastY = y;
            return this;
        }

        @Override
        public IPathDrawingContext moveTo(float x, float y) {
            // Each moveTo emits a segment from the current point to the new one. begin(0,0),
            // moveTo(10,0), moveTo(10,5) stores 0,0,10,0 then 10,0,10,5.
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
        public IPathDrawingContext moveToPoints(float[] values, int start, int count) {
            int n = count / 2;
            for (int i = 0; i < n; i++) {
                int index = start + 2 * i;
                float x = values[index];
                float y = values[index+1];
                moveTo(x,y);
            }
            return this;
        }


        @Override
        public void end() {
            // All segments are drawn in one call, then the list is cleared so the next begin
            // starts empty.
            pen.drawLines(canvas, points.getItemsArray(), 0, points.size());
            points.clear();
        }
    };

    // strip context

    private final IPathDrawingContext triangleStripContext = new IPathDrawingContext() {
        // last is the newest vertex and prev the one before it; with each incoming vertex they
        // form one triangle of the strip.
        private float lastX, lastY;
        private float prevX, prevY;
        private Path path = new Path();
        private Brush2D brush;

        @Override
        public IPathDrawingContext begin(IPathColor color, float x, float y) {
            brush = (Brush2D)color;
            lastX = x;
            // Both start at the first vertex, so the first moveTo adds a triangle with zero area.
            prevX = x;
            lastY = y;
            prevY = y;
            return this;
        }

        @Override
        public IPathDrawingContext moveTo(float x, float y) {
            // Adds the closed triangle prev, last, new. Starting at A, moveTo B gives A,A,B with
            // no area, moveTo C gives A,B,C, and moveTo D gives B,C,D.
            path.moveTo(prevX, prevY);
            path.lineTo(lastX, lastY);
            path.lineTo(x, y);
            path.lineTo(prevX, prevY);
            prevX = lastX;
            prevY = lastY;
            lastX = x;
            lastY = y;
            return this;
        }

        @Override
        public IPathDrawingContext moveToPoints(float[] values, int start, int count) {
            int n = count / 2;
            for (int i = 0; i < n; i++) {
                int index = start + 2 * i;
                float x = values[index];
                float y = values[index+1];
                moveTo(x,y);
            }
            return this;
        }

        @Override
        public void end() {
            // The whole strip is filled in one call, then the path is reset for reuse.
            brush.fillPath(canvas, path);
            path.reset();
        }
    };

    @Override
    public IPathDrawingContext beginTrianglesStrip(IBrush2D brush, float x, float y) {
        return triangleStripContext.begin(brush, x, y);
    }


    @Override
    public void drawLines(float[] values, int start, int count, IPen2D pen) {
        ((Pen2D)pen).drawLines(canvas, values, start, count);
    }

    @Override
    public void drawLinesStrip(float[] values, int start, int count, IPen2D pen) {
        ((Pen2D)pen).drawLinesStrip(canvas, values, start, count);
    }

    @Override
    public void drawTrianglesStrip(float[] values, final int start, int count, IBrush2D brush) {
        // The first vertex starts the strip, so the loop begins at i=1. values[start] and
        // values[start+1] are read whatever count is.
        IPathDrawingContext drawingContext = beginTrianglesStrip(brush, values[start], values[start+1]);
        int n = count / 2;
        for (int i = 1; i < n; i++) {
            int index = start + 2 * i;
            float x = values[index];
            float y = values[index + 1];
            drawingContext.moveTo(x,y);
        }
        drawingContext.end();
    }

    @Override
    public void drawSprites(ITexture2D sprite, float[] values, int start, int count, float opacity) {
        int n = count/2;
        for (int i=0; i<n; i++) {
            drawSprite(sprite, values[start+2*i], values[start+2*i+1], opacity);
        }
    }

    @Override
    public void drawTexture(ITexture2D texture, float x1, float y1, float x2, float y2, float opacity) {
        CanvasTexture canvasTexture = (CanvasTexture) texture;
        // Reversed corners request a mirror: x1 greater than x2 means a horizontal flip.
        boolean flipHorizontally = x1 > x2;
        boolean flipVertically = y1 > y2;

        paint.setAlpha(ColorUtil.getAlphaFromOpacity(opacity));
        if (!flipHorizontally && !flipVertically) {
            bounds.set(x1, y1, x2, y2);
            canvas.drawBitmap(canvasTexture.bitmap, canvasTexture.bounds, bounds, paint);
        }
        else {
            canvas.save();
            // mirror the canvas and draw into the normalized rectangle
            if (flipHorizontally) {
                // Mirrors about the rectangle's vertical center line, then swaps the corners so
                // bounds is ordered. With x1=100 and x2=20 it mirrors about x=60 and draws into
                // 20..100, the same area with the image reversed.
                canvas.scale(-1f,1f,(x1+x2)/2f, 0);
                float t = x1;  x1=x2;   x2 = t;
            }
            if(flipVertically) {
                canvas.scale(1f,-1f,0,(y1+y2)/2f);
                float t = y1;  y1=y2;   y2 = t;
            }
            bounds.set(x1, y1, x2, y2);
            canvas.drawBitmap(canvasTexture.bitmap, canvasTexture.bounds, bounds, paint);
            // Undoes the mirroring scale so later draws are not flipped.
            canvas.restore();
        }
    }

    @Override
    public void drawTexture(ITexture2D texture, float[] points, int start, int count, float opacity) {
        int n = count/4;
        for (int i=0; i<n; i++) {
            int index = start + 4*i;
            float x1 = points[index+0];
            float y1 = points[index+1];
            float x2 = points[index+2];
            float y2 = points[index+3];
            drawTexture(texture, x1,y1,x2,y2, opacity);
        }
    }

    @Override
    public void drawCanvasTexture(ICanvasTexture2D texture, Action1<Canvas> drawingCommand) {
        CanvasTexture canvasTexture = (CanvasTexture)texture;
        // A new Canvas wraps the texture's bitmap, so the command draws into the texture, not onto
        // the attached canvas. The bitmap is cleared to transparent first, so its earlier contents
        // are lost.
        Canvas canvas = new Canvas(canvasTexture.bitmap);
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        drawingCommand.execute(canvas);
    }

    @Override
    public void setTexturePixels(IPixelTexture2D texture, int[] pixels, int offset) {
        CanvasTexture canvasTexture = (CanvasTexture)texture;
        Bitmap bitmap = canvasTexture.bitmap;
        // Stride and rectangle both cover the whole bitmap, so pixels must hold width times height
        // values from offset onward.
        bitmap.setPixels(pixels, offset, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public void setTexturePixels(IPixelTexture2D texture, int x, int y, int width, int height, int[] pixels, int offset) {
        CanvasTexture canvasTexture = (CanvasTexture)texture;
        Bitmap bitmap = canvasTexture.bitmap;
        // The stride is the full bitmap width, not the given width, so pixels is read as rows as
        // wide as the texture.
        bitmap.setPixels(pixels, offset, bitmap.getWidth(), x, y, width, height);
    }

    @Override
    public void clear() {
        // CLEAR mode sets every pixel within the current clip to fully transparent.
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
    }

    @Override
    public void setClipRect(float x1, float y1, float x2, float y2) {
        // Canvas.clipRect intersects with the current clip, so a wider clip later needs save
        // before and restore after.
        canvas.clipRect(x1,y1,x2,y2);
    }

    @Override
    public void translate(float x, float y) {
        canvas.translate(x,y);
    }

    @Override
    public void scale(float x, float y) {
        canvas.scale(x,y);
    }

    @Override
    public void rotate(float angle) {
        canvas.rotate(angle);
    }

    @Override
    public void save() {
        canvas.save();
    }

    @Override
    public void restore() {
        canvas.restore();
    }

    public void dispose() {

    }

    @Override
    public void drawText(IFont font, float x, float y, int color, String text) {
        Font font2D = (Font)font;
        // The font's own Paint is recolored in place, so the color stays on that font for later
        // draws.
        Paint paint = font2D.paint;
        float textSize = paint.getTextSize();
        paint.setColor(color);
        // y is treated as the top of the text: adding the text size moves the baseline down, so
        // y=10 with size 12 draws on baseline 22.
        canvas.drawText(text, x, y + textSize, paint);
    }

    @Override
    public ITextDrawingContext beginTextDrawing(IFont font, int color) {
        // A new context is made per call, unlike the shared line and strip contexts.
        return new TextDrawingContext().begin(font, color);
    }

    private class TextDrawingContext implements ITextDrawingContext {
        private Paint paint;
        private float textSize;

        @Override
        public ITextDrawingContext begin(IFont font, int color) {
            Font font2D = (Font)font;
            paint = font2D.paint;
            paint.setColor(color);
            // Color and text size are fixed once at begin for every drawText of this context,
            // unless other code changes the same font's Paint meanwhile.
            textSize = paint.getTextSize();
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
}
