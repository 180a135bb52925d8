package com.ixvevio.drawing.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ixvevio.core.framework.IDisposable;
import com.ixvevio.drawing.common.FontStyle;
import com.ixvevio.drawing.common.IBrush2D;
import com.ixvevio.drawing.common.IFont;
import com.ixvevio.drawing.common.IPen2D;
import com.ixvevio.drawing.common.IPixelTexture2D;
import com.ixvevio.drawing.common.LinearGradientBrushStyle;
import com.ixvevio.drawing.common.LinearGradientPenStyle;
import com.ixvevio.drawing.common.PenStyle;
import com.ixvevio.drawing.common.RadialGradientBrushStyle;
import com.ixvevio.drawing.common.RadialGradientPenStyle;
import com.ixvevio.drawing.common.ResourceId;
import com.ixvevio.drawing.common.SolidBrushStyle;
import com.ixvevio.drawing.common.SolidPenStyle;
import com.ixvevio.drawing.common.TextureBrushStyle;
import com.ixvevio.drawing.common.TextureMappingMode;
import com.ixvevio.drawing.common.TexturePenStyle;
import com.ixvevio.drawing.utility.AssetManagerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasAssetManagerTest {
    private final CanvasAssetManager assets = new CanvasAssetManager();
    private final LinearGradientBrushStyle gradient = new LinearGradientBrushStyle(0, 0, 1, 0, Color.RED, Color.BLUE);
    private final TextureBrushStyle textureStyle = new TextureBrushStyle(
            Bitmap.createBitmap(new int[] {Color.RED, Color.BLUE}, 2, 1, Bitmap.Config.ARGB_8888));

    /** Fills two 40 px wide rects of a 100 px canvas with the brush and gives the left pixel of each. */
    private int[] fillTwoRects(IBrush2D brush) {
        Bitmap bitmap = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
        CanvasRenderContext context = new CanvasRenderContext();
        context.setTarget(new Canvas(bitmap), 100, 10);
        context.fillRect(0, 0, 40, 10, brush);
        context.fillRect(60, 0, 100, 10, brush);
        context.release();
        return new int[] {bitmap.getPixel(1, 5), bitmap.getPixel(61, 5)};
    }

    @Test
    public void createsPensOfEveryStyleAndCachesThem() {
        SolidPenStyle solid = new SolidPenStyle(Color.RED, true, 2, new float[] {4, 2});
        IPen2D pen = assets.createPen(solid);

        assertTrue(pen instanceof SolidPen);
        assertTrue(pen.hasDashes());
        assertEquals(Color.RED, pen.getColorCode());
        assertSame(pen, assets.createPen(new SolidPenStyle(Color.RED, true, 2, new float[] {4, 2})));
        assertNotSame(pen, assets.createPen(solid, 0.5f));
        assertTrue(assets.createPen(new LinearGradientPenStyle(gradient, false, 1, null)) instanceof LinearGradientPen);
        assertTrue(assets.createPen(new RadialGradientPenStyle(
                new RadialGradientBrushStyle(0.5f, 0.5f, 0.5f, 0.5f, Color.RED, Color.BLUE), false, 1, null)) instanceof RadialGradientPen);
        assertTrue(assets.createPen(new TexturePenStyle(textureStyle, false, 1, null)) instanceof TexturePen);
        assertTrue(assets.createPen(new SolidPenStyle(0, false, 1, null)).isTransparent());
        assertTrue(assets.createPen(solid, 0f).isTransparent());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void refusesAnUnknownPenStyle() {
        assets.createPen(new PenStyle(false, 1, null) {
            @Override
            public int getColor() {
                return 0;
            }
        });
    }

    @Test
    public void createsBrushesPerStyleMappingModeAndOpacity() {
        IBrush2D solid = assets.createBrush(new SolidBrushStyle(Color.GREEN), TextureMappingMode.PerPrimitive, 0.5f);
        assertEquals(127, Color.alpha(fillTwoRects(solid)[0]));
        assertSame(solid, assets.createBrush(new SolidBrushStyle(Color.GREEN), TextureMappingMode.PerPrimitive, 0.5f));
        assertTrue(assets.createBrush(new SolidBrushStyle(Color.GREEN), TextureMappingMode.PerPrimitive, 0f).isTransparent());
        assertTrue(assets.createBrush(new SolidBrushStyle(Color.TRANSPARENT)).isTransparent());

        // per primitive, each rect starts the gradient again; per screen, the canvas spans it
        IBrush2D perPrimitive = assets.createBrush(gradient);
        IBrush2D perScreen = assets.createBrush(gradient, TextureMappingMode.PerScreen);
        assertNotSame(perPrimitive, perScreen);
        int[] primitive = fillTwoRects(perPrimitive);
        int[] screen = fillTwoRects(perScreen);
        assertEquals(primitive[0], primitive[1]);
        assertNotEquals(screen[0], screen[1]);
        assertTrue(Color.blue(screen[1]) > Color.red(screen[1]));

        IBrush2D radial = assets.createBrush(new RadialGradientBrushStyle(0.5f, 0.5f, 0.5f, 0.5f, Color.RED, Color.BLUE));
        assertTrue(radial instanceof RadialGradientBrush);
        // off the middle, with unequal radii, the centre still has the centre colour
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        CanvasRenderContext context = new CanvasRenderContext();
        context.setTarget(new Canvas(bitmap), 100, 100);
        context.fillRect(0, 0, 100, 100, assets.createBrush(new RadialGradientBrushStyle(0.5f, 0.2f, 0.5f, 0.25f, Color.RED, Color.BLUE)));
        context.release();
        assertTrue(Color.blue(bitmap.getPixel(50, 20)) < 10);
        int[] texture = fillTwoRects(assets.createBrush(textureStyle, TextureMappingMode.PerScreen));
        assertTrue(Color.red(texture[0]) > Color.blue(texture[0]));
        assertTrue(Color.blue(texture[1]) > Color.red(texture[1]));
    }

    @Test
    public void createsFontsAndTextures() {
        IFont font = assets.createFont(new FontStyle(20, Color.BLACK));
        assertSame(font, assets.createFont(new FontStyle(20, Color.BLACK)));
        Rect bounds = new Rect();
        font.measureText("Hello", bounds);
        assertEquals(20, bounds.height());
        assertTrue(bounds.width() > 0);

        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        IPixelTexture2D part = assets.createTexture(bitmap, new RectF(0.5f, 0, 1, 0.5f));
        assertEquals(100, part.getWidth());
        assertEquals(50, part.getHeight());
        assertEquals(200, assets.createTexture(bitmap).getWidth());
        assertEquals(30, assets.createTexture(30, 20).getWidth());
        assertEquals(20, assets.createCanvasTexture(30, 20).getHeight());
    }

    @Test
    public void storesReplacesAndDisposesResources() {
        ResourceId id = new ResourceId();
        CanvasTexture first = (CanvasTexture) assets.createTexture(4, 4);
        CanvasTexture second = (CanvasTexture) assets.createTexture(8, 8);

        assertFalse(assets.hasResource(id));
        assets.storeResource(id, first);
        assertSame(first, assets.getResource(id));
        assertSame(first, AssetManagerUtil.tryGetTextureWithSize(assets, id, 4, 4, CanvasTexture.class));
        assertNull(AssetManagerUtil.tryGetResource(assets, id, CanvasFont.class));

        assets.storeResource(id, second);
        assertTrue(first.bitmap.isRecycled());
        assertSame(second, AssetManagerUtil.tryGetResource(assets, id, IDisposable.class));

        // another size: the stored texture is disposed and the caller must make a new one
        assertNull(AssetManagerUtil.tryGetTextureWithSize(assets, id, 4, 4, CanvasTexture.class));
        assertTrue(second.bitmap.isRecycled());
        assertFalse(assets.hasResource(id));

        CanvasTexture third = (CanvasTexture) assets.createTexture(2, 2);
        assets.storeResource(id, third);
        IPen2D pen = assets.createPen(SolidPenStyle.DEFAULT_PEN_STYLE);
        assets.dispose();
        assertTrue(third.bitmap.isRecycled());
        assertFalse(assets.hasResource(id));
        assertNotSame(pen, assets.createPen(SolidPenStyle.DEFAULT_PEN_STYLE));
    }
}
