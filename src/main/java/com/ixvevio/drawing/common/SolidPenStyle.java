/*
 * Pen style with one fixed color on top of PenStyle's stroke settings, and the color also counts
 * toward visibility, equality and hash.
 */
package com.ixvevio.drawing.common;

import com.ixvevio.drawing.utility.ColorUtil;

public class SolidPenStyle extends PenStyle {
    /**
     * Black, one pixel wide, not anti-aliased, no dash pattern.
     */
    public static final SolidPenStyle DEFAULT_PEN_STYLE = new SolidPenStyle(ColorUtil.Black, false, 1, null);

    public final int color;

    public SolidPenStyle(int color, boolean antiAliasing, float thickness, float[] strokeDashArray) {
        super(antiAliasing, thickness, strokeDashArray);
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public boolean isVisible() {
        // Visible only with positive thickness and a nonzero alpha, so a zero-alpha color hides
        // even a thick pen.
        return super.isVisible() && ColorUtil.alpha(color) > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SolidPenStyle that = (SolidPenStyle) o;

        return color == that.color;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + color;
        return result;
    }
}
