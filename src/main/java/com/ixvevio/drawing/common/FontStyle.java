/*
 * Immutable text settings (typeface, size, color, anti-aliasing) that can be applied to a Paint or
 * a TextView. Its value equality and hash let equal styles share one cached font in
 * AssetManagerBase.createFont.
 */
package com.ixvevio.drawing.common;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

import com.ixvevio.drawing.utility.ColorUtil;

import java.util.Objects;

public class FontStyle extends Style {
    /**
     * Default typeface, size 16, black, anti-aliased.
     */
    public static final FontStyle DEFAULT_FONT_STYLE = new FontStyle(16f, ColorUtil.Black);

    public final Typeface typeface;
    /**
     * Treated as pixels: initTextView passes it with COMPLEX_UNIT_PX, so no scaled-density
     * conversion is applied.
     */
    public final float textSize;
    public final int textColor;
    public final boolean antiAliasing;

    public FontStyle(Typeface typeface, float textSize, int textColor, boolean antiAliasing) {
        this.typeface = typeface;
        this.textSize = textSize;
        this.textColor = textColor;
        this.antiAliasing = antiAliasing;
    }

    public FontStyle(float textSize, int textColor) {
        this(Typeface.DEFAULT, textSize, textColor, true);
    }

    @Override
    public boolean isVisible() {
        // Only fully transparent text counts as invisible; any alpha from 1 to 255 is visible.
        return ColorUtil.alpha(textColor) > 0;
    }

    public void initPaint(Paint paint) {
        paint.setTypeface(typeface);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setAntiAlias(antiAliasing);
    }

    public void initTextView(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        textView.setTypeface(typeface);

        TextPaint paint = textView.getPaint();

        // Anti-aliasing is applied through the view's own paint, and the null check skips that
        // step when none is returned.
        if (paint != null) {
            paint.setAntiAlias(antiAliasing);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FontStyle fontStyle = (FontStyle) o;

        // Float.compare treats 0f and -0f as different and NaN as equal to itself, which matches
        // how Objects.hash hashes the boxed float.
        if (Float.compare(fontStyle.textSize, textSize) != 0) return false;
        if (textColor != fontStyle.textColor) return false;
        if (antiAliasing != fontStyle.antiAliasing) return false;
        return typeface.equals(fontStyle.typeface);
    }

    @Override
    public int hashCode() {
        return Objects.hash(typeface, textSize, textColor, antiAliasing);
    }
}
