/*
 * A brush of one color, formed by ColorUtil.argb from the style color and the opacity, with
 * equality and hashing on that final color alone.
 */
package com.ixvevio.drawing.opengl;

import com.ixvevio.core.framework.DisposableBase;
import com.ixvevio.drawing.common.IBrush2D;
import com.ixvevio.drawing.common.SolidBrushStyle;
import com.ixvevio.drawing.utility.ColorUtil;

class SolidBrush extends DisposableBase implements IBrush2D {
    private final int colorCode;
    private final boolean transparent;

    public SolidBrush(SolidBrushStyle brushStyle, float opacity) {
        this.colorCode = ColorUtil.argb(brushStyle.color, opacity);
        // Computed once, since colorCode never changes after construction.
        transparent = ColorUtil.alpha(colorCode) == 0;

    }

    @Override
    public final int getColorCode() {
        return colorCode;
    }

    @Override
    public final boolean isTransparent() {
        return transparent;
    }

    @Override
    public void dispose() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        SolidBrush that = (SolidBrush) o;

        return colorCode == that.colorCode;

    }

    @Override
    public int hashCode() {
        return colorCode;
    }
}
