/*
 * Turns pen, brush and font styles into OpenGL-backed drawing objects for the shared asset base.
 * Solid styles become plain colour objects. Gradient and bitmap styles become textures, with
 * gradients first rendered into a 256×256 bitmap. Brush textures are cached by the style's
 * hashCode and font atlases by the typeface's hashCode, one atlas per typeface whatever the text
 * size, and both caches go to tryDispose when the manager is disposed. Pen textures are not
 * cached, so each call builds a new one.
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

final class OpenGLAssetManager extends AssetManagerBase {
    private final SparseArray<FontAtlas> fontCache = new SparseArray<>();
    private final SparseArray<GlPixelTexture> textureCache = new SparseArray<>();

    @Override
    protected IPen2D createNewPenFrom(PenStyle penStyle, float opacity) {
        // Solid pens need no texture; every other style is drawn through a TextureBrush wrapped in
        // TexturePenStyle2.
        if (penStyle instanceof SolidPenStyle) {
            return new SolidPen((SolidPenStyle) penStyle, opacity);
        } else {
            GlPixelTexture gradientTexture;
            if (penStyle instanceof LinearGradientPenStyle) {
                Bitmap gradientBitmap = new GradientBitmapBuilder(256, 256)
                        .setGradientStyle(((LinearGradientPenStyle) penStyle).gradientStyle).build();
                gradientTexture = new GlPixelTexture(gradientBitmap);
                // This gradient bitmap is made here, so it is recycled as soon as the texture
                // exists.
                gradientBitmap.recycle();
            } else if (penStyle instanceof RadialGradientPenStyle) {
                Bitmap gradientBitmap = new GradientBitmapBuilder(256, 256)
                        .setGradientStyle(((RadialGradientPenStyle) penStyle).gradientStyle).build();
                gradientTexture = new GlPixelTexture(gradientBitmap);
                gradientBitmap.recycle();
            } else if (penStyle instanceof TexturePenStyle) {
                TexturePenStyle texturePenStyle = (TexturePenStyle) penStyle;
                Bitmap texture = texturePenStyle.textureBrushStyle.texture;
                // This bitmap belongs to the style, so it is wrapped and not recycled.
                gradientTexture = new GlPixelTexture(texture);
            } else {
                throw new IllegalArgumentException("Unsupported brush style");
            }
            // Pen textures always use PerScreen mapping, whereas brushes take the mapping passed
            // in.
            return new TexturePenStyle2(penStyle, new TextureBrush(gradientTexture, TextureMappingMode.PerScreen, opacity));
        }
    }

    @Override
    protected IBrush2D createNewBrushFrom(BrushStyle brushStyle, TextureMappingMode textureMappingMode, float opacity) {
        if (brushStyle instanceof SolidBrushStyle) {
            SolidBrushStyle solidBrushStyle = (SolidBrushStyle) brushStyle;
            return new SolidBrush(solidBrushStyle, opacity);
        } else {
            // Brushes of the same style share one texture through getBrushTexture; only the
            // mapping and opacity differ per brush.
            GlPixelTexture glPixelTexture = getBrushTexture(brushStyle);
            return new TextureBrush(glPixelTexture, textureMappingMode, opacity);
        }
    }

    private GlPixelTexture getBrushTexture(BrushStyle brushStyle) {
        // The key is only the hashCode, so two styles with equal hashCodes get the same texture.
        int styleHashCode = brushStyle.hashCode();
        GlPixelTexture texture = textureCache.get(styleHashCode);
        if (texture == null) {
            if (brushStyle instanceof LinearGradientBrushStyle || brushStyle instanceof RadialGradientBrushStyle) {
                Bitmap gradientBitmap = new GradientBitmapBuilder(256, 256)
                        .setGradientStyle(brushStyle).build();
                texture = new GlPixelTexture(gradientBitmap);
                gradientBitmap.recycle();
            } else if (brushStyle instanceof TextureBrushStyle) {
                // The style's own bitmap is wrapped and left unrecycled, unlike the generated
                // gradient bitmap above.
                Bitmap bitmap = ((TextureBrushStyle) brushStyle).texture;
                texture = new GlPixelTexture(bitmap);
            } else {
                throw new IllegalArgumentException("Unsupported brush style");
            }
            // SparseArray.append accepts any key; it is only quicker when the key is larger than
            // all existing ones.
            textureCache.append(styleHashCode, texture);
        }
        return texture;
    }

    @Override
    protected IFont createNewFontFrom(FontStyle fontStyle) {
        // Every text size of a typeface reuses the one atlas; OpenGLFont covers the size through a
        // scale factor.
        FontAtlas atlas = getFont(fontStyle.typeface);
        return new OpenGLFont(atlas, fontStyle.textSize);
    }

    private FontAtlas getFont(Typeface typeface) {
        int key = typeface.hashCode();
        FontAtlas font = fontCache.get(key);
        if (font == null) {
            // Built with the default set: the printable characters in a 1024×1024 texture.
            font = new FontAtlas(typeface);
            fontCache.append(key, font);
        }
        return font;
    }
    @Override
    public IPixelTexture2D createTexture(Bitmap bitmap, RectF rectF) {
        // Textures made here are not cached; the caller owns them.
        return new GlPixelTexture(bitmap, rectF);
    }

    @Override
    public IPixelTexture2D createTexture(int width, int height) {
        return new GlPixelTexture(width, height);
    }

    @Override
    public ICanvasTexture2D createCanvasTexture(int width, int height) {
        return new CanvasTexture(width, height);
    }

    @Override
    public void dispose() {
        // The base clean-up runs first, then the two caches.
        super.dispose();
        tryDispose(fontCache);
        tryDispose(textureCache);
    }
}
