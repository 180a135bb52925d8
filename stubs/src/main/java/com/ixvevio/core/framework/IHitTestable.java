/*
 * Stand-in for the maker's core library (com.ixvevio.core), which no registry serves: only the
 * members this library calls, written from their callers.
 */
package com.ixvevio.core.framework;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public interface IHitTestable {
    boolean isPointWithinBounds(float x, float y);

    boolean isPointWithinBounds(float x, float y, IHitTestable relative);

    boolean getBoundsRelativeTo(Rect rect, IHitTestable relative);

    boolean getBoundsRelativeTo(RectF rect, IHitTestable relative);

    boolean translatePoint(PointF point, IHitTestable relative);
}
