/*
 * Brush style that paints a linear gradient whose end points are given as fractions of the target
 * rectangle. initPaint scales them to the rectangle's size, builds a clamped LinearGradient and
 * shifts it to the rectangle's position. Equality and hash cover the coordinates and compare the
 * color and stop arrays by content, so equal styles share one cached brush.
 */
package com.ixvevio.drawing.common;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.Arrays;

public class LinearGradientBrushStyle extends BrushStyle {
    public final float x0;
    public final float x1;
    public final float y0;
    public final float y1;
    /**
     * LinearGradient needs at least two colors, and stops must be null or the same length as
     * colors.
     */
    public final int[] colors;
    public final float[] stops;
    /**
     * Reused by every initPaint call and left out of equals and hashCode; setTranslate replaces
     * its previous value each time, so translations don't build up.
     */
    private final Matrix shaderMatrix = new Matrix();

    public LinearGradientBrushStyle(float x0, float y0, float x1, float y1, int[] colors, float[] stops) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.colors = colors;
        this.stops = stops;
    }

    public LinearGradientBrushStyle(float x0, float y0, float x1, float y1, int startColor, int endColor) {
        this(x0, y0, x1, y1, new int[] { startColor, endColor }, new float[] { 0f, 1f});
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getColor() {
        return colors[0];
    }

    @Override
    public void initPaint(Paint paint, int x, int y, int width, int height) {
        // End points are scaled from fractions to pixels relative to the origin: x0 0 and x1 1
        // with width 200 give 0 to 200, and the translate below then moves that span to x through
        // x + 200.
        float x0 = width * this.x0;
        float y0 = height * this.y0;
        float x1 = width * this.x1;
        float y1 = height * this.y1;

        Shader shader = new LinearGradient(x0, y0, x1, y1, colors, stops, Shader.TileMode.CLAMP);

        shaderMatrix.setTranslate(x, y);
        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LinearGradientBrushStyle that = (LinearGradientBrushStyle) o;

        if (Float.compare(that.x0, x0) != 0) return false;
        if (Float.compare(that.x1, x1) != 0) return false;
        if (Float.compare(that.y0, y0) != 0) return false;
        if (Float.compare(that.y1, y1) != 0) return false;
        if (!Arrays.equals(colors, that.colors)) return false;
        return Arrays.equals(stops, that.stops);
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
