/*
 * Describes a pen that strokes in one fixed color, adding that color to the thickness,
 * anti-aliasing and dash settings kept by PenStyle and folding it into visibility, equality and
 * hashing.
 */
package com.ixvevio.drawing.common;

import android.graphics.Color;

import com.ixvevio.drawing.utility.ColorUtil;

public class SolidPenStyle extends PenStyle
{
    /**
     * Shared default: opaque black, one unit thick, no anti-aliasing and a null dash array.
     */
    public static final SolidPenStyle DEFAULT_PEN_STYLE = new SolidPenStyle(Color.BLACK, false, 1, null);

    public final int color;

    public SolidPenStyle(int color, boolean antiAliasing, float thickness, float[] strokeDashArray)
    {
        super(antiAliasing, thickness, strokeDashArray);

        this.color = color;
    }

    @Override
    public int getColor()
    {
        return this.color;
    }

    @Override
    public boolean isVisible()
    {
        // A pen whose color has zero alpha by ColorUtil.alpha counts as invisible even when the
        // base style is visible.
        return super.isVisible() && ColorUtil.alpha(this.color) > 0;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        SolidPenStyle penStyle = (SolidPenStyle) o;

        return color == penStyle.color;
    }

    @Override
    public int hashCode()
    {
        return 31 * super.hashCode() + color;
    }
}
