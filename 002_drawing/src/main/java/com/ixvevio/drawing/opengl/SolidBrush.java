/*
 * A single-colour brush. The style colour and opacity are combined once by ColorUtil.argb, and
 * whether the result has zero alpha is stored for isTransparent. Brushes compare and hash by that
 * combined colour alone.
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
        colorCode = ColorUtil.argb(brushStyle.color, opacity);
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

        // Two brushes match when their combined colours match, even if their style colour and
        // opacity differed.
        return colorCode == that.colorCode;
    }

    @Override
    public int hashCode() {
        return colorCode;
    }
}
