/*
 * Checks that RegionRenderContextWrapper, begun on a CanvasRenderContext, acts as a smaller
 * context whose viewport is a region of the larger one. Drawing through it is offset and clipped
 * to that region, and its size is reported only between onBeginDrawing and onEndDrawing. Once it
 * ends, the wrapped context draws at its own origin again. The overload without a region swaps the
 * axes, so width and height trade places.
 */
package com.ixvevio.drawing.canvas;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.ixvevio.drawing.common.IBrush2D;
import com.ixvevio.drawing.common.RegionRenderContextWrapper;
import com.ixvevio.drawing.common.SolidBrushStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The wrapper over the canvas render context, as RenderSurface's edit-mode drawable uses it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegionRenderContextWrapperTest {
    /**
     * JUnit makes a new instance for each test, so these fields are fresh in each one; only the
     * bitmap target differs.
     */
    private final CanvasRenderContext context = new CanvasRenderContext();
    private final IBrush2D red = new CanvasAssetManager().createBrush(new SolidBrushStyle(Color.RED));
    private final RegionRenderContextWrapper wrapper = new RegionRenderContextWrapper();

    @Test
    public void drawsIntoAClippedViewportOfTheLargerContext() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        context.setTarget(new Canvas(bitmap), 100, 100);

        // The region runs from x 50 to 90 and y 40 to 100, which gives 90 − 50 = 40 wide and 100 −
        // 40 = 60 high.
        wrapper.onBeginDrawing(context, new Rect(50, 40, 90, 100), true);
        assertEquals(40, wrapper.getViewportWidth());
        assertEquals(60, wrapper.getViewportHeight());
        // A fill of 0..100 in wrapper coordinates covers the whole region, so the clip alone
        // decides which bitmap pixels turn red.
        wrapper.fillRect(0, 0, 100, 100, red);
        wrapper.onEndDrawing();
        assertEquals(0, wrapper.getViewportWidth());
        // Drawn straight on the context after the wrapper ends: red at (5, 5) shows the offset and
        // clip were undone.
        context.fillRect(0, 0, 10, 10, red);

        assertEquals(Color.RED, bitmap.getPixel(55, 45));
        // (45, 45) lies left of x 50 and (95, 45) right of x 90, so both stay transparent.
        assertEquals(0, bitmap.getPixel(45, 45));
        assertEquals(0, bitmap.getPixel(95, 45));
        assertEquals(Color.RED, bitmap.getPixel(5, 5));
    }

    @Test
    public void transposesTheRegionForAnXAxis() {
        Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        context.setTarget(new Canvas(bitmap), 100, 60);

        wrapper.onBeginDrawing(context, true);
        assertEquals(60, wrapper.getViewportWidth());
        assertEquals(100, wrapper.getViewportHeight());
        // The rectangle spanning x 10..20 and y 30..40 lands at bitmap x 30..40 and y 10..20. So
        // (35, 15) turns red, while the unswapped spot (15, 35) stays clear.
        wrapper.fillRect(10, 30, 20, 40, red);
        wrapper.onEndDrawing();

        assertEquals(Color.RED, bitmap.getPixel(35, 15));
        assertEquals(0, bitmap.getPixel(15, 35));
    }
}
