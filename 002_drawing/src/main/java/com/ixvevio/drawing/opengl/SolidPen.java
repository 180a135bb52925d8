/*
 * A pen that strokes in one colour. The shared settings and any dash texture come from PenBase,
 * and this class adds the style colour combined with opacity. Equality and hashing extend the base
 * ones with that colour.
 */
package com.ixvevio.drawing.opengl;

import com.ixvevio.drawing.common.SolidPenStyle;
import com.ixvevio.drawing.utility.ColorUtil;

final class SolidPen extends PenBase {
    private final int colorCode;
    private final boolean transparent;

    SolidPen(SolidPenStyle solidPenStyle, float opacity) {
        super(solidPenStyle);
        colorCode = ColorUtil.argb(solidPenStyle.color, opacity);
        // Transparency reads the alpha after opacity is applied.
        transparent = ColorUtil.alpha(colorCode) == 0;
    }
    @Override
    public final boolean isTransparent() {
        return transparent;
    }

    @Override
    public final int getColorCode() {
        return colorCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Thickness, antialiasing and the dash array must match before the colour is checked.
        if (!super.equals(o)) return false;

        SolidPen solidPen = (SolidPen) o;

        return colorCode == solidPen.colorCode;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + colorCode;
        return result;
    }
}
