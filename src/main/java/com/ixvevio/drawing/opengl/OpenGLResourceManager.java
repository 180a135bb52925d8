/*
 * Turns pen, brush and font styles into their OpenGL objects and creates plain and canvas textures
 * on request. Solid styles become color-only objects; gradient and texture styles become a
 * PixelTexture2D drawn through a TextureBrush. Brush textures and glyph atlases are cached in
 * sparse arrays keyed by the hash code of the style or typeface and are disposed with the manager,
 * while pen textures are built anew on each call.
 */
package com.ixvevio.drawing.opengl;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.ixvevio.drawing.common.AssetManagerBase;
import com.ixvevio.drawing.common.BrushStyle;
import com.ixvevio.drawing.common.FontStyle;
import com.ixvevio.drawing.common.IBrush2D;
import com.ixvevio.drawing.common.ICanvasTexture2D;
import com.ixvevio.drawing.common.IFont;
import com.ixvevio.drawing.common.IPen2D;
import com.ixvevio.drawing.common.IPixelTexture2D;
import com.ixvevio.drawing.common.LinearGradientBrushStyle;
import com.ixvevio.drawing.common.LinearGradientPenStyle;
import com.ixvevio.drawing.common.PenStyle;
import com.ixvevio.drawing.common.RadialGradientBrushStyle;
import com.ixvevio.drawing.common.RadialGradientPenStyle;
import com.ixvevio.drawing.common.SolidBrushStyle;
import com.ixvevio.drawing.common.SolidPenStyle;
import com.ixvevio.drawing.common.TextureBrushStyle;
import com.ixvevio.drawing.common.TextureMappingMode;
import com.ixvevio.drawing.common.TexturePenStyle;

final class OpenGLResourceManager extends AssetManagerBase {
    private final SparseArray<GlyphAtlas> glyphAtlases = new SparseArray<>();
    private final SparseArray<PixelTexture2D> brushTextures = new SparseArray<>();

    //pen
    @Override
    protected IPen2D createNewPenFrom(PenStyle penStyle, float opacity) {
        PixelTexture2D brushTexture;
        if (penStyle instanceof SolidPenStyle) {
            return new SolidPen((SolidPenStyle) penStyle, opacity);
        } else if (penStyle instanceof LinearGradientPenStyle) {
            // Gradients are rasterized into a 256 by 256 bitmap, which is recycled once the
            // texture has been built from it.
            Bitmap bitmap = new BrushBitmap(256, 256).fillWithBrush(((LinearGradientPenStyle) penStyle).gradientStyle).getBitmap();
            brushTexture = new PixelTexture2D(bitmap);
            bitmap.recycle();
        } else if (penStyle instanceof RadialGradientPenStyle) {
            Bitmap bitmap = new BrushBitmap(256, 256).fillWithBrush(((RadialGradientPenStyle) penStyle).gradientStyle).getBitmap();
            brushTexture = new PixelTexture2D(bitmap);
            bitmap.recycle();
        } else if (penStyle instanceof TexturePenStyle) {
            brushTexture = new PixelTexture2D(((TexturePenStyle) penStyle).textureBrushStyle.texture);
        } else {
            throw new IllegalArgumentException("Unsupported brush style");
        }

        // Non-solid pens sample their texture with per-screen mapping. The texture is not put in
        // brushTextures, so this manager neither reuses nor disposes it.
        final TextureBrush textureBrush = new TextureBrush(brushTexture, TextureMappingMode.PerScreen, opacity);
        return new PenBrushGL(penStyle, textureBrush);
    }

    //brush
    @Override
    protected IBrush2D createNewBrushFrom(BrushStyle brushStyle, TextureMappingMode textureMappingMode, float opacity) {
        if (brushStyle instanceof SolidBrushStyle) {
            return new SolidBrush((SolidBrushStyle) brushStyle, opacity);
        } else {
            // Textures are shared, so brushes of the same style with different mapping modes or
            // opacities reuse one texture.
            PixelTexture2D brushTexture = getBrushTexture(brushStyle);
            return new TextureBrush(brushTexture, textureMappingMode, opacity);
        }
    }

    private PixelTexture2D getBrushTexture(BrushStyle brushStyle) {
        // Keyed only by hash code: two styles with the same hash get the same texture, whichever
        // was built first.
        final int hash = brushStyle.hashCode();
        PixelTexture2D pixelTexture2D = brushTextures.get(hash);
        if (pixelTexture2D == null) {
            if (brushStyle instanceof LinearGradientBrushStyle || brushStyle instanceof RadialGradientBrushStyle) {
                Bitmap b = new BrushBitmap(256, 256)
                        .fillWithBrush(brushStyle)
                        .getBitmap();
                pixelTexture2D = new PixelTexture2D(b);
                b.recycle();
            } else if (brushStyle instanceof TextureBrushStyle) {
                pixelTexture2D = new PixelTexture2D(((TextureBrushStyle) brushStyle).texture);
            } else {
                throw new IllegalArgumentException("Unsupported brush style");
            }
            brushTextures.append(hash, pixelTexture2D);
        }
        return pixelTexture2D;
    }

    //font
    @Override
    protected IFont createNewFontFrom(FontStyle fontStyle) {
        final GlyphAtlas glyphAtlas = getGlyphAtlas(fontStyle.typeface);
        // Each font retains the atlas texture and releases it in its own dispose, while the atlas
        // itself stays in the cache.
        return new OpenGLFont(glyphAtlas, fontStyle.textSize);
    }

    private GlyphAtlas getGlyphAtlas(Typeface typeface) {
        // Keyed by typeface hash alone, so every text size of one typeface draws from one atlas of
        // the default 94 characters on a 1024 px square.
        final int hash = typeface.hashCode();
        GlyphAtlas glyphAtlas = glyphAtlases.get(hash);
        if (glyphAtlas == null) {
            glyphAtlas = new GlyphAtlas(typeface);
            glyphAtlases.append(hash, glyphAtlas);
        }
        return glyphAtlas;
    }

    //pixelTexture
    @Override
    public IPixelTexture2D createTexture(Bitmap bmp, RectF rc) {
        return new PixelTexture2D(bmp, rc);
    }

    @Override
    public IPixelTexture2D createTexture(int width, int height) {
        return new PixelTexture2D(width, height);
    }

    //canvasTexture
    @Override
    public ICanvasTexture2D createCanvasTexture(int width, int height) {
        return new CanvasTexture2D(width, height);
    }

    //dispose
    @Override
    public void dispose() {
        // The base class disposes first, then the cached atlases and brush textures.
        super.dispose();

        tryDispose(glyphAtlases);
        tryDispose(brushTextures);
    }
}
