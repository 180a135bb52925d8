package com.ixvevio.drawing.opengl;

import android.graphics.Rect;
import android.graphics.Typeface;

import com.ixvevio.drawing.common.IFont;

/**
 * A font is a shared glyph atlas plus a scale; no bitmap is made per text size.
 */
final class OpenGLFont implements IFont {
    private final float textSize;
    GlyphAtlas atlas;
    final float scale;

    public OpenGLFont(GlyphAtlas atlas, float textSize) {
        this.textSize = textSize;
        this.atlas = atlas;
        atlas.texture.retain();

        // For example, an atlas baked at 90 with textSize 15 gives a scale of 6.
        scale = atlas.scaleFor(textSize);
    }

    @Override
    public float getTextSize() {
        return textSize;
    }

    @Override
    public Typeface getTypeFace() {
        return atlas.typeface;
    }

    @Override
    public void measureText(String str, Rect result) {
        atlas.measureString(str, scale, result);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        OpenGLFont that = (OpenGLFont) o;

        // Compares scale, not textSize. On the same atlas, equal scales mean equal sizes.
        return Float.compare(that.scale, scale) == 0
                && atlas.equals(that.atlas);
    }

    @Override
    public int hashCode() {
        int result = scale != +0.0f ? Float.floatToIntBits(scale) : 0;
        result = 31 * result + atlas.hashCode();
        return result;
    }

    public void dispose() {
        // The atlas comes from the resource manager, which hands it to every font of the same
        // typeface and disposes it; the font only gives back its hold on the atlas texture.
        atlas.texture.release();
    }

    public void close() throws Exception {
        dispose();
    }
}
