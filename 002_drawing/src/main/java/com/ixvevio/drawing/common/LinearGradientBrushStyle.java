/*
 * A linear gradient fill whose end points are fractions of the area being painted. initPaint
 * scales those fractions by the given width and height and builds a clamped LinearGradient. It
 * then shifts the gradient to the area's origin through a reused local matrix and sets it as the
 * paint's shader.
 */
package com.ixvevio.drawing.common;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.Arrays;

public class LinearGradientBrushStyle extends BrushStyle {
    public final float x0;
    public final float y0;
    public final float x1;
    public final float y1;
    /**
     * colors and stops are kept as passed, not copied. LinearGradient needs at least two colors
     * and, when stops is non-null, one stop per color.
     */
    public final int[] colors;
    public final float[] stops;

    private final Matrix matrix = new Matrix();

    public LinearGradientBrushStyle(float x0, float y0, float x1, float y1, int[] colors, float[] stops) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.colors = colors;
        this.stops = stops;
    }

    public LinearGradientBrushStyle(float x0, float y0, float x1, float y1, int color0, int color1) {
        // Two-color form with stops 0 and 1, so the blend spans the whole line.
        this(x0, y0, x1, y1, new int[]{color0, color1}, new float[]{0f, 1f});
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getColor() {
        // Pens built on this style take their solid color from the first gradient color.
        return colors[0];
    }

    @Override
    public void initPaint(Paint paint, int x, int y, int width, int height) {
        float x0 = width * this.x0;
        float y0 = height * this.y0;
        float x1 = width * this.x1;
        float y1 = height * this.y1;

        LinearGradient gradient = new LinearGradient(x0, y0, x1, y1, colors, stops, Shader.TileMode.CLAMP);
        // Example: x0=0, x1=1, width 200 and x=10 give a gradient from 0 to 200 in local space,
        // and the translation moves it to 10..210.
        matrix.setTranslate(x, y);
        gradient.setLocalMatrix(matrix);

        paint.setShader(gradient);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LinearGradientBrushStyle that = (LinearGradientBrushStyle) o;

        return Float.compare(that.x0, x0) == 0
                && Float.compare(that.x1, x1) == 0
                && Float.compare(that.y0, y0) == 0
                && Float.compare(that.y1, y1) == 0
                && Arrays.equals(colors, that.colors)
                && Arrays.equals(stops, that.stops);

    }

    @Override
    public int hashCode() {
        int result = (x0 != 0.0f ? Float.floatToIntBits(x0) : 0);
        result = 31 * result + (x1 != 0.0f ? Float.floatToIntBits(x1) : 0);
        result = 31 * result + (y0 != 0.0f ? Float.floatToIntBits(y0) : 0);
        result = 31 * result + (y1 != 0.0f ? Float.floatToIntBits(y1) : 0);
        result = 31 * result + Arrays.hashCode(colors);
        result = 31 * result + Arrays.hashCode(stops);
        return result;
    }
}
