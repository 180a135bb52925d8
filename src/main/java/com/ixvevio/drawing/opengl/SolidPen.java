/*
 * A pen of one color: PenBase supplies thickness, antialiasing and dashes, and this class adds the
 * color code, combined with opacity, plus a flag for zero alpha.
 */
package com.ixvevio.drawing.opengl;

import com.ixvevio.drawing.common.SolidPenStyle;
import com.ixvevio.drawing.utility.ColorUtil;

final class SolidPen extends PenBase {
    private final int colorCode;
    private final boolean transparent;

    SolidPen(SolidPenStyle penStyle, float opacity) {
        super(penStyle);
        this.colorCode = ColorUtil.argb(penStyle.color, opacity);
        this.transparent = ColorUtil.alpha(colorCode) == 0;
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

        // Equal pens need equal base fields as well as the same final color; hashCode mixes both
        // in the same way.
        if (!super.equals(o)) return false;

        SolidPen solidPen = (SolidPen) o;

        return colorCode == solidPen.colorCode;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + colorCode;
    }
}
