/*
 * Base stroke settings for all pens: thickness, anti-aliasing and an optional dash pattern, with
 * subclasses supplying the color. initPaint turns a Paint into a stroking paint. equals and
 * hashCode let AssetManagerBase.createPen reuse one pen per distinct style.
 */
package com.ixvevio.drawing.common;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

import java.util.Arrays;

public abstract class PenStyle extends Style {
    public final boolean antiAliasing;
    public final float thickness;
    /**
     * Null means a solid line; otherwise DashPathEffect expects an even count, at least two, of
     * alternating on and off lengths.
     */
    public final float[] strokeDashArray;

    protected PenStyle(boolean antiAliasing, float thickness, float[] strokeDashArray) {
        this.antiAliasing = antiAliasing;
        this.thickness = thickness;
        this.strokeDashArray = strokeDashArray;
    }

    public abstract int getColor();

    @Override
    public boolean isVisible() {
        return thickness > 0;
    }

    public void initPaint(Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getColor());
        paint.setStrokeWidth(thickness);
        paint.setAntiAlias(antiAliasing);
        // Butt caps end each stroke exactly at its end points, without extending past them.
        paint.setStrokeCap(Paint.Cap.BUTT);

        if (strokeDashArray != null) {
            paint.setPathEffect(new DashPathEffect(strokeDashArray, 0));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof keeps two different pen subclasses from
        // being equal.
        if (o == null || getClass() != o.getClass()) return false;

        PenStyle penStyle = (PenStyle) o;

        if (antiAliasing != penStyle.antiAliasing) return false;
        if (Float.compare(penStyle.thickness, thickness) != 0) return false;
        return Arrays.equals(strokeDashArray, penStyle.strokeDashArray);
    }

    @Override
    public int hashCode() {
        int result = (antiAliasing ? 1 : 0);
        result = 31 * result + (thickness != 0.0f ? Float.floatToIntBits(thickness) : 0);
        result = 31 * result + (strokeDashArray != null ? Arrays.hashCode(strokeDashArray) : 0);
        return result;
    }
}
