/*
 * A stroke style whose color comes from a linear gradient brush style; the pen's solid color is
 * the gradient's first color.
 */
package com.ixvevio.drawing.common;

public class LinearGradientPenStyle extends PenStyle {
    public final LinearGradientBrushStyle gradientStyle;

    public LinearGradientPenStyle(LinearGradientBrushStyle gradientStyle, boolean antiAliasing, float thickness, float[] strokeDashArray) {
        super(antiAliasing, thickness, strokeDashArray);
        this.gradientStyle = gradientStyle;
    }

    @Override
    public boolean isVisible() {
        // Visible only with a positive thickness and a visible gradient, and a linear gradient
        // style always reports itself visible.
        return super.isVisible() && gradientStyle.isVisible();
    }

    @Override
    public int getColor() {
        return gradientStyle.getColor();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals has already compared anti-aliasing, thickness and dashes, so only the
        // gradient is left to check.
        if (!super.equals(o)) return false;

        LinearGradientPenStyle that = (LinearGradientPenStyle) o;

        return gradientStyle.equals(that.gradientStyle);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + gradientStyle.hashCode();
        return result;
    }
}
