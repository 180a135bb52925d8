/*
 * Brush style for a radial gradient whose center and radii are fractions of the target rectangle.
 * initPaint converts them to pixels at the rectangle's position and builds a circular, clamped
 * RadialGradient on the horizontal radius. It then stretches that gradient vertically through the
 * local matrix to form an ellipse. Equality and hash compare the geometry and the color and stop
 * arrays by content.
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
    /**
     * Both radii are fractions of the target size. The pixel value of radiusX must be positive,
     * since RadialGradient rejects a non-positive radius and the y scale divides by it.
     */
    public final float radiusY;
    public final int[] colors;
    public final float[] stops;
    /**
     * Shared by all initPaint calls and not part of equals; setScale overwrites it on each call.
     */
    private final Matrix shaderMatrix = new Matrix();

    public RadialGradientBrushStyle(float centerX, float centerY, float radiusX, float radiusY, int[] colors, float[] stops) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        this.colors = colors;
        this.stops = stops;
    }

    public RadialGradientBrushStyle(float centerX, float centerY, float radiusX, float radiusY, int centerColor, int edgeColor) {
        this(centerX, centerY, radiusX, radiusY, new int[] { centerColor, edgeColor }, new float[] { 0f, 1f});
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
        // Unlike the linear brush, the position is added to the center here, so the matrix needs
        // no translation: x 10, width 200 and centerX 0.5 give 110.
        float centerX = x + width * this.centerX;
        float centerY = y + height * this.centerY;
        float radiusX = width * this.radiusX;
        float radiusY = height * this.radiusY;

        Shader shader = new RadialGradient(centerX, centerY, radiusX, colors, stops, Shader.TileMode.CLAMP);

        // The shader is circular with radius radiusX, and scaling y by radiusY / radiusX makes it
        // elliptical. With width 200, height 100 and both radii at 0.5, this gives 100 by 50 and a
        // y scale of 0.5. The pivot is the gradient center, so the center stays in place.
        shaderMatrix.setScale(1, radiusY / radiusX, centerX, centerY);
        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RadialGradientBrushStyle that = (RadialGradientBrushStyle) o;

        if (Float.compare(that.centerX, centerX) != 0) return false;
        if (Float.compare(that.centerY, centerY) != 0) return false;
        if (Float.compare(that.radiusX, radiusX) != 0) return false;
        if (Float.compare(that.radiusY, radiusY) != 0) return false;
        // Arrays.equals compares element by element, so separately built arrays with the same
        // colors still match.
        if (!Arrays.equals(colors, that.colors)) return false;
        return Arrays.equals(stops, that.stops);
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
