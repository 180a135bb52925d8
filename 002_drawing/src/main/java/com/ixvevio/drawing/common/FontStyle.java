/*
 * An immutable text style of typeface, size and ARGB color. It configures a Paint or a TextView
 * with the same values and serves as a cache key through equals and hashCode.
 */
package com.ixvevio.drawing.common;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.ixvevio.drawing.utility.ColorUtil;

public class FontStyle extends Style {
    /**
     * Default typeface, text size 16 and opaque black.
     */
    public final static FontStyle DEFAULT_FONT_STYLE = new FontStyle(16f, 0xff000000);

    public final Typeface typeface;
    public final float textSize;
    public final int textColor;

    public FontStyle(Typeface typeface, float textSize, int textColor) {
        this.typeface = typeface;
        this.textSize = textSize;
        this.textColor = textColor;
    }

    public FontStyle(float textSize, int textColor) {
        this(Typeface.DEFAULT, textSize, textColor);
    }

    @Override
    public boolean isVisible() {
        // A fully transparent color (alpha 0) counts as invisible, whatever the size and typeface
        // are.
        return ColorUtil.alpha(textColor) > 0;
    }

    public void initPaint(Paint paint) {
        paint.setTypeface(typeface);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
    }

    public void initTextView(TextView textView) {
        // COMPLEX_UNIT_PX keeps textSize in pixels, matching Paint.setTextSize, so both targets
        // use the same size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        textView.setTypeface(typeface);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FontStyle fontStyle = (FontStyle) o;

        return Float.compare(fontStyle.textSize, textSize) == 0
                && textColor == fontStyle.textColor
                && typeface.equals(fontStyle.typeface);

    }

    @Override
    public int hashCode() {
        // typeface must be non-null here and in equals. A zero size adds 0, as in the other style
        // hashes.
        int result = typeface.hashCode();
        result = 31 * result + (textSize != 0.0f ? Float.floatToIntBits(textSize) : 0);
        result = 31 * result + textColor;
        return result;
    }
}
