package com.ixvevio.drawing.common;

import android.graphics.Paint;

/**
 * Maps each cap to the Android Paint cap that PenStyle.initPaint applies.
 */
public enum PenLineCap {
    Flat(Paint.Cap.BUTT),
    Round(Paint.Cap.ROUND),
    Square(Paint.Cap.SQUARE);

    final Paint.Cap cap;

    PenLineCap(Paint.Cap cap) {
        this.cap = cap;
    }
}
