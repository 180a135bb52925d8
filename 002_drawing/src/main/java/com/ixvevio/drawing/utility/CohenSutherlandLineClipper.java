/*
 * Clips a line segment to an axis-aligned rectangle using Cohen–Sutherland outcodes.
 * computeOutCode gives each endpoint a 4-bit code, clip computes both, and clipSegment keeps
 * moving an outside endpoint onto the edge its code names. It stops when both codes are zero or
 * the two codes share a bit. The caller's PointF objects are overwritten with the clipped
 * endpoints, and the rectangle is read in screen orientation, with top below bottom numerically.
 */
package com.ixvevio.drawing.utility;

import android.graphics.PointF;
import android.graphics.RectF;

import com.ixvevio.core.common.Size;

public final class CohenSutherlandLineClipper {
    /**
     * Public and read at every intersection step, so changing it between calls changes the clip
     * area; the Size constructor spans (0,0) to (width,height).
     */
    public final RectF clipBounds;

    public CohenSutherlandLineClipper(final Size viewportSize) {
        this(new RectF(0, 0, viewportSize.width, viewportSize.height));
    }

    public CohenSutherlandLineClipper(final RectF clipBounds) {
        this.clipBounds = clipBounds;
    }

    /**
     * Returns true when some part of the segment lies inside; pt1 and pt2 may already have been
     * moved even when the result is false.
     */
    public final boolean clip(final PointF pt1, final PointF pt2) {
        byte outcode1 = computeOutCode(pt1.x, pt1.y);
        byte outcode2 = computeOutCode(pt2.x, pt2.y);
        return clipSegment(pt1, pt2, outcode1, outcode2);
    }

    private boolean clipSegment(final PointF pt1, final PointF pt2, byte outcode1, byte outcode2) {
        boolean isVisible = false;
        if (outcode1 == 0 && outcode2 == 0) {
            isVisible = true;
        }

        if (isVisible) {
            return true;
        }
        double x1 = pt1.x;
        double y1 = pt1.y;
        double x2 = pt2.x;
        double y2 = pt2.y;

        double newX = 0.0;
        double newY = 0.0;
        while (true) {
            if ((outcode1 | outcode2) == 0) {
                isVisible = true;
                break;
            } else if ((outcode1 & outcode2) != 0) {
                break;
            } else {
                // At least one endpoint is outside clip rectangle; pick it.
                byte outcodeOut = outcode1 != 0 ? outcode1 : outcode2;

                // Now find the intersection point;
                if ((outcodeOut & 8) != 0) {
                    newX = x1 + (x2 - x1) * (clipBounds.top - y1) / (y2 - y1);
                    newY = clipBounds.top;
                } else if ((outcodeOut & 4) != 0) {
                    newX = x1 + (x2 - x1) * (clipBounds.bottom - y1) / (y2 - y1);
                    newY = clipBounds.bottom;
                } else if ((outcodeOut & 2) != 0) {
                    newY = y1 + (y2 - y1) * (clipBounds.right - x1) / (x2 - x1);
                    newX = clipBounds.right;
                } else if ((outcodeOut & 1) != 0) {
                    newY = y1 + (y2 - y1) * (clipBounds.left - x1) / (x2 - x1);
                    newX = clipBounds.left;
                } else {
                    newX = Double.NaN;
                    newY = Double.NaN;
                }

                // Move outside point to intersection point to clip
                // and repeat.
                float floatNewX = (float) newX;
                float floatNewY = (float) newY;
                // The recomputed outcode can still be non-zero when the point landed on an edge's
                // extension outside the rectangle, which sends the loop round again.
                if (outcodeOut == outcode1) {
                    pt1.set(floatNewX, floatNewY);
                    outcode1 = computeOutCode(floatNewX, floatNewY);
                } else {
                    pt2.set(floatNewX, floatNewY);
                    outcode2 = computeOutCode(floatNewX, floatNewY);
                }
            }
        }

        return isVisible;
    }

    /**
     * Bits are 1 left, 2 right, 4 below (y greater than bottom) and 8 above; points exactly on an
     * edge get no bit, so boundary points count as inside.
     */
    final byte computeOutCode(float x, float y) {
        byte outcode = 0;
        if (x < clipBounds.left) // to the left of rectangle
        {
            outcode |= 1;
        } else if (x > clipBounds.right) // to the right of rectangle
        {
            outcode |= 2;
        }

        if (y > clipBounds.bottom) // below the rectangle
        {
            outcode |= 4;
        } else if (y < clipBounds.top) // above the rectangle
        {
            outcode |= 8;
        }

        return outcode;
    }
}
