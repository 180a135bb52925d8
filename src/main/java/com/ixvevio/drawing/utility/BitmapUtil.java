/*
 * Creates Android bitmaps, either by cutting a region out of an existing bitmap or by filling a
 * new ARGB_8888 bitmap with a BrushStyle's paint.
 */
package com.ixvevio.drawing.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ixvevio.drawing.common.BrushStyle;

public final class BitmapUtil {

    /**
     * bitmapRegion is in fractions of the source size, truncated to pixels: a 200×100 bitmap with
     * region (0.25, 0.5, 0.75, 1) gives x 50, y 50, width 100, height 50.
     */
    public static Bitmap createFrom(final Bitmap bitmap, final RectF bitmapRegion) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        return Bitmap.createBitmap(
                bitmap,
                (int) (bitmapWidth * bitmapRegion.left),
                (int) (bitmapHeight * bitmapRegion.top),
                (int) (bitmapWidth * bitmapRegion.width()),
                (int) (bitmapHeight * bitmapRegion.height()));
    }

    public static Bitmap createFrom(final BrushStyle brushStyle, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        Paint bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // The paint is set up for the full bitmap bounds, then one rectangle covers every pixel.
        brushStyle.initPaint(bitmapPaint, 0, 0, width, height);
        bitmapCanvas.drawRect(0, 0, width, height, bitmapPaint);
        return bitmap;
    }
}
