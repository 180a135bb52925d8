/*
 * Presents one typeface at one text size by pairing a shared FontAtlas with a scale factor. Each
 * font takes its own hold on the atlas texture while it lives and gives it back on dispose.
 * Measuring is left to the atlas.
 */
package com.ixvevio.drawing.opengl;

import android.graphics.Rect;
import android.graphics.Typeface;

import com.ixvevio.drawing.common.IFont;

final class OpenGLFont implements IFont {
    private final float textSize;
    FontAtlas fontAtlas;
    final float scale;

    public OpenGLFont(FontAtlas font, float textSize) {
        this.textSize = textSize;

        fontAtlas = font;
        // Paired with the release in dispose.
        fontAtlas.texture.retain();

        // The atlas font size over textSize, fixed for the font's life.
        scale = fontAtlas.getTextScale(textSize);
    }

    @Override
    public float getTextSize() {
        return textSize;
    }

    @Override
    public Typeface getTypeFace() {
        return fontAtlas.typeface;
    }

    @Override
    public void measureText(String text, Rect boundsOut) {
        fontAtlas.measureText(text, scale, boundsOut);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OpenGLFont that = (OpenGLFont) o;

        // textSize is compared only through scale, which is derived from it and the atlas.
        return Float.compare(that.scale, scale) == 0 && fontAtlas.equals(that.fontAtlas);

    }

    @Override
    public int hashCode() {
        int result = (scale != +0.0f ? Float.floatToIntBits(scale) : 0);
        result = 31 * result + fontAtlas.hashCode();
        return result;
    }
    @Override
    public void dispose() {
        // The asset manager disposes the shared atlas; the font only gives back its hold on the
        // atlas texture.
        fontAtlas.texture.release();
    }

    @Override
    public void close() throws Exception {
        // Forwards to dispose, so a try-with-resources block also gives back the texture hold.
        dispose();
    }
}
