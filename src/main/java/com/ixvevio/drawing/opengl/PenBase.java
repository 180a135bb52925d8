/*
 * Holds what every pen shares: thickness, antialiasing and an optional dash pattern. When the
 * style has two or more dash lengths, it sums them into the dash period and bakes the pattern into
 * a 256-texel, one-row texture of on and off texels, which dispose gives back. Equality and
 * hashing use thickness, antialiasing and the contents of the dash array.
 */
package com.ixvevio.drawing.opengl;

import android.graphics.Bitmap;

import com.ixvevio.core.framework.DisposableBase;
import com.ixvevio.drawing.common.IPen2D;
import com.ixvevio.drawing.common.PenStyle;
import com.ixvevio.drawing.utility.ColorUtil;

import java.util.Arrays;

abstract class PenBase extends DisposableBase implements IPen2D {
    private final float thickness;
    private final boolean antiAliasing;

    private final float[] strokeDashes;
    private final boolean hasDashes;

    final float dashPeriod;
    final PixelTexture2D dashTexture;

    PenBase(PenStyle style) {
        this.thickness = style.thickness;
        this.antiAliasing = style.antiAliasing;
        this.strokeDashes = style.strokeDashArray;
        // A single length or none means a solid stroke, and no texture is built.
        this.hasDashes = strokeDashes != null && strokeDashes.length >= 2;

        if (hasDashes) {
            dashPeriod = sumDashes(strokeDashes);
            final Bitmap dashBitmap = createDashBitmap(strokeDashes, dashPeriod);
            dashTexture = new PixelTexture2D(dashBitmap);
            dashBitmap.recycle();
        } else {
            dashTexture = null;
            dashPeriod = 0f;
        }
    }

    private static float sumDashes(float[] dashArray) {
        float sum = 0;
        for (float v : dashArray) {
            sum += v;
        }
        return sum;
    }

    private static Bitmap createDashBitmap(float[] dashArray, float sum) {
        final int[] switchPoints = new int[dashArray.length];
        final int texLen = 256;

        float curSum = 0;
        for (int i = 0, len = dashArray.length; i < len; i++) {
            curSum += dashArray[i];
            // Cumulative ends become texel indexes: dashes {3, 1} sum to 4 and give switch points
            // 192 and 256.
            switchPoints[i] = (int) (texLen * (curSum / sum));
        }

        final int[] textureData = new int[texLen];
        boolean dashOn = true;
        for (int i = 0, p = 0; i < textureData.length; i++) {
            // A while rather than an if, so equal switch points from zero-length entries toggle
            // twice and cancel. In the {3, 1} example texels 0 to 191 are on, 192 to 255 off, and
            // 256 is never reached.
            while (p < switchPoints.length && i == switchPoints[p]) {
                dashOn = !dashOn;
                p++;
            }

            if (dashOn) {
                textureData[i] = ColorUtil.White;
            } else {
                textureData[i] = ColorUtil.Transparent;
            }
        }

        // One row high; the dashed-line shader samples it at a repeating coordinate with 0 for the
        // other axis.
        return Bitmap.createBitmap(textureData, texLen, 1, Bitmap.Config.ARGB_8888);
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
        return hasDashes;
    }

    @Override
    public void dispose() {
        tryDispose(dashTexture);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        PenBase penBase = (PenBase) o;

        return Float.compare(penBase.thickness, thickness) == 0
                && antiAliasing == penBase.antiAliasing
                && Arrays.equals(strokeDashes, penBase.strokeDashes);
    }

    @Override
    public int hashCode() {
        int result = thickness != +0.0f ? Float.floatToIntBits(thickness) : 0;
        result = 31 * result + (antiAliasing ? 1 : 0);
        result = 31 * result + Arrays.hashCode(strokeDashes);
        return result;
    }
}
