/*
 * Tests the OpenGL resource manager under Robolectric with native graphics. It covers pens,
 * brushes, fonts and textures built from style objects, the textures and glyph atlases the manager
 * shares, and its dispose, which frees what it shares so that later requests build new objects.
 * Private state such as a texture's disposed flag is read through GLTestSupport.field by
 * reflection. JUnit builds a new instance per test method, so each test starts with an empty
 * manager.
 */
package com.ixvevio.drawing.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.ixvevio.drawing.common.FontStyle;
import com.ixvevio.drawing.common.LinearGradientBrushStyle;
import com.ixvevio.drawing.common.LinearGradientPenStyle;
import com.ixvevio.drawing.common.SolidBrushStyle;
import com.ixvevio.drawing.common.SolidPenStyle;
import com.ixvevio.drawing.common.TextureBrushStyle;
import com.ixvevio.drawing.common.TextureMappingMode;
import com.ixvevio.drawing.common.TexturePenStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenGLResourceManagerTest {
    private final OpenGLResourceManager assets = new OpenGLResourceManager();
    private final LinearGradientBrushStyle gradient = new LinearGradientBrushStyle(0, 0, 1, 0, Color.RED, Color.BLUE);

    @Test
    public void createsSolidPensAndTextureBrushedPens() {
        // The pen is asked for at opacity 0.5 with a dash pattern of 10 on and 5 off.
        SolidPen solid = (SolidPen) assets.createPen(new SolidPenStyle(Color.RED, true, 3, new float[] {10, 5}), 0.5f);
        // The opacity scales the colour's alpha. 255 × 0.5 = 127.5, which truncates to 127 = 0x7F,
        // while the red channel stays 0xFF.
        assertEquals(0x7FFF0000, solid.getColorCode());
        // The dash period is the sum of the pattern entries: 10 + 5 = 15.
        assertEquals(15f, solid.dashPeriod, 0f);
        assertTrue(solid.hasDashes());
        solid.dispose();
        // Disposing the pen also disposes its dash texture.
        assertTrue(GLTestSupport.<Boolean>field(solid.dashTexture, "disposed"));

        // This overload takes no opacity argument, and a gradient pen gets per-screen texture
        // mapping.
        PenBrushGL gradientPen = (PenBrushGL) assets.createPen(new LinearGradientPenStyle(gradient, false, 2, null));
        assertEquals(TextureMappingMode.PerScreen, gradientPen.textureBrush.mappingMode);
        // The gradient is drawn into a texture 256 pixels wide, even though the style's end points
        // run only from 0 to 1.
        assertEquals(256, gradientPen.textureBrush.texture.getWidth());
        PenBrushGL texturePen = (PenBrushGL) assets.createPen(
                new TexturePenStyle(new TextureBrushStyle(Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888)), false, 2, null));
        // A texture pen keeps the width of its source bitmap.
        assertEquals(8, texturePen.textureBrush.texture.getWidth());
        // The new bitmap's pixels are all transparent, so the pen's transparency does not come
        // from the texture's content.
        assertFalse(texturePen.isTransparent());
    }

    @Test
    public void textureBrushesShareOneTexturePerStyle() {
        SolidBrush solid = (SolidBrush) assets.createBrush(new SolidBrushStyle(Color.GREEN));
        // With no opacity given, the colour comes back unchanged.
        assertEquals(Color.GREEN, solid.getColorCode());

        TextureBrush perPrimitive = (TextureBrush) assets.createBrush(gradient);
        TextureBrush perScreen = (TextureBrush) assets.createBrush(gradient, TextureMappingMode.PerScreen, 0.5f);
        TextureBrush invisible = (TextureBrush) assets.createBrush(gradient, TextureMappingMode.PerScreen, 0f);
        assertSame(perPrimitive.texture, perScreen.texture);
        assertEquals(TextureMappingMode.PerPrimitive, perPrimitive.mappingMode);
        assertEquals(TextureMappingMode.PerScreen, perScreen.mappingMode);
        assertEquals(0.5f, perScreen.opacity, 0f);
        assertFalse(perPrimitive.isTransparent());
        // An opacity of zero makes the brush count as transparent.
        assertTrue(invisible.isTransparent());
        // Asking again with the same style, mapping and opacity returns the same brush object, not
        // only the same texture.
        assertSame(perScreen, assets.createBrush(gradient, TextureMappingMode.PerScreen, 0.5f));

        TextureBrush bitmapBrush = (TextureBrush) assets.createBrush(new TextureBrushStyle(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888)));
        assertEquals(2, bitmapBrush.texture.getHeight());

        // The texture id is kept so it can be compared after dispose, once the old objects have
        // been released.
        int texture = perPrimitive.texture.textureId;
        assets.dispose();
        TextureBrush again = (TextureBrush) assets.createBrush(gradient);
        assertNotSame(perPrimitive, again);
        // After dispose the manager builds a new brush and a new GL texture.
        assertNotEquals(texture, again.texture.textureId);
    }

    @Test
    public void fontsShareOneGlyphAtlasPerTypeface() {
        // Two sizes of the default typeface should share one atlas, while the bold typeface gets
        // its own.
        OpenGLFont small = (OpenGLFont) assets.createFont(new FontStyle(10, Color.BLACK));
        OpenGLFont large = (OpenGLFont) assets.createFont(new FontStyle(20, Color.BLACK));
        OpenGLFont bold = (OpenGLFont) assets.createFont(new FontStyle(Typeface.DEFAULT_BOLD, 10, Color.BLACK, true));
        assertSame(small.atlas, large.atlas);
        assertNotSame(small.atlas, bold.atlas);
        // Scale halves as size doubles: the size-10 font's scale is twice the size-20 font's.
        assertEquals(2 * large.scale, small.scale, 1e-4f);

        Rect smallBounds = new Rect();
        Rect largeBounds = new Rect();
        small.measureText("Hello", smallBounds);
        large.measureText("Hello", largeBounds);
        assertTrue(smallBounds.width() > 0);
        // Measured width grows with size. The tolerance of 1 allows for rounding to whole pixels.
        assertEquals(2 * smallBounds.width(), largeBounds.width(), 1);
        // a character the atlas lacks adds nothing, as it draws nothing
        Rect withTilde = new Rect();
        large.measureText("Hel~lo", withTilde);
        assertEquals(largeBounds, withTilde);

        // one font's dispose leaves the shared atlas to the others; the manager's frees it
        small.dispose();
        assertFalse(GLTestSupport.<Boolean>field(large.atlas.texture, "disposed"));
        assets.dispose();
        assertTrue(GLTestSupport.<Boolean>field(large.atlas.texture, "disposed"));
    }

    @Test
    public void createsPixelAndCanvasTextures() {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The rectangle is given as fractions of the bitmap, so the right half of 200 is 100 wide
        // and the top half of 100 is 50 high.
        assertEquals(100, assets.createTexture(bitmap, new RectF(0.5f, 0, 1, 0.5f)).getWidth());
        assertEquals(50, assets.createTexture(bitmap, new RectF(0.5f, 0, 1, 0.5f)).getHeight());
        assertEquals(200, assets.createTexture(bitmap).getWidth());
        // This overload makes an empty texture of the given pixel size.
        assertEquals(16, assets.createTexture(16, 8).getWidth());
        CanvasTexture2D canvasTexture = (CanvasTexture2D) assets.createCanvasTexture(32, 16);
        assertEquals(16, canvasTexture.getHeight());
    }

}
