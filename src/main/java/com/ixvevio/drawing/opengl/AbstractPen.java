/*
 * Holds the thickness, anti-aliasing and dash settings shared by pens, and turns a dash pattern
 * into a 256-by-1 texture. The constructor sums the dash lengths into a period, then builds a
 * bitmap whose runs alternate between white and transparent, starting with white, each run as wide
 * as its share of that period. Because that texture is created in the constructor, a dashed pen
 * must be built on a thread with a current GL context.
 */
package com.ixvevio.drawing.opengl;

import android.graphics.Bitmap;

import com.ixvevio.core.framework.DisposableBase;
import com.ixvevio.drawing.common.IPen2D;
import com.ixvevio.drawing.common.PenStyle;
import com.ixvevio.drawing.utility.ColorUtil;

import java.util.Arrays;

abstract class AbstractPen extends DisposableBase implements IPen2D {

    final Texture2D dashTexture;
    final float dashPeriod;

    private final float[] dashArray;
    private final float thickness;
    private final boolean antiAliasing;
    private final boolean dashed;

    AbstractPen(final PenStyle penStyle) {
        this.thickness = penStyle.thickness;
        this.antiAliasing = penStyle.antiAliasing;

        final float[] strokeDashArray = penStyle.strokeDashArray;
        dashArray = strokeDashArray;

        // A null array or one with fewer than two entries means a plain stroke with no texture and
        // a zero period.
        dashed = strokeDashArray != null && strokeDashArray.length >= 2;

        if (dashed) {
            dashPeriod = sumDashes(strokeDashArray);
            final Bitmap bitmap = createDashBitmap(strokeDashArray, dashPeriod);
            dashTexture = new Texture2D(bitmap);
        } else {
            dashTexture = null;
            dashPeriod = 0f;
        }
    }

    private static float sumDashes(final float[] dashArray) {
        float sum = 0f;
        for (float dash : dashArray) {
            sum += dash;
        }
        return sum;
    }

    private static Bitmap createDashBitmap(final float[] dashArray, final float dashPeriod) {
        final int[] intDashArray = new int[dashArray.length];
        final float texWidth = 256f;

        float dashAccumulate = 0f;
        int index = 0;
        for (float dash : dashArray) {
            dashAccumulate += dash;
            // Each entry becomes the pixel where its run ends. Dashes {4, 4} give period 8 and
            // boundaries {128, 256}, so pixels 0 to 127 are white and pixels 128 to 255 are
            // transparent.
            intDashArray[index++] = (int) (dashAccumulate / dashPeriod * texWidth);
        }

        final int[] dashColors = new int[(int) texWidth];

        boolean fillColor = true;
        index = 0;
        for (int i = 0; i < texWidth; i++) {
            if (i == intDashArray[index]) {
                fillColor = !fillColor;
                index++;
            }
            if (fillColor) {
                dashColors[i] = ColorUtil.White;
            } else {
                dashColors[i] = ColorUtil.Transparent;
            }
        }

        return Bitmap.createBitmap(dashColors, (int) texWidth, 1, Bitmap.Config.ARGB_8888);
    }

    @Override
    public final float getThickness() {
        return thickness;
    }

    @Override
    public final boolean getAntialised() {
        return antiAliasing;
    }

    @Override
    public final boolean hasDashes() {
        return dashed;
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final AbstractPen that = (AbstractPen) o;
        // The dash texture is not compared, so two pens with equal dash arrays are equal even
        // though each built its own texture.
        return Float.compare(that.thickness, thickness) == 0 &&
                antiAliasing == that.antiAliasing &&
                Arrays.equals(dashArray, that.dashArray);
    }

    @Override
    public int hashCode() {
        int result = (thickness != +0.0f ? Float.floatToIntBits(thickness) : 0);
        result = 31 * result + (antiAliasing ? 1 : 0);
        result = 31 * result + Arrays.hashCode(dashArray);
        return result;
    }

}
