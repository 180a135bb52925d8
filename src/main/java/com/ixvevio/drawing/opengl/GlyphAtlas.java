/*
 * Renders a set of characters in white on black into one square bitmap, uploads it as a texture
 * and keeps each character's rectangle within it in normalized units. The text size is picked once
 * so that a line fits the side of a square cell whose area is the atlas area divided by the
 * character count; fonts then scale from that base size. Measuring reads the stored widths back,
 * and the atlas holds a reference on its texture until dispose.
 */
package com.ixvevio.drawing.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.ixvevio.core.framework.DisposableBase;
import com.ixvevio.core.framework.IDisposable;
import com.ixvevio.drawing.utility.ColorUtil;

import java.util.Arrays;

final class GlyphAtlas extends DisposableBase implements IDisposable {
    private static final String printableChars;

    static {
        // Covers codes 32 through 125; the loop stops before 126, so the string holds 94
        // characters.
        final StringBuilder sb = new StringBuilder(126 - 32);
        for (char c = 32; c < 126; c++) {
            sb.append(c);
        }
        printableChars = sb.toString();
    }

    public final Typeface typeface;
    public final String characters;
    public final PixelTexture2D texture;
    public final float[] glyphUvs;
    public final int[] atlasSize = new int[2];
    private final float baseScale;
    private final float lineHeight;

    public GlyphAtlas(Typeface typeface, String characters, int atlasSize) {
        this.typeface = typeface;
        this.characters = characters;
        final int glyphCount = characters.length();

        this.atlasSize[0] = atlasSize;
        this.atlasSize[1] = atlasSize;

        final int width = this.atlasSize[0];
        final int height = this.atlasSize[1];

        this.glyphUvs = new float[glyphCount * 4];

        // Integer division comes first: with the default 1024 atlas and 94 characters, 1048576 /
        // 94 = 11155, giving a cell side near 105.6 px.
        final float size = (float) Math.sqrt((float) ((width * height) / glyphCount));

        final Paint paint = new Paint();
        final Paint.FontMetrics metrics = new Paint.FontMetrics();

        paint.setTypeface(typeface);
        paint.setAntiAlias(true);

        baseScale = fitTextSize(paint, metrics, size, size);

        // top is negative above the baseline, so its negation is the ascent; a glyph drawn with
        // its baseline at ty + baseline has its top edge at ty.
        final float baseline = -metrics.top;
        lineHeight = baseline + metrics.bottom;

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(ColorUtil.Black);
        paint.setColor(ColorUtil.White);

        float tx = 0;
        float ty = baseline;

        final float[] advance = new float[1];
        final char[] c = new char[1];

        int ind = 0;

        float heightFraction = lineHeight / height;

        for (int i = 0; i < glyphCount; i++) {
            c[0] = characters.charAt(i);
            paint.getTextWidths(c, 0, 1, advance);

            final float widthFraction = advance[0] / width;
            // Wraps to the next row when the glyph would reach the right edge; rows advance by one
            // line height.
            if (tx + advance[0] >= width) {
                tx = 0;
                ty += lineHeight;
            }
            canvas.drawText(c, 0, 1, tx, ty + baseline, paint);

            // Four floats per character, in the order of characters: left, top, width and height,
            // each as a fraction of the atlas.
            glyphUvs[ind++] = tx / width;
            glyphUvs[ind++] = ty / height;
            glyphUvs[ind++] = widthFraction;
            glyphUvs[ind++] = heightFraction;

            tx += advance[0];
        }

        texture = new PixelTexture2D(bitmap);
        // The atlas keeps its own reference on the texture and gives it back in dispose; each font
        // adds another.
        texture.retain();

        bitmap.recycle();
    }

    /**
     * Steps the size down by one unit until the font's top-to-bottom height fits within size, and
     * returns that text size; for a 105.6 px cell it tries 105.6, then 104.6, and so on.
     */
    float fitTextSize(Paint paint, Paint.FontMetrics metrics, float size, float textSize) {
        paint.setTextSize(textSize);
        paint.getFontMetrics(metrics);
        final float lineHeight = -metrics.top + metrics.bottom;
        if (lineHeight > size) {
            return fitTextSize(paint, metrics, size, textSize - 1);
        } else {
            return textSize;
        }
    }

    public GlyphAtlas(Typeface typeface) {
        this(typeface, printableChars, 1024);
    }

    /**
     * Sums the glyphs' width fractions, converts the total back to atlas pixels, then divides by
     * scale. For example, a sum of 0.1 on a 1024 atlas at scale 2 gives 51 px. A character the
     * atlas lacks adds nothing, as it draws nothing.
     */
    public void measureString(String text, float scale, Rect result) {
        float totalWidth = 0;
        final int len = text.length();
        for (int i = 0; i < len; i++) {
            final char c = text.charAt(i);
            final int ind = 4 * characters.indexOf(c) + 2;
            if (ind >= 0) totalWidth += glyphUvs[ind];
        }
        result.set(0, 0, (int) (atlasSize[0] * totalWidth / scale), (int) (lineHeight / scale));
    }

    /**
     * The font's scale factor: a base size of 80 asked for at text size 20 gives 4, by which
     * measureString divides atlas widths.
     */
    public float scaleFor(float textSize) {
        return baseScale / textSize;
    }

    @Override
    public void dispose() {
        texture.release();
        texture.dispose();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        GlyphAtlas that = (GlyphAtlas) o;

        // The texture is left out, so two atlases built from the same typeface, characters and
        // size compare equal.
        return characters.equals(that.characters)
                && typeface.equals(that.typeface)
                && Arrays.equals(atlasSize, that.atlasSize);
    }

    @Override
    public int hashCode() {
        int result = characters.hashCode();
        result = 31 * result + typeface.hashCode();
        result = 31 * result + Arrays.hashCode(atlasSize);
        return result;
    }
}
