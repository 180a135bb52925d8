/*
 * Holds what every pen shares: thickness, antialiasing and an optional dash pattern. When the
 * style's dash array has two or more entries, the constructor sums it into one pattern period. It
 * then renders that period as a 256-pixel, one-row texture of opaque and transparent runs.
 * Subclasses add the colour or texture.
 */
package com.ixvevio.drawing.opengl;

import android.graphics.Bitmap;

import com.ixvevio.core.framework.DisposableBase;
import com.ixvevio.drawing.common.IPen2D;
import com.ixvevio.drawing.common.PenStyle;

import java.util.Arrays;

abstract class PenBase extends DisposableBase implements IPen2D {
    final float dashLength;
    final GlPixelTexture dashTexture;
    private final float thickness;

    private final boolean antialiased;

    private final float[] dashArray;
    private final boolean dashed;

    PenBase(PenStyle penStyle) {
        thickness = penStyle.thickness;
        antialiased = penStyle.antiAliasing;
        dashArray = penStyle.strokeDashArray;
        // A null array or a single entry means a solid line with no dash texture.
        dashed = dashArray != null && dashArray.length >= 2;
        if (dashed) {
            // Length of one full on/off period, in the dash array's own units.
            dashLength = sumDashes(dashArray);
            Bitmap dashTextureBitmap = createDashTexture(dashArray, dashLength);
            dashTexture = new GlPixelTexture(dashTextureBitmap);
            // The bitmap is recycled once uploaded; from here on the texture holds the pattern.
            dashTextureBitmap.recycle();

        } else {
            dashLength = 0;
            dashTexture = null;
        }
    }
    private static float sumDashes(float[] dashArray) {
        float dashLenghSum = 0;
        for (float dash : dashArray) {
            dashLenghSum += dash;
        }
        return dashLenghSum;
    }
    /**
     * Each entry ends at its running total scaled to 256 pixels, and visibility flips at each
     * boundary, starting visible. For {10, 5} the boundaries are 170 and 256, so pixels 0–169 are
     * opaque white and 170–255 transparent.
     */
    private static Bitmap createDashTexture(float[] dashArray, float dashSum) {
        int textureWidth = 256;
        int[] dashRatios = new int[dashArray.length];
        float sum = 0;
        for (int i = 0, dashArrayLength = dashArray.length; i < dashArrayLength; i++) {
            float dash = dashArray[i];
            sum += dash;
            dashRatios[i] = (int) (sum / dashSum * (float) textureWidth);
        }
        //generate texture pixels
        boolean visible = true;
        int index = 0;
        int[] pixels = new int[textureWidth];
        for (int i = 0; i < textureWidth; i++) {
            // A while rather than an if, so zero-length entries sharing a boundary flip visibility
            // twice and cancel; a boundary of 256 is never reached.
            while (index < dashRatios.length && i == dashRatios[index]) {
                visible = !visible;
                index++;
            }
            if (visible) {
                pixels[i] = 0xffffffff;
            } else {
                pixels[i] = 0x0;
            }
        }
        // One row tall, matching the dash programs, which sample with v fixed at 0.
        return Bitmap.createBitmap(pixels, textureWidth, 1, Bitmap.Config.ARGB_8888);
    }

    @Override
    public final float getThickness() {
        return thickness;
    }

    @Override
    public final boolean getAntialised() {
        return antialiased;
    }

    @Override
    public final boolean hasDashes() {
        return dashed;
    }

    @Override
    public void dispose() {
        // Solid pens have no dash texture to free.
        if (dashTexture != null) dashTexture.dispose();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class check keeps pens of different subclasses unequal even when their settings
        // match.
        if (o == null || getClass() != o.getClass()) return false;

        PenBase penBase = (PenBase) o;

        return Float.compare(penBase.thickness, thickness) == 0
                && antialiased == penBase.antialiased
                && Arrays.equals(dashArray, penBase.dashArray);
    }

    @Override
    public int hashCode() {
        int result = (thickness != +0.0f ? Float.floatToIntBits(thickness) : 0);
        result = 31 * result + (antialiased ? 1 : 0);
        result = 31 * result + Arrays.hashCode(dashArray);
        return result;
    }
}
