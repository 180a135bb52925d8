/*
 * A base stroke style holding anti-aliasing, thickness and an optional dash pattern, while
 * subclasses supply the color. initPaint turns these fields into a stroking Paint. equals and
 * hashCode cover only these shared fields, and subclasses extend both with their own.
 */
package com.ixvevio.drawing.common;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

import java.util.Arrays;

public abstract class PenStyle extends Style {
    public final boolean antiAliasing;
    public final float thickness;
    public final float[] strokeDashArray;

    protected PenStyle(boolean antiAliasing, float thickness, float[] strokeDashArray) {
        this.antiAliasing = antiAliasing;
        this.thickness = thickness;
        this.strokeDashArray = strokeDashArray;
    }

    public abstract int getColor();

    public void initPaint(Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getColor());
        paint.setStrokeWidth(thickness);
        paint.setAntiAlias(antiAliasing);

        // Butt caps end each stroke exactly at its end point, without extending it.
        paint.setStrokeCap(Paint.Cap.BUTT);

        if (strokeDashArray != null) {
            // Phase 0 starts the dash pattern at the start of the path. DashPathEffect needs at
            // least two interval entries.
            paint.setPathEffect(new DashPathEffect(strokeDashArray, 0.0f));
        }
    }

    @Override
    public boolean isVisible() {
        // A zero or negative thickness makes the pen invisible, whatever its color.
        return thickness > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PenStyle penStyle = (PenStyle) o;

        return antiAliasing == penStyle.antiAliasing
                && Float.compare(penStyle.thickness, thickness) == 0
                && Arrays.equals(strokeDashArray, penStyle.strokeDashArray);
    }

    @Override
    public int hashCode() {
        int result = antiAliasing ? 1 : 0;
        result = 31 * result + (thickness != 0.0f ? Float.floatToIntBits(thickness) : 0);
        result = 31 * result + (strokeDashArray != null ? Arrays.hashCode(strokeDashArray) : 0);
        return result;
    }
}
