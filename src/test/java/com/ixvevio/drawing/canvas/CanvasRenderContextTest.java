package com.ixvevio.drawing.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.ixvevio.drawing.common.IBrush2D;
import com.ixvevio.drawing.common.ICanvasTexture2D;
import com.ixvevio.drawing.common.IDrawable;
import com.ixvevio.drawing.common.IFont;
import com.ixvevio.drawing.common.IPen2D;
import com.ixvevio.drawing.common.IPixelTexture2D;
import com.ixvevio.drawing.common.FontStyle;
import com.ixvevio.drawing.common.SolidBrushStyle;
import com.ixvevio.drawing.common.SolidPenStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Drives the canvas render context the way RenderSurface.onDraw does once licensed, and checks the
 * pixels it leaves in a real bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasRenderContextTest {
    private static final int RED = Color.RED;
    private static final int BLUE = Color.BLUE;

    private final CanvasAssetManager assets = new CanvasAssetManager();
    private final CanvasRenderContext context = new CanvasRenderContext();

    private Bitmap draw(IDrawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        context.setTarget(new Canvas(bitmap), 100, 100);
        try {
            drawable.onDraw(context, assets);
        } finally {
            context.release();
        }
        return bitmap;
    }

    private IPen2D pen(int color, float[] dashes) {
        return assets.createPen(new SolidPenStyle(color, false, 3, dashes));
    }

    private IBrush2D brush(int color) {
        return assets.createBrush(new SolidBrushStyle(color));
    }

    private static IPixelTexture2D texture(CanvasAssetManager assets, int... colors) {
        Bitmap bitmap = Bitmap.createBitmap(colors, colors.length, 1, Bitmap.Config.ARGB_8888);
        return assets.createTexture(bitmap);
    }

    @Test
    public void drawsLinesListsAndPolylinesSolidAndDashed() {
        Bitmap bitmap = draw((c, a) -> {
            c.drawLine(10, 10, 90, 10, pen(RED, null));
            c.drawLines(new float[] {10, 30, 90, 30, 10, 50, 90, 50}, 0, 8, pen(RED, null));
            // three points in a float[6]: the polyline must not read past the array
            c.drawLinesStrip(new float[] {10, 70, 50, 70, 50, 90}, 0, 6, pen(BLUE, null));
            c.drawLine(0, 95, 100, 95, pen(RED, new float[] {10, 10}));
        });

        assertEquals(RED, bitmap.getPixel(50, 10));
        assertEquals(RED, bitmap.getPixel(50, 30));
        assertEquals(0, bitmap.getPixel(50, 40));
        assertEquals(RED, bitmap.getPixel(50, 50));
        assertEquals(BLUE, bitmap.getPixel(30, 70));
        assertEquals(BLUE, bitmap.getPixel(50, 80));
        assertEquals(RED, bitmap.getPixel(5, 95));
        assertEquals(0, bitmap.getPixel(15, 95));
    }

    @Test
    public void polylineOfFourPointsJoinsEverySegment() {
        Bitmap bitmap = draw((c, a) ->
                c.drawLinesStrip(new float[] {10, 10, 90, 10, 90, 90, 10, 90}, 0, 8, pen(RED, null)));

        assertEquals(RED, bitmap.getPixel(50, 10));
        assertEquals(RED, bitmap.getPixel(90, 50));
        assertEquals(RED, bitmap.getPixel(50, 90));
        assertEquals(0, bitmap.getPixel(10, 50));
    }

    @Test
    public void drawsRectOutlinesFillsAndEllipses() {
        Bitmap bitmap = draw((c, a) -> {
            c.drawRect(45, 45, 5, 5, pen(RED, null));
            c.fillRect(95, 5, 55, 45, brush(BLUE));
            c.drawEllipse(25, 75, 40, 40, pen(RED, null), brush(BLUE));
            c.drawEllipses(new float[] {75, 65, 75, 85}, 0, 4, 10, 10, brush(RED));
        });

        assertEquals(RED, bitmap.getPixel(5, 25));
        assertEquals(0, bitmap.getPixel(25, 25));
        assertEquals(BLUE, bitmap.getPixel(75, 25));
        assertEquals(BLUE, bitmap.getPixel(25, 75));
        assertEquals(RED, bitmap.getPixel(5, 75));
        assertEquals(0, bitmap.getPixel(8, 58));
        assertEquals(RED, bitmap.getPixel(75, 65));
        assertEquals(RED, bitmap.getPixel(75, 85));
        assertEquals(0, bitmap.getPixel(75, 75));
    }

    @Test
    public void rectsWhollyOutsideTheViewportAreSkipped() {
        Bitmap bitmap = draw((c, a) -> c.drawRects(new float[] {-20, 10, -5, 30, 110, 10, 150, 30, 10, 10, 30, 30}, 0, 12, pen(RED, null)));

        assertEquals(RED, bitmap.getPixel(10, 20));
        assertEquals(0, bitmap.getPixel(0, 10));
        assertEquals(0, bitmap.getPixel(99, 10));
    }

    @Test
    public void drawsTriangleStripsAndPathContexts() {
        Bitmap strip = draw((c, a) -> c.drawTrianglesStrip(new float[] {0, 0, 100, 0, 0, 100, 100, 100}, 0, 8, brush(BLUE)));
        assertEquals(BLUE, strip.getPixel(20, 20));
        assertEquals(BLUE, strip.getPixel(80, 80));

        Bitmap paths = draw((c, a) -> {
            c.beginTrianglesStrip(brush(BLUE), 0, 0).moveTo(60, 0).moveTo(0, 60).end();
            c.beginLine(pen(RED, null), 10, 90).moveToPoints(new float[] {90, 90, 90, 70}, 0, 4).end();
        });
        assertEquals(BLUE, paths.getPixel(10, 10));
        assertEquals(0, paths.getPixel(50, 50));
        assertEquals(RED, paths.getPixel(50, 90));
        assertEquals(RED, paths.getPixel(90, 80));
    }

    @Test
    public void drawsSpritesWithOpacityAndTexturesMirrored() {
        IPixelTexture2D texture = texture(assets, RED, BLUE);

        Bitmap bitmap = draw((c, a) -> {
            c.drawTexture(texture, 0, 0, 100, 40);
            c.drawTexture(texture, 100, 40, 0, 80);
            c.drawSprites(texture, new float[] {10, 90}, 0, 2, 0.5f);
        });

        // the bitmap is scaled with filtering, so only the dominant colour is certain
        assertTrue(redder(bitmap.getPixel(5, 20)));
        assertTrue(!redder(bitmap.getPixel(95, 20)));
        assertTrue(!redder(bitmap.getPixel(5, 60)));
        assertTrue(redder(bitmap.getPixel(95, 60)));
        assertEquals(127, Color.alpha(bitmap.getPixel(10, 90)));
        assertEquals(0, bitmap.getPixel(12, 90));
    }

    @Test
    public void drawsIntoCanvasTexturesAndSetsTexturePixels() {
        ICanvasTexture2D canvasTexture = assets.createCanvasTexture(10, 10);
        IPixelTexture2D pixels = assets.createTexture(2, 2);

        Bitmap bitmap = draw((c, a) -> {
            c.drawCanvasTexture(canvasTexture, canvas -> canvas.drawColor(RED));
            // the second drawing paints only the left half; the first one's pixels are cleared
            c.drawCanvasTexture(canvasTexture, canvas -> {
                canvas.clipRect(0, 0, 5, 10);
                canvas.drawColor(Color.GREEN);
            });
            c.drawSprite(canvasTexture, 0, 0);
            c.setTexturePixels(pixels, new int[] {RED, RED, RED, RED}, 0);
            c.setTexturePixels(pixels, 1, 1, 1, 1, new int[] {BLUE}, 0);
            c.drawTexture(pixels, 50, 50, 100, 100);
        });

        assertEquals(Color.GREEN, bitmap.getPixel(2, 5));
        assertEquals(0, bitmap.getPixel(7, 5));
        assertEquals(0, bitmap.getPixel(15, 5));
        assertEquals(RED, bitmap.getPixel(60, 60));
        assertEquals(RED, bitmap.getPixel(90, 60));
        assertEquals(BLUE, bitmap.getPixel(90, 90));
    }

    @Test
    public void clearLeavesEveryPixelTransparent() {
        Bitmap bitmap = draw((c, a) -> {
            c.fillRect(0, 0, 100, 100, brush(Color.YELLOW));
            c.clear();
        });

        assertEquals(0, bitmap.getPixel(50, 50));
    }

    @Test
    public void drawsTextBelowItsTopLeft() {
        IFont font = assets.createFont(new FontStyle(20, Color.BLACK));

        Bitmap bitmap = draw((c, a) -> {
            c.drawText(font, 10, 10, RED, "Hello");
            c.beginTextDrawing(font, BLUE).drawText(10, 60, "World").end();
        });

        assertFalse(hasInk(bitmap, 0, 0, 100, 10, 0));
        assertTrue(hasInk(bitmap, 10, 10, 100, 40, RED));
        assertTrue(hasInk(bitmap, 10, 60, 100, 90, BLUE));
    }

    @Test
    public void transformsAndClipsAndRestoresThem() {
        Bitmap bitmap = draw((c, a) -> {
            c.save();
            c.translate(50, 0);
            c.fillRect(0, 0, 10, 10, brush(RED));
            c.restore();
            c.save();
            c.rotate(90);
            c.fillRect(10, -30, 20, -20, brush(BLUE));
            c.restore();
            c.save();
            c.scale(2, 2);
            c.fillRect(5, 30, 10, 35, brush(RED));
            c.restore();
            c.save();
            c.setClipRect(0, 80, 50, 100);
            c.fillRect(0, 80, 100, 100, brush(BLUE));
            c.restore();
            c.fillRect(0, 0, 5, 5, brush(BLUE));
        });

        assertEquals(RED, bitmap.getPixel(55, 5));
        assertEquals(BLUE, bitmap.getPixel(2, 2));
        assertEquals(0, bitmap.getPixel(8, 8));
        assertEquals(BLUE, bitmap.getPixel(25, 15));
        assertEquals(RED, bitmap.getPixel(15, 65));
        assertEquals(BLUE, bitmap.getPixel(25, 90));
        assertEquals(0, bitmap.getPixel(75, 90));
    }

    private static boolean redder(int pixel) {
        return Color.red(pixel) > Color.blue(pixel);
    }

    static boolean hasInk(Bitmap bitmap, int left, int top, int right, int bottom, int color) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int pixel = bitmap.getPixel(x, y);
                if (color == 0 ? pixel != 0 : pixel == color) {
                    return true;
                }
            }
        }
        return false;
    }
}
