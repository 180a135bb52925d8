/*
 * Renders a string of characters once into a square bitmap, uploads it as a texture and records
 * where each glyph sits. The font size is chosen so that one line fits the average square cell the
 * atlas area allows per character. Glyphs are then laid left to right, wrapping to a new row when
 * one would reach the right edge. Glyphs are found by their index in text, four floats each, and
 * getTextScale and measureText relate the atlas font size to any requested size.
 */
package com.ixvevio.drawing.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.ixvevio.core.framework.DisposableBase;
import com.ixvevio.core.framework.IDisposable;

import java.util.Arrays;

/**
 * Generates a single font atlas with printable characters set. If more is needed in order to display another font - simply change text
 */
final class FontAtlas extends DisposableBase implements IDisposable {
    /**
     * Characters from 0x20 up to, but not including, 0x7e: 94 in all, filled once by the static
     * block below.
     */
    private static final String printableChars;

    static {
        StringBuilder builder = new StringBuilder(94);
        for (int i = 0x20; i < 0x7e; i++) {
            builder.append((char) i);
        }
        printableChars = builder.toString();
    }

    private final float fontSize;
    private final float lineHeight;

    public final String text;
    public final Typeface typeface;
    public final int[] size = new int[2];

    public final float[] glyphCoords;
    public final GlPixelTexture texture;

    public FontAtlas(Typeface typeface) {
        this(typeface, printableChars, 1024);
    }

    public FontAtlas(Typeface typeface, String text, int textureSize) {
        this.typeface = typeface;
        this.text = text;

        int textLength = text.length();
        size[0] = textureSize;
        size[1] = textureSize;
        int atlasWidth = size[0];
        int atlasHeight = size[1];

        // Four floats per character, in text order: left u, top v, width as a fraction of atlas
        // width, and line height as a fraction of atlas height.
        this.glyphCoords = new float[textLength * 4];

        // Integer area divided by character count, then rooted. For 1024×1024 and 94 characters,
        // 1048576 / 94 = 11155, and its root is about 105.6 pixels per cell side.
        float desiredAverageGlyphWidth = (float) Math.sqrt((float) ((atlasWidth * atlasHeight) / textLength));
        Paint textPaint = new Paint();
        Paint.FontMetrics metrics = new Paint.FontMetrics();
        textPaint.setTypeface(typeface);
        textPaint.setAntiAlias(true);
        // That cell side serves as both the target line height and the first size tried.
        this.fontSize = fitTextSize(textPaint, metrics, desiredAverageGlyphWidth, desiredAverageGlyphWidth);
        // Distance from the top of a line to its baseline; metrics.top is negative because it lies
        // above the baseline.
        float baseLineTop = -metrics.top;
        this.lineHeight = baseLineTop + metrics.bottom;
        // Create a bitmap that will hold our texture

        Bitmap bitmap = Bitmap.createBitmap(atlasWidth, atlasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Clear background
        canvas.drawColor(0xff000000);
        textPaint.setColor(0xffffffff);

        float penX = 0;
        float penY = -metrics.top;

        int textureVertexIndex = 0;
        // The same value is stored for every glyph: the full line height, whatever the glyph's
        // width.
        float widthNormalised = lineHeight / atlasHeight;
        float[] widths = new float[1];
        char[] chars = new char[1];
        for (int i = 0; i < textLength; i++) {
            char c = text.charAt(i);
            chars[0] = c;
            textPaint.getTextWidths(chars, 0, 1, widths);
            float width = widths[0];
            // Wraps before drawing when the glyph would reach or cross the right edge; the next
            // row starts one line height lower.
            if (penX + width >= atlasWidth) {
                penX = 0;
                penY += lineHeight;
            }
            // drawText takes the baseline, so adding baseLineTop puts the glyph's top edge at
            // penY, which is the v stored next.
            canvas.drawText(chars, 0, 1, penX, penY + baseLineTop, textPaint);
            glyphCoords[textureVertexIndex++] = penX / atlasWidth;
            glyphCoords[textureVertexIndex++] = penY / atlasHeight;
            glyphCoords[textureVertexIndex++] = width / atlasWidth;
            glyphCoords[textureVertexIndex++] = widthNormalised;
            penX += width;
        }
        // The atlas takes its own hold on the texture with retain, which dispose gives back. The
        // bitmap is recycled once the texture has been built from it.
        this.texture = new GlPixelTexture(bitmap);
        texture.retain();
        bitmap.recycle();
    }

    /**
     * Lowers the size one unit at a time by recursion until the line height (-top + bottom) is no
     * more than desiredHeight, leaving metrics filled for the size returned. A first try that
     * already fits is returned unchanged.
     */
    float fitTextSize(Paint paint, Paint.FontMetrics metrics, float desiredHeight, float savedFontSize) {
            paint.setTextSize(savedFontSize);
            paint.getFontMetrics(metrics);
            if (-metrics.top + metrics.bottom > desiredHeight) {
                return fitTextSize(paint, metrics, desiredHeight, savedFontSize - 1);
            }
            return savedFontSize;

    }

    /**
     * Adds the stored width fractions, multiplies by the atlas width to get pixels at the atlas
     * font size, then divides by scale. With scale 5, fractions totalling 0.05 in a 1024 atlas
     * give 51.2 / 5, truncated to 10. The height is lineHeight / scale, also truncated.
     */
    public void measureText(String text, float scale, Rect boundsOut) {
        int length = text.length();
        float width = 0;
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            int index = this.text.indexOf(c);
            // A character the atlas lacks adds no width.
            float glyphWidth = index < 0 ? 0 : glyphCoords[index * 4 + 2];
            width += glyphWidth;
        }
        boundsOut.set(0, 0, (int) (width * size[0] / scale), (int) (lineHeight / scale));
    }

    /**
     * Ratio of the atlas font size to the requested size, e.g. 100 / 25 = 4; measureText divides
     * by it.
     */
    public float getTextScale(float fontSize) {
        return this.fontSize / fontSize;
    }

    /**
     * Gives back the hold taken in the constructor before disposing the texture.
     */
    @Override
    public void dispose() {
        texture.release();
        texture.dispose();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FontAtlas fontAtlas = (FontAtlas) o;

        // Glyph positions and font size are derived from these three fields, so they are left out
        // of the comparison.
        return text.equals(fontAtlas.text) && typeface.equals(fontAtlas.typeface) && Arrays.equals(size, fontAtlas.size);
    }

    @Override
    public int hashCode() {
        int result = text.hashCode();
        result = 31 * result + typeface.hashCode();
        result = 31 * result + Arrays.hashCode(size);
        return result;
    }
}
