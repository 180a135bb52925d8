/*
 * Holds an immutable pen built from a PenStyle and an opacity, with colour and opacity merged into
 * one ARGB code. When the style gives at least two dash lengths, the constructor draws the whole
 * dash pattern into a 256 by 1 texture, with opaque white for dashes and transparent pixels for
 * gaps. dashLength keeps the pattern's total length in style units, which is the span the texture
 * stands for. The pen owns that texture and frees it through dispose or close. equals and hashCode
 * both use thickness, antialiasing, colour, dash array and end cap.
 */
package com.ixvevio.drawing.opengl;

import android.graphics.Bitmap;

import com.ixvevio.drawing.common.IPen2D;
import com.ixvevio.drawing.common.PenLineCap;
import com.ixvevio.drawing.common.PenStyle;
import com.ixvevio.drawing.utility.ColorUtil;

import java.util.Arrays;

class GlPen2D implements IPen2D {
    private final float thickness;
    private final boolean antialiased;
    private final boolean transparent;
    private final int colorCode;
    private final boolean dashed;
    private final float[] dashArray;
    private final PenLineCap lineEndCap;
    public final GlTexture2D dashTexture;
    private double dashPhase;
    private int dashIndex;
	public final float dashLength;

    public GlPen2D(final PenStyle style, final float opacity) {
        colorCode = ColorUtil.argb(style.color, opacity);
        // Tests the alpha after opacity is applied, so an opacity of 0 makes the pen transparent.
        transparent = ColorUtil.alpha(colorCode) == 0;
        thickness = style.thickness;
        antialiased = style.antiAliasing;
        dashArray = style.strokeDashArray;
        // At least two entries (one dash and one gap) are needed for a dash pattern; a null or
        // one-entry array gives a solid pen with no texture.
        dashed = style.strokeDashArray != null && style.strokeDashArray.length >= 2;
        lineEndCap = style.strokeEndLineCap;

        dashIndex = 0;
        dashPhase = 0d;

        if (dashed) {
        	// Sums every entry so each boundary below can be scaled as a fraction of the full
        	// pattern.
        	float dashLength2 = 0;
	        for (int i = 0; i < dashArray.length; i++) {
				dashLength2 += dashArray[i];
			}
	        dashLength = dashLength2;
	        final int[] dashes = new int[dashArray.length];
	        final int dashTextureWidth = 256;
	        float dashTextureWidth2 = dashTextureWidth;
			float dashArrayCumm = 0;
			for (int i = 0; i < dashArray.length; i++) {
				dashArrayCumm += dashArray[i];
        		// Maps each cumulative end to a texture column, truncated. For {10, 5} the total
        		// is 15, giving columns 170 (10/15 of 256) and 256. Column 256 is past the last
        		// index, so its toggle never runs: pixels 0 to 169 are opaque and 170 to 255 are
        		// transparent.
        		dashes[i] = (int) ((dashArrayCumm/dashLength)*dashTextureWidth2);
			}
			// Build a 1-pixel-high texture alternating opaque and transparent runs at each dash boundary
			int dashableIndex = 0;
			int[] pixels = new int[dashTextureWidth];
			boolean dashable = true;
			for (int i = 0; i < dashTextureWidth; i++) {
				// Ends that fall on the same column each toggle there; the bound stops the loop
				// after the last end.
				while (dashableIndex < dashes.length && i == dashes[dashableIndex]) {
					// Switches between dash and gap at each boundary; the first run, starting at
					// column 0, is always a dash.
					dashable = (dashable==false);
					dashableIndex++;
				}
				if (dashable) {
					pixels[i] = 0xffffffff;	
				} else {
        			pixels[i] = 0x0;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, dashTextureWidth, 1, Bitmap.Config.ARGB_8888);
			dashTexture = new GlTexture2D(bitmap);
			// The GlTexture2D constructor has already uploaded the pixels to the GL texture, so
			// the CPU-side bitmap can be freed.
			bitmap.recycle();
        } else {
        	dashTexture = null;
			dashLength = 0;
        }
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
    public final boolean isTransparent() {
        return transparent;
    }

    @Override
    public final int getColorCode() {
        return colorCode;
    }

    @Override
    public final PenLineCap getStrokeEndLineCap() {
        return lineEndCap;
    }

    @Override
    public final boolean hasDashes() {
        return dashed;
    }

    public final void close() throws Exception {
        dispose();
    }

    @Override
    public void dispose() {
        // Only dashed pens own a texture; solid pens have nothing to release.
        if (dashTexture != null) dashTexture.dispose();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GlPen2D that = (GlPen2D)o;

        // transparent is left out because it follows from colorCode, and the dash texture is left
        // out because it follows from dashArray.
        return Float.compare(that.thickness, thickness) == 0 && antialiased == that.antialiased && colorCode == that.colorCode && Arrays.equals(dashArray, that.dashArray) && lineEndCap == that.lineEndCap;

    }

    @Override
    public int hashCode() {
        // Combines the same fields equals compares, so equal pens get equal hash codes.
        int result = (thickness != +0.0f ? Float.floatToIntBits(thickness) : 0);
        result = 31 * result + (antialiased ? 1 : 0);
        result = 31 * result + colorCode;
        result = 31 * result + (dashArray != null ? Arrays.hashCode(dashArray) : 0);
        result = 31 * result + lineEndCap.hashCode();
        return result;
    }
}
