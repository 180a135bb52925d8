package com.ixvevio.drawing.common;

import android.graphics.Paint;

/**
 * Fill settings; initPaint sets the paint up for the target rectangle x, y, width, height.
 */
public abstract class BrushStyle extends Style {
    public abstract int getColor();

    public abstract void initPaint(Paint paint, int x, int y, int width, int height);
}
