package com.ixvevio.drawing.common;

import android.graphics.Paint;

/**
 * Maps each cap to its Android Paint cap.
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
