/*
 * Defines a solid-colour pen whose stored colour is the style colour already combined with an
 * opacity. This sits on top of the thickness, anti-aliasing and dash settings kept by its base
 * class.
 */
package com.ixvevio.drawing.opengl;

import com.ixvevio.drawing.common.SolidPenStyle;
import com.ixvevio.drawing.utility.ColorUtil;

final class SolidPen extends AbstractPen {
    private final boolean transparent;
    private final int argb;

    /**
     * Transparency comes from the alpha after opacity, so an opacity of zero marks the pen
     * transparent.
     */
    SolidPen(final SolidPenStyle penStyle, final float colorOpacity) {
        super(penStyle);
        argb = ColorUtil.argb(penStyle.color, colorOpacity);
        transparent = ColorUtil.alpha(argb) == 0;
    }

    @Override
    public final boolean isTransparent() {
        return transparent;
    }

    @Override
    public final int getColorCode() {
        return argb;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // The exact-class check means a SolidPen never equals another pen subclass, even when the
        // base fields match.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final SolidPen solidPen = (SolidPen) o;

        return argb == solidPen.argb;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the colour into the base hash so pens that are equal under equals() hash alike.
        result = 31 * result + argb;
        return result;
    }

}
