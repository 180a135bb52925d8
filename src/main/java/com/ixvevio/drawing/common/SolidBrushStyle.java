/*
 * Fills with one fixed color, which alone decides visibility, paint setup, equality and hashing.
 */
package com.ixvevio.drawing.common;

import android.graphics.Paint;

import com.ixvevio.drawing.utility.ColorUtil;

public class SolidBrushStyle extends BrushStyle
{
    public final int color;

    public SolidBrushStyle(int color)
    {
        this.color = color;
    }

    @Override
    public boolean isVisible()
    {
        // Zero alpha by ColorUtil.alpha makes the brush invisible.
        return ColorUtil.alpha(this.color) > 0;
    }

    @Override
    public int getColor()
    {
        return this.color;
    }

    /**
     * The rectangle arguments are ignored because a solid fill needs no placement; only fill style
     * and color are set.
     */
    @Override
    public void initPaint(Paint paint, int x, int y, int width, int height)
    {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.color);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SolidBrushStyle style = (SolidBrushStyle) o;
        return color == style.color;
    }

    @Override
    public int hashCode()
    {
        // The color itself is the hash, consistent with equals comparing only color.
        return color;
    }
}
