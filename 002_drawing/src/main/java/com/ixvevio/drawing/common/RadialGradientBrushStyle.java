/*
 * A radial gradient fill whose center and radii are fractions of the painted area. initPaint turns
 * them into pixels and builds a clamped, circular RadialGradient on the horizontal radius. It then
 * stretches the gradient vertically through a reused local matrix, so the result is an ellipse.
 * equals and hashCode compare all six fields, with arrays compared by content.
 */
package com.ixvevio.drawing.common;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import java.util.Arrays;

public class RadialGradientBrushStyle extends BrushStyle {
    public final float centerX;
    public final float centerY;
    public final float radiusX;
    public final float radiusY;
    public final int[] colors;
    /**
     * The arrays are kept as passed, not copied. RadialGradient needs at least two colors and,
     * when stops is non-null, one stop per color.
     */
    public final float[] stops;

    private final Matrix matrix = new Matrix();

    public RadialGradientBrushStyle(float centerX, float centerY, float radiusX, float radiusY, int[] colors, float[] stops) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        this.colors = colors;
        this.stops = stops;
    }

    public RadialGradientBrushStyle(float centerX, float centerY, float radiusX, float radiusY, int colorCenter, int colorRadius) {
        // Two-color form with stops 0 and 1, running from colorCenter at the center to colorRadius
        // at the rim.
        this(centerX, centerY, radiusX, radiusY, new int[]{colorCenter, colorRadius}, new float[]{0f, 1f});
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getColor() {
        // Pens built on this style use the first gradient color as their solid color.
        return colors[0];
    }

    @Override
    public void initPaint(Paint paint, int x, int y, int width, int height) {
        // Unlike the linear style, the origin is added to the center directly: x 10, width 200 and
        // centerX 0.5 give 110.
        float centerX = x + width * this.centerX;
        float centerY = y + height * this.centerY;
        // radiusX times width must be positive, because RadialGradient rejects a non-positive
        // radius and the scale below divides by it.
        float radiusX = width * this.radiusX;
        float radiusY = height * this.radiusY;

        RadialGradient gradient = new RadialGradient(centerX, centerY, radiusX, colors, stops, Shader.TileMode.CLAMP);
        // RadialGradient is circular, so y is scaled by radiusY / radiusX about the gradient
        // center. For example, width 200, height 100 and both radii 0.5 give radius 100 and y
        // scale 50 / 100 = 0.5.
        matrix.setScale(1, radiusY / radiusX, centerX, centerY);
        gradient.setLocalMatrix(matrix);

        paint.setShader(gradient);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RadialGradientBrushStyle that = (RadialGradientBrushStyle) o;

        return Float.compare(that.centerX, centerX) == 0
                && Float.compare(that.centerY, centerY) == 0
                && Float.compare(that.radiusX, radiusX) == 0
                && Float.compare(that.radiusY, radiusY) == 0
                && Arrays.equals(colors, that.colors)
                && Arrays.equals(stops, that.stops);

    }

    @Override
    public int hashCode() {
        int result = (centerX != 0.0f ? Float.floatToIntBits(centerX) : 0);
        result = 31 * result + (centerY != 0.0f ? Float.floatToIntBits(centerY) : 0);
        result = 31 * result + (radiusX != 0.0f ? Float.floatToIntBits(radiusX) : 0);
        result = 31 * result + (radiusY != 0.0f ? Float.floatToIntBits(radiusY) : 0);
        result = 31 * result + Arrays.hashCode(colors);
        result = 31 * result + Arrays.hashCode(stops);
        return result;
    }
}
